// Stand-in for the banner ad: no ad is served; its helper is a plain grey strip where the banner
// would show.
package app.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View

class BannerAd(activity: Activity, flag: Boolean) {
    val helper = BannerView(activity)

    class BannerView(context: Context) : View(context) {
        init {
            minimumHeight = (50 * context.resources.displayMetrics.density).toInt()
            setBackgroundColor(Color.LTGRAY)
        }

        // As tall as a banner, not as tall as the space it is given.
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(suggestedMinimumHeight, heightMeasureSpec))
        }

        fun pause() {}

        fun resume() {}

        fun destroy() {}
    }
}
