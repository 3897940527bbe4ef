/*
 * Robolectric tests of the main menu. startMenu stores OPENCOUNT and then builds a fresh MainMenu,
 * which reads it when created, and the rate dialog is found through ShadowDialog. Outcomes are
 * read from stored preferences, the app object's flags, started intents, toasts and the AdsHelper
 * log.
 */
package com.belveren.twopiconewordmatching

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import app.common.support.BillingManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainTTSApplication

    private fun startMenu(openCount: Int = 0): MainMenu {
        app.preferencesEditor.putInt("OPENCOUNT", openCount).commit()
        return Robolectric.buildActivity(MainMenu::class.java).setup().get()
    }

    private fun interstitials() = ShadowLog.getLogsForTag("AdsHelper").count { it.msg == "interstitial asked for" }

    private fun rateDialog(): Dialog = ShadowDialog.getLatestDialog()

    private val starIds = listOf(R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5)

    /**
     * Stars count from 1, while the ids list counts from index 0.
     */
    private fun tapStar(stars: Int) = rateDialog().findViewById<ImageView>(starIds[stars - 1]).performClick()

    private fun tapRate() = rateDialog().findViewById<Button>(R.id.btnExit).performClick()

    @After
    fun markUnpaid() = BillingManager.paidItems.clear()

    @Test
    fun startsFromTheLauncherWithSixButtonsAndAds() {
        val menu = launch()
        assertTrue(menu is MainMenu)
        for (id in listOf(R.id.brate, R.id.iv_sound, R.id.iv_shareme, R.id.iv_removeads, R.id.iv_play, R.id.bmoreapps)) {
            assertTrue(menu.findViewById<View>(id).isShown)
        }
        assertEquals(1, interstitials())
    }

    @Test
    fun soundToggleIsKeptAndReadBackOnTheNextStart() {
        val menu = startMenu()
        menu.findViewById<ImageView>(R.id.iv_sound).performClick()
        assertFalse(app.ttsSoundOn)
        assertFalse(app.preferences.getBoolean("TTSSound", true))
        assertEquals(R.drawable.sound_off_selector, shadowOf(menu.ivSound.drawable).createdFromResId)

        // Only the in-memory flag changes here. The next start reads TTSSound back, so the flag
        // turns false again.
        app.ttsSoundOn = true
        val next = startMenu()
        assertFalse(app.ttsSoundOn)
        assertEquals(R.drawable.sound_off_selector, shadowOf(next.ivSound.drawable).createdFromResId)
        next.ivSound.performClick()
        assertEquals(R.drawable.sound_on_selector, shadowOf(next.ivSound.drawable).createdFromResId)
    }

    @Test
    fun rateDialogShowsOnTheFourthOpenAndStoresTheRating() {
        // The count goes up on each start: 2 becomes 3, with no dialog yet.
        startMenu(openCount = 2)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(3, app.preferences.getInt("OPENCOUNT", 0))

        val menu = startMenu(openCount = 3)
        // A stored count of 3 means this is the fourth start, and the dialog shows.
        assertTrue(rateDialog().isShowing)
        // Rating with no star selected only shows a toast and keeps the dialog open.
        tapRate()
        assertEquals("Please select stars to rate!", ShadowToast.getTextOfLatestToast())
        assertTrue(rateDialog().isShowing)

        tapStar(4)
        // The later tap wins: the rating is 2 stars, and stars 3 to 5 are emptied again.
        tapStar(2)
        val stars = starIds.map { shadowOf(rateDialog().findViewById<ImageView>(it).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.star_filled, R.drawable.star_filled, R.drawable.star_empty, R.drawable.star_empty, R.drawable.star_empty), stars)
        tapRate()
        assertFalse(rateDialog().isShowing)
        // A stored rating sets OPENCOUNT to 99999, which the next start leaves unchanged. Under 3
        // stars, no store page opens.
        assertEquals(99999, app.preferences.getInt("OPENCOUNT", 0))
        assertNull(shadowOf(menu).nextStartedActivity)

        startMenu(openCount = 99999)
        assertEquals(99999, app.preferences.getInt("OPENCOUNT", 0))
    }

    @Test
    fun threeStarsOrMoreOpenTheStorePage() {
        // The dialog also shows at a count of 5, not only on the fourth start.
        val menu = startMenu(openCount = 5)
        tapStar(3)
        tapRate()
        val store = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.belveren.twopiconewordmatching", store.dataString)
    }

    @Test
    fun cancelResetsTheCountAndOfflineShowsNoDialog() {
        startMenu(openCount = 3)
        // Cancel sets OPENCOUNT back to 0, so the counting starts over.
        rateDialog().findViewById<Button>(R.id.btnCancel).performClick()
        assertFalse(rateDialog().isShowing)
        assertEquals(0, app.preferences.getInt("OPENCOUNT", 0))

        // Clears the recorded dialogs so getLatestDialog can show that none opens next.
        ShadowDialog.reset()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as offline. The start still raises the count from 3 to 4 but
        // shows no dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        startMenu(openCount = 3)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(4, app.preferences.getInt("OPENCOUNT", 0))
    }

    @Test
    fun linksOpenTheStoreTheDeveloperPageAndAShareChooser() {
        val menu = startMenu()
        menu.findViewById<View>(R.id.brate).performClick()
        // brate opens the store page with ACTION_VIEW; bmoreapps opens the developer page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.twopiconewordmatching", shadowOf(menu).nextStartedActivity.dataString)
        menu.findViewById<View>(R.id.bmoreapps).performClick()
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", shadowOf(menu).nextStartedActivity.dataString)
        menu.findViewById<View>(R.id.iv_shareme).performClick()
        val chooser = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Word Picture Match", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Word Picture Match -> https://play.google.com/"))
    }

    @Test
    fun removeAdsChangesNothingUnpaidAndStopsAdsOncePaid() {
        val menu = startMenu()
        menu.ivRemoveAds.performClick()
        // While unpaid, the tap leaves the button, premiumUnlocked and PremiumKey as they were.
        // getBoolean defaults to true here, so the PremiumKey check also passes when the key is
        // not stored.
        assertEquals(View.VISIBLE, menu.ivRemoveAds.visibility)
        assertTrue(app.premiumUnlocked)
        assertTrue(app.preferences.getBoolean("PremiumKey", true))

        // Marking the item paid makes the next tap hide the button and store PremiumKey as false.
        BillingManager.paidItems.add("com.example.twopiconewordmatching.removeads")
        menu.ivRemoveAds.performClick()
        assertEquals(View.GONE, menu.ivRemoveAds.visibility)
        assertFalse(app.preferences.getBoolean("PremiumKey", true))

        ShadowLog.clear()
        // A new start reads PremiumKey back: the button stays hidden and no interstitial is asked
        // for.
        val next = startMenu()
        assertEquals(View.GONE, next.ivRemoveAds.visibility)
        assertEquals(0, interstitials())
    }
}
