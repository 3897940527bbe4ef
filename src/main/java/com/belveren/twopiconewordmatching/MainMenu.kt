/*
 * Runs the game's main menu. onCreate loads the shared application object, wires six image buttons
 * to one click handler, restores the sound and premium flags from preferences, may start ads and
 * billing, may show the rating dialog, and registers the launcher that the back key later uses.
 * All saved state lives in the application's SharedPreferences and its single Editor, so flag
 * changes made here are written through that shared editor. Billing callbacks arrive through
 * PremiumListener; each one sets premiumUnlocked, saves it and shows or hides the remove-ads
 * button. The back key opens a second screen instead of closing, and only a result code of 555
 * from that screen finishes this activity.
 */
package com.belveren.twopiconewordmatching

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import app.common.support.BillingManager
import app.dialogs.DismissClickListener
import app.common.support.PremiumListener
import app.dialogs.StarRatingClickListener

import kotlin.jvm.internal.Ref

import app.dialogs.RateStarClickListener

/**
 * Main Menu Activity which hosts all main menu option and redirections.
 * and it also manages the status of the premium check and Rate - Me Dialog feature.
 */
class MainMenu : AppCompatActivity(), View.OnClickListener, PremiumListener {

    /**
     * Set first in onCreate. Every other member reads preferences and flags through it, so none of
     * them may run before that assignment.
     */
    lateinit var appObject: MainTTSApplication
    lateinit var ivRate: ImageView
    lateinit var ivSound: ImageView
    lateinit var ivPlay: ImageView
    lateinit var ivMoreApps: ImageView
    lateinit var ivShareMe: ImageView
    lateinit var ivRemoveAds: ImageView
    /**
     * Stays null when the stored flag is false or when the BillingManager constructor throws, so
     * every use goes through ?.
     */
    var billingClient: BillingManager? = null
    /**
     * Assigned at the end of onCreate. registerForActivityResult must be called before the
     * activity is started, and onBackPressed needs this field assigned.
     */
    lateinit var activityResultLaunch: ActivityResultLauncher<Intent>

    // Persisting and retrieving premium flag
    var premiumKey = "PremiumKey"

    /**
     * Creates and shows the Rate-Me dialog.
     */
    fun showRateDialog() {
        // Launch counter, 0 when absent. Example: stored values 0, 1 and 2 never show the dialog;
        // a stored 3 shows it when online and saves 4. The value 99999 both blocks the dialog and
        // stops the count from growing.
        var openCount = appObject.preferences.getInt("OPENCOUNT", 0)
        if (appObject.isOnline() && openCount != 99999 && openCount > 2) {
            // One mutable box shared by all five star listeners and the submit listener, so they
            // all hold the same count rather than copies.
            val starCount = Ref.IntRef()
            starCount.element = 0
            val ratingDialog = Dialog(this, R.style.FullScreenDialog)
            // The no-title feature must be requested before setContentView, or the window throws.
            ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            ratingDialog.setCanceledOnTouchOutside(false)
            ratingDialog.setCancelable(false)
            ratingDialog.setContentView(R.layout.rate_us_dlg)
            val dialogWindow = ratingDialog.window
            // Both width and height come from the screen width, which makes the window square: on
            // a 1080-pixel-wide screen it is 972 by 972.
            dialogWindow?.setLayout(
                (resources.displayMetrics.widthPixels.toDouble() * 0.90).toInt(),
                (resources.displayMetrics.widthPixels.toDouble() * 0.90).toInt()
            )
            // Reference star image views
            val starImgView1 = ratingDialog.findViewById<ImageView>(R.id.ivStar1)
            val starImgView2 = ratingDialog.findViewById<ImageView>(R.id.ivStar2)
            val starImgView3 = ratingDialog.findViewById<ImageView>(R.id.ivStar3)
            val starImgView4 = ratingDialog.findViewById<ImageView>(R.id.ivStar4)
            val starImgView5 = ratingDialog.findViewById<ImageView>(R.id.ivStar5)
            // Set click listener and passing references
            starImgView1.setOnClickListener(
                RateStarClickListener(
                    0,
                    starImgView1,
                    starImgView2,
                    starImgView3,
                    starImgView4,
                    starImgView5,
                    starCount
                )
            )
            // Indexes run 0 to 4 in star order. Each listener receives all five views and the
            // shared count.
            starImgView2.setOnClickListener(
                RateStarClickListener(
                    1,
                    starImgView1,
                    starImgView2,
                    starImgView3,
                    starImgView4,
                    starImgView5,
                    starCount
                )
            )
            starImgView3.setOnClickListener(
                RateStarClickListener(
                    2,
                    starImgView1,
                    starImgView2,
                    starImgView3,
                    starImgView4,
                    starImgView5,
                    starCount
                )
            )
            starImgView4.setOnClickListener(
                RateStarClickListener(
                    3,
                    starImgView1,
                    starImgView2,
                    starImgView3,
                    starImgView4,
                    starImgView5,
                    starCount
                )
            )
            starImgView5.setOnClickListener(
                RateStarClickListener(
                    4,
                    starImgView1,
                    starImgView2,
                    starImgView3,
                    starImgView4,
                    starImgView5,
                    starCount
                )
            )
            val starRateBtn = ratingDialog.findViewById<Button>(R.id.btnExit)
            // The submit listener gets the shared count, the dialog and this activity. The dialog
            // is non-cancelable, so only these two buttons can close it.
            starRateBtn.setOnClickListener(StarRatingClickListener(starCount, ratingDialog, this))

            val starRateExitBtn = ratingDialog.findViewById<Button>(R.id.btnCancel)
            starRateExitBtn.setOnClickListener(DismissClickListener(ratingDialog, this))

            ratingDialog.show()
        }

        // Runs whether or not the dialog was shown, so each call advances the count once until it
        // reaches 99999.
        if (openCount != 99999) {
            openCount++
        }

        // apply writes asynchronously. The other saves in this class use commit, which writes
        // synchronously.
        appObject.preferencesEditor.putInt("OPENCOUNT", openCount).apply()
    }

    /**
     * Updates the shared preference with premium unlocked flag to persist.
     */
    fun savePremiumState() {
        appObject.preferencesEditor.putBoolean(premiumKey, appObject.premiumUnlocked)
        // commit finishes the write before returning, so the flag is stored before the callers
        // change the button's visibility.
        appObject.preferencesEditor.commit()
    }

    /**
     * Clears the premium flag and hides the remove-ads button.
     */
    override fun onPremiumLost() {
        appObject.premiumUnlocked = false
        savePremiumState()
        ivRemoveAds.visibility = View.GONE
    }

    /**
     * Shows the more-applications dialogue instead of closing directly.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // super is not called, so the back key does not finish the activity. The launched screen
        // gets OFFLINE set to true when isOnline finds no network, and its result reaches the
        // callback registered in onCreate.
        val intent = Intent(this, MoreApplicationsDialogue::class.java)
        intent.putExtra("OFFLINE", !appObject.isOnline())
        activityResultLaunch.launch(intent, null)
    }

    /**
     * Handles the menu buttons.
     *
     * Primarily used for redirection to other option/activities.
     */
    override fun onClick(v: View) {
        // Assigned only by branches that fall through to startActivity. Branches that return early
        // never touch it, and reading it unassigned would throw.
        lateinit var i: Intent

        when (v.id) {
            R.id.brate -> {
                i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.twopiconewordmatching")
            }

            R.id.iv_removeads -> {
                try {
                    // Does nothing when billingClient is null. Any exception from purchase is
                    // printed and swallowed.
                    billingClient?.purchase()
                } catch (e: Exception) {
                    println("Billing Library Purchase:" + e.message)
                }
                return
            }

            R.id.iv_play -> {
                i = Intent(this, ActivityLevels::class.java)
            }

            R.id.iv_sound -> {
                // Flips the shared flag, saves it under TTSSound with commit and swaps the icon to
                // match. onCreate reads the same key with a default of true.
                appObject.ttsSoundOn = !(appObject.ttsSoundOn)
                appObject.preferencesEditor.putBoolean("TTSSound", appObject.ttsSoundOn)
                appObject.preferencesEditor.commit()
                val soundDrawable: Int
                if (appObject.ttsSoundOn) {
                    soundDrawable = R.drawable.sound_on_selector
                } else {
                    soundDrawable = R.drawable.sound_off_selector
                }
                ivSound.setImageResource(soundDrawable)
                return
            }
            R.id.iv_shareme -> {
                val sharingIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    val shareBody =
                        resources.getString(R.string.app_name) + " -> https://play.google.com/store/apps/details?id=com.example.twopiconewordmatching"
                    putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
                    putExtra(Intent.EXTRA_TEXT, shareBody)
                }
                // The chooser is given an empty title.
                startActivity(Intent.createChooser(sharingIntent, ""))
                return
            }

            R.id.bmoreapps -> {
                i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
            }

            else -> return
        }
        // Reached only from the rate, play and more-apps branches, the only ones that assign i.
        startActivity(i)
    }

    /**
     * Sets up the views, sound and premium state, the rate dialog and the result launcher.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before all other setup, since every later step reads through appObject.
        appObject = application as MainTTSApplication
        setContentView(R.layout.activity_menu_new)

        // Initialize all UI references
        ivRate = findViewById(R.id.brate)
        ivSound = findViewById(R.id.iv_sound)
        ivShareMe = findViewById(R.id.iv_shareme)
        ivRemoveAds = findViewById(R.id.iv_removeads)
        ivPlay = findViewById(R.id.iv_play)
        ivMoreApps = findViewById(R.id.bmoreapps)

        ivRate.setOnClickListener(this)
        ivSound.setOnClickListener(this)
        ivShareMe.setOnClickListener(this)
        ivRemoveAds.setOnClickListener(this)
        ivPlay.setOnClickListener(this)
        ivMoreApps.setOnClickListener(this)

        // Initialisation based on user customised configuration
        val sharedPreferences = appObject.preferences
        // A missing TTSSound key counts as sound on.
        if (sharedPreferences.getBoolean("TTSSound", true)) {
            appObject.ttsSoundOn = true
        } else {
            appObject.ttsSoundOn = false
        }
        val soundDrawable: Int
        if (appObject.ttsSoundOn) {
            soundDrawable = R.drawable.sound_on_selector
        } else {
            soundDrawable = R.drawable.sound_off_selector
        }
        ivSound.setImageResource(soundDrawable)

        // A missing key reads as true. When the flag is true, an ad is shown if adsHelper exists
        // and billing is set up with this activity as both context and PremiumListener. Otherwise
        // the remove-ads button is hidden and billingClient stays null.
        appObject.premiumUnlocked = appObject.preferences.getBoolean(premiumKey, true)
        if (appObject.premiumUnlocked) {
            appObject.adsHelper?.showAd()
            try {
                billingClient = BillingManager(this, this, "com.example.twopiconewordmatching.removeads")
                // If initialize throws after construction, billingClient still holds the object,
                // so later purchase and destroy calls still reach it.
                billingClient!!.initialize()
            } catch (e: Exception) {
                println("Billing Library Init:" + e.message)
            }
        } else {
            ivRemoveAds.visibility = View.GONE
        }
        // Show the rate dialog when it is due
        try {
            // Wrapped so that a failure while building the dialog is printed and does not stop
            // onCreate before the launcher is registered.
            showRateDialog()
        } catch (e: Exception) {
            println("Rate Library:" + e.message)
        }
        val contract = ActivityResultContracts.StartActivityForResult()
        val callback = ActivityResultCallback<ActivityResult> { result ->
            if (result.resultCode == 555) {
                // Result code 555 closes the menu.
                finish()
            }
        }
        // Registered last in onCreate, which is still before the activity starts, as the Activity
        // Result API requires.
        activityResultLaunch = registerForActivityResult(contract, callback)
    }

    /**
     * Sets the premium flag and shows the remove-ads button.
     */
    override fun onPremiumGained() {
        appObject.premiumUnlocked = true
        savePremiumState()
        ivRemoveAds.visibility = View.VISIBLE
    }

    /**
     * Releases the billing manager on destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            // Null when billing was never set up. Exceptions are printed so they do not escape
            // onDestroy.
            billingClient?.destroy()
        } catch (e: Exception) {
            println("Billing Library Destroy:" + e.message)
        }
    }
}
