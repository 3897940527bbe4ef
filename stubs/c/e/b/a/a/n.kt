// Stand-in for the ad SDK's start-up call (MainTTSApplication.initAds): no ad network is reached.
package c.e.b.a.a

import android.content.Context
import android.util.Log

object n {
    @JvmStatic
    fun l(context: Context) {
        Log.i("AdsHelper", "ads started")
    }
}
