/*
 * Each of the five stars gets its own listener, and all of them share one IntRef, so the last tap
 * wins. Tapping star 4 and then star 2 leaves the count at 2. Stars 3 and 4 are emptied again,
 * because every tap redraws all five.
 */
package app.dialogs

import android.view.View
import android.widget.ImageView
import com.belveren.twopiconewordmatching.R
import kotlin.jvm.internal.Ref

/**
 * A tap on the star at index (0 to 4) rates index + 1 stars: it fills that star and those before
 * it, empties the rest, and keeps the count in the IntRef that the rate button reads.
 */
class RateStarClickListener(
    private val index: Int,
    star1: ImageView,
    star2: ImageView,
    star3: ImageView,
    star4: ImageView,
    star5: ImageView,
    private val starCount: Ref.IntRef
) : View.OnClickListener {
    private val stars = arrayOf(star1, star2, star3, star4, star5)

    override fun onClick(v: View) {
        starCount.element = index + 1
        for (i in stars.indices) {
            stars[i].setImageResource(if (i <= index) R.drawable.star_filled else R.drawable.star_empty)
        }
    }
}
