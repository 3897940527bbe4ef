/*
 * Robolectric tests that play levels by touch. playLevel taps a grid cell and builds the
 * MainActivityMatching it asked for. drag sends DOWN, MOVE and UP events to lineDrawing at the
 * centres of cells, which are found by their word tags. Assertions read the level's own state
 * (matchFlags, wrongCount, lineDrawing.currPos and lineStartX), the LEVEL_DONE_n and LEVEL_STAR_n
 * preferences, the sound players and the latest dialog.
 */
package com.belveren.twopiconewordmatching

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LevelsTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainTTSApplication
    /**
     * Each level takes the next four words: level n shows words 4(n-1) to 4n-1. So level 3 is
     * 8..11, level 6 is 20..23 and level 42 is 164..167.
     */
    private val words get() = app.resources.getStringArray(R.array.image_name)

    @Before
    fun soundsCanPlay() {
        // ShadowMediaPlayer needs media info for every source it is given. This provider answers
        // any source with a 200 ms sound that prepares at once, so the level's sounds can reach
        // STARTED.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
    }

    private fun startGrid() = Robolectric.buildActivity(ActivityLevels::class.java).setup()

    /** Taps level n on the grid and starts the screen it asks for. */
    private fun playLevel(grid: ActivityLevels, n: Int): MainActivityMatching {
        grid.levelViews[n - 1]!!.performClick()
        // Robolectric only records the intent the tap asked for. Taking it here builds the level
        // from exactly what the grid sent.
        val intent = shadowOf(grid).nextStartedActivity
        val level = Robolectric.buildActivity(MainActivityMatching::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return level
    }

    private fun cell(level: MainActivityMatching, column: Int, word: String): View {
        val cells = level.findViewById<LinearLayout>(column)
        // Cells are found by tag, which is the word itself; first throws if no cell in that column
        // holds the word.
        return (0 until cells.childCount).map { cells.getChildAt(it) }.first { it.tag == word }
    }

    /** A point of the view in LineDrawing's own coordinates; null is a point above the words. */
    private fun pointOf(level: MainActivityMatching, view: View?): FloatArray {
        val line = IntArray(2).also { level.lineDrawing.getLocationInWindow(it) }
        if (view == null) return floatArrayOf(10f, -10f)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // The result is the view's window position minus lineDrawing's origin, aimed at the view's
        // centre. A 100×80 view at (300, 500), with lineDrawing at (0, 200), gives (350, 340).
        return floatArrayOf(at[0] - line[0] + view.width / 2f, at[1] - line[1] + view.height / 2f)
    }

    private fun drag(level: MainActivityMatching, from: View?, to: View?) {
        val start = pointOf(level, from)
        val end = pointOf(level, to)
        for ((action, point) in listOf(MotionEvent.ACTION_DOWN to start, MotionEvent.ACTION_MOVE to end, MotionEvent.ACTION_UP to end)) {
            level.lineDrawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0))
        }
    }

    /** Draws a line from the word to the picture of pictureWord. */
    private fun match(level: MainActivityMatching, word: String, pictureWord: String) =
        drag(level, cell(level, R.id.ll_words_left, word), cell(level, R.id.ll_words_right, pictureWord))

    /**
     * Tags of the right-hand pictures, read in iv_right1 to iv_right4 order. The tests show this
     * order follows the word list and is not shuffled.
     */
    private fun shownWords(level: MainActivityMatching) = (1..4).map { level.findViewById<View>(idOf("iv_right$it")).tag as String }

    private fun idOf(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun resultDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps a button of the level's dialog, which reports the tap through the main looper. */
    private fun press(which: Int) {
        resultDialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gridShowsFortyTwoLevelsWithTheirStarsAndRefreshesAfterALevel() {
        // These are stored before the grid is built, so its first drawing reads level 3 as done
        // with 2 stars.
        app.preferencesEditor.putInt("LEVEL_DONE_3", 3).putInt("LEVEL_STAR_3", 2).commit()
        val controller = startGrid()
        val grid = controller.get()
        val background = { n: Int -> shadowOf(grid.levelViews[n - 1]!!.background).createdFromResId }
        assertEquals(42, grid.levelViews.count { it!!.visibility == View.VISIBLE })
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), (43..45).map { grid.levelViews[it - 1]!!.visibility })
        assertEquals("3", grid.levelViews[2]!!.text)
        assertEquals(R.drawable.ic_level_done_2, background(3))
        assertEquals(R.drawable.ic_level_not_done, background(1))

        val level = playLevel(grid, 1)
        shownWords(level).forEach { match(level, it, it) }
        // Leaving and returning to the grid must redraw level 1 from the new result. Four right
        // lines and no wrong one give ic_level_done_3.
        controller.pause().stop().restart().start().resume()
        assertEquals(R.drawable.ic_level_done_3, background(1))
    }

    @Test
    fun aLevelShowsItsFourWordsAndPicturesWithTheWordsShuffled() {
        val level = playLevel(startGrid().get(), 3)
        assertEquals("Level: 3", level.findViewById<TextView>(R.id.iv_level).text)
        assertEquals(words.slice(8..11), shownWords(level))
        val left = (1..4).map { level.findViewById<TextView>(idOf("iv_left$it")) }
        assertEquals(words.slice(8..11).toSet(), left.map { it.text.trim() }.toSet())
        // Level 3's first picture is the ninth word (index 8), and the test expects its drawable
        // to be used_9.
        assertEquals(R.drawable.used_9, shadowOf(level.findViewById<ImageView>(R.id.iv_right1).drawable).createdFromResId)
    }

    @Test
    fun linesAreGreenWhenWordAndPictureBelongTogetherAndRedWhenNot() {
        val level = playLevel(startGrid().get(), 1)
        val (a, b, c) = shownWords(level)
        match(level, a, a)
        assertEquals(listOf(true), level.matchFlags)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(level.soundPlayer!!.matchSound).state)

        // A line drawn from a picture to a word counts too. b's picture and word c differ, so this
        // second line is wrong and plays wrongSound.
        drag(level, cell(level, R.id.ll_words_right, b), cell(level, R.id.ll_words_left, c))
        assertEquals(listOf(true, false), level.matchFlags)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(level.soundPlayer!!.wrongSound).state)
        assertEquals(2, level.lineDrawing.currPos)
        assertEquals(1, level.wrongCount)
    }

    @Test
    fun usedWordsAndLinesThatJoinNoPairAreDropped() {
        app.ttsSoundOn = false
        val level = playLevel(startGrid().get(), 1)
        val (a, b, c) = shownWords(level)
        val silent = level.soundPlayer!!.matchSound
        match(level, a, a)
        assertEquals(silent, level.soundPlayer!!.matchSound)

        // None of these lines joins a new pair. Word a is already used, then picture a is already
        // used, then one end lies off the cells, then two words are joined. None is kept, so only
        // the first line remains and slot 1 of lineStartX stays 0.
        match(level, a, b)
        drag(level, cell(level, R.id.ll_words_left, b), cell(level, R.id.ll_words_right, a))
        drag(level, cell(level, R.id.ll_words_left, b), null)
        drag(level, null, cell(level, R.id.ll_words_right, b))
        drag(level, cell(level, R.id.ll_words_left, b), cell(level, R.id.ll_words_left, c))
        assertEquals(1, level.lineDrawing.currPos)
        assertEquals(0f, level.lineDrawing.lineStartX[1])
    }

    @Test
    fun noWrongLineGivesThreeStarsAndTheNextLevelWithLinesCleared() {
        val level = playLevel(startGrid().get(), 5)
        shownWords(level).forEach { match(level, it, it) }
        assertEquals(5, app.preferences.getInt("LEVEL_DONE_5", 0))
        assertEquals(3, app.preferences.getInt("LEVEL_STAR_5", 0))
        // With no wrong line only Next is offered; the Replay button is GONE.
        assertEquals(View.GONE, resultDialog().getButton(AlertDialog.BUTTON_NEGATIVE).visibility)

        // Next reloads the same screen with level 6 and clears all lines. The last match checks
        // that drawing still works after the reset.
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Level: 6", level.findViewById<TextView>(R.id.iv_level).text)
        assertEquals(words.slice(20..23), shownWords(level))
        assertEquals(0, level.lineDrawing.currPos)
        assertTrue(level.lineDrawing.lineStartX.all { it == 0f })
        val next = shownWords(level)
        match(level, next[0], next[0])
        assertEquals(1, level.lineDrawing.currPos)
    }

    @Test
    fun wrongLinesGiveFewerStarsAndAReplayOfTheSameWords() {
        val level = playLevel(startGrid().get(), 2)
        val (a, b, c, d) = shownWords(level)
        match(level, a, b); match(level, b, a); match(level, c, c); match(level, d, d)
        // Two wrong lines give 2 stars; with no wrong line it is 3.
        assertEquals(2, app.preferences.getInt("LEVEL_STAR_2", 0))
        assertEquals(View.GONE, resultDialog().getButton(AlertDialog.BUTTON_POSITIVE).visibility)
        press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf(a, b, c, d), shownWords(level))
        assertEquals("Level: 2", level.findViewById<TextView>(R.id.iv_level).text)
        assertTrue(level.lineDrawing.lineStartX.all { it == 0f })

        // Three wrong lines give 1 star. The stored LEVEL_STAR_2 drops from 2 to 1, because the
        // latest result overwrites a better one.
        match(level, a, b); match(level, b, c); match(level, c, a); match(level, d, d)
        assertEquals(1, app.preferences.getInt("LEVEL_STAR_2", 0))
    }

    @Test
    fun nextAfterTheLastLevelClosesTheScreen() {
        val level = playLevel(startGrid().get(), 42)
        assertEquals(words.slice(164..167), shownWords(level))
        shownWords(level).forEach { match(level, it, it) }
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(level.isFinishing)
    }

    @Test
    fun backAsksBeforeLeavingTheLevel() {
        val level = playLevel(startGrid().get(), 1)
        level.onBackPressed()
        // The negative button of the EXIT dialog closes it and keeps the level running.
        press(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(resultDialog().isShowing)
        assertFalse(level.isFinishing)
        level.onBackPressed()
        assertEquals("Yes, leave the level", resultDialog().getButton(AlertDialog.BUTTON_POSITIVE).text)
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(level.isFinishing)
    }

    @Test
    fun adsShowInTheLevelOnlyWhileTheyAreOn() {
        val adsAskedFor = { ShadowLog.getLogsForTag("AdsHelper").count { it.msg == "interstitial asked for" } }
        var level = playLevel(startGrid().get(), 1)
        assertEquals(1, level.findViewById<LinearLayout>(R.id.ll_ads).childCount)
        shownWords(level).forEach { match(level, it, it) }
        // The banner's root is the dialog's window, so the banner sits inside the result dialog.
        assertEquals(resultDialog().window!!.decorView, level.closeDialog.helper.rootView)
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(2, adsAskedFor())

        ShadowLog.clear()
        // With premiumUnlocked false the ads are off: no banner appears in ll_ads or in the
        // dialog, and no interstitial is asked for.
        app.premiumUnlocked = false
        level = playLevel(startGrid().get(), 1)
        assertEquals(0, level.findViewById<LinearLayout>(R.id.ll_ads).childCount)
        shownWords(level).forEach { match(level, it, it) }
        assertEquals(null, level.closeDialog.helper.parent)
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, adsAskedFor())
    }
}
