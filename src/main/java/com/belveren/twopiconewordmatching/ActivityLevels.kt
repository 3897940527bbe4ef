/*
 * Level selection screen that builds, in code, a scrollable grid of 9 rows of 5 square numbered
 * text views for 45 levels, hiding the last three. In onCreate it rebuilds the application's
 * shared matchedPositions set from the LEVEL_DONE_ preferences, then styles each cell by
 * completion: finished levels get a one-to-three star background from LEVEL_STAR_, the rest a
 * not-done background. onRestart reapplies those backgrounds from the shared set, so it needs
 * onCreate to have built levelViews first. Tapping a cell starts MainActivityMatching with the
 * level extras worked out from the cell's tag.
 */
package com.belveren.twopiconewordmatching

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

class ActivityLevels : AppCompatActivity(), View.OnClickListener {
    lateinit var app: MainTTSApplication
    var screenHeight = 0
    var screenWidth = 0
    lateinit var mainLayout: LinearLayout
    lateinit var insideLayout: LinearLayout
    lateinit var rows: Array<LinearLayout?>
    lateinit var levelViews: Array<AppCompatTextView?>
    var buttonSize = 0
    /**
     * Running cell counter shared by both loops in onCreate; it is never reset, so it goes from 0
     * to 45 once per activity instance.
     */
    var levelIndex = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = application as MainTTSApplication
        screenHeight = resources.displayMetrics.heightPixels
        screenWidth = resources.displayMetrics.widthPixels
        // The set stores each non-zero LEVEL_DONE_ value as is, while the grid checks it with
        // one-based level numbers, for example cell index 4 looks for 5.
        app.matchedPositions.clear()
        for (i in 1..45) {
            val levelDone = app.preferences.getInt("LEVEL_DONE_" + i, 0)
            if (levelDone != 0) app.matchedPositions.add(levelDone)
        }
        mainLayout = LinearLayout(baseContext)
        mainLayout.setBackgroundResource(R.drawable.dotted_border_main)
        mainLayout.orientation = LinearLayout.VERTICAL
        mainLayout.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        setContentView(mainLayout)
        // Five square cells fill a row, so a 1080-pixel-wide screen gives 216-pixel cells.
        buttonSize = screenWidth / 5
        val scrollView = ScrollView(baseContext)
        scrollView.layoutParams = LinearLayout.LayoutParams(screenWidth, screenHeight)
        mainLayout.addView(scrollView)
        insideLayout = LinearLayout(baseContext)
        insideLayout.orientation = LinearLayout.VERTICAL
        insideLayout.layoutParams = LinearLayout.LayoutParams(screenWidth, screenHeight)
        scrollView.addView(insideLayout)
        insideLayout.removeAllViews()
        // 9 rows of 5 cells give the 45 level slots matching the loop above.
        rows = arrayOfNulls(9)
        levelViews = arrayOfNulls(45)
        for (i in 0..8) {
            rows[i] = LinearLayout(baseContext)
            rows[i]!!.orientation = LinearLayout.HORIZONTAL
            rows[i]!!.gravity = Gravity.CENTER
            rows[i]!!.layoutParams = LinearLayout.LayoutParams(screenWidth, buttonSize)
            insideLayout.addView(rows[i])
            for (j in 0..4) {
                levelViews[levelIndex] = AppCompatTextView(this, null)
                levelViews[levelIndex]!!.id = levelIndex
                if (app.matchedPositions.contains(levelIndex + 1)) {
                    // A missing star count is treated as 1; any value outside 1 to 3 leaves the
                    // drawable null and no background is set.
                    val levelDoneStars = app.preferences.getInt("LEVEL_STAR_" + (levelIndex + 1), 1)
                    var levelDoneStarDrawable: Int? = null
                    when (levelDoneStars) {
                        1 -> levelDoneStarDrawable = R.drawable.ic_level_done_1
                        2 -> levelDoneStarDrawable = R.drawable.ic_level_done_2
                        3 -> levelDoneStarDrawable = R.drawable.ic_level_done_3
                    }
                    if (levelDoneStarDrawable != null) levelViews!![levelIndex]!!.setBackgroundResource(
                        levelDoneStarDrawable
                    )
                } else levelViews!![levelIndex]!!.setBackgroundResource(R.drawable.ic_level_not_done)
                levelViews!![levelIndex]!!.text = (levelIndex + 1).toString()
                levelViews!![levelIndex]!!.gravity = Gravity.CENTER
                levelViews!![levelIndex]!!.layoutParams =
                    LinearLayout.LayoutParams(buttonSize, buttonSize)
                // The single-argument setTextAppearance exists only from API 23, so older devices
                // use the overload that takes a context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) levelViews!![levelIndex]!!.setTextAppearance(
                    R.style.StyleText
                ) else levelViews!![levelIndex]!!.setTextAppearance(this, R.style.StyleText)
                rows[i]!!.addView(levelViews!![levelIndex])
                levelViews!![levelIndex]!!.setOnClickListener(this)
                // The zero-based index is kept in the tag and read back in onClick.
                levelViews!![levelIndex]!!.tag = levelIndex
                // Cells 42 to 44, which are levels 43 to 45, are hidden but still take up their
                // grid space.
                if (levelIndex > 41) {
                    levelViews!![levelIndex]!!.visibility = View.INVISIBLE
                }
                levelIndex++
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // This local counter shadows the field; backgrounds are refreshed from the current shared
        // set without re-reading LEVEL_DONE_ preferences, while star counts are read again.
        var levelIndex = 0
        for (i in 1..45) {
            levelIndex = i - 1
            if (app.matchedPositions.contains(i)) {
                val levelDoneStars = app.preferences.getInt("LEVEL_STAR_" + i, 1)
                var levelDoneStarDrawable: Int? = null
                when (levelDoneStars) {
                    1 -> levelDoneStarDrawable = R.drawable.ic_level_done_1
                    2 -> levelDoneStarDrawable = R.drawable.ic_level_done_2
                    3 -> levelDoneStarDrawable = R.drawable.ic_level_done_3
                }
                if (levelDoneStarDrawable != null) levelViews!![levelIndex]!!.setBackgroundResource(
                    levelDoneStarDrawable
                )
            } else levelViews!![levelIndex]!!.setBackgroundResource(R.drawable.ic_level_not_done)
        }
    }

    override fun onClick(v: View) {
        // The level passed on is four times the tag, so tag 0 gives 0 and tag 3 gives 12, while
        // LEVEL_ORG keeps the plain tag.
        val levelOrg = v.tag.toString().toInt()
        val level = if (levelOrg > 0) levelOrg * 4 else levelOrg
        val intent = Intent(this, MainActivityMatching::class.java)
        intent.putExtra("LEVEL", level)
        intent.putExtra("LEVEL_ORG", levelOrg)
        startActivity(intent)
    }
}
