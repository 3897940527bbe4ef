/*
 * show builds a new AlertDialog on every call. The one banner view, helper, lives as long as this
 * object and each dialog reuses it. Any type other than "EXIT" is handled as a rating dialog.
 */
package app.dialogs

import android.app.Activity
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog

/**
 * The level's dialog: "EXIT" asks whether to leave the level, "RATING" shows the result with
 * Next level or Replay. A button whose text is empty is not shown. The banner (helper) shows in
 * the dialog only while premiumUnlocked; the activity pauses, resumes and destroys it.
 */
class CloseDialog(private val activity: Activity, private val callbacks: GameCallbacks, flag: Boolean, private val premiumUnlocked: Boolean) {
    val helper = BannerAd(activity, flag).helper

    fun show(title: String, message: String, yesText: String, noText: String, resultText: String, type: String) {
        val exit = type == "EXIT"
        // resultText wins over message, and if both are empty the dialog gets no message. It can't
        // be cancelled, so it closes only through a button.
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(resultText.ifEmpty { message }.ifEmpty { null })
            .setCancelable(false)
            .setPositiveButton(yesText) { _, _ -> if (exit) callbacks.onExitConfirmed() else callbacks.onLevelCleared() }
            .setNegativeButton(noText) { _, _ -> if (exit) callbacks.onDialogDismissed() else callbacks.onRetry() }
        if (premiumUnlocked) {
            // The same banner moves from the last dialog into this one.
            (helper.parent as? ViewGroup)?.removeView(helper)
            // A view can have only one parent. Without detaching it first, adding the banner to a
            // second dialog would throw.
            builder.setView(helper)
        }
        builder.show()
    }
}
