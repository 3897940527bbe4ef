// Stand-in for the interstitial ads: no ad is served. Each interstitial asked for is logged
// under the tag AdsHelper; show(activity) asks for one only while the app shows ads
// (premiumUnlocked).
package app.common.support

import android.app.Activity
import android.content.Context
import android.util.Log
import com.belveren.twopiconewordmatching.MainTTSApplication

class AdsHelper(private val context: Context) {

    fun showAd() {
        Log.i("AdsHelper", "interstitial asked for")
    }

    fun show(activity: Activity) {
        if ((context as MainTTSApplication).premiumUnlocked) showAd()
    }
}
