/*
 * Click handler that closes the given dialog and resets the stored OPENCOUNT preference to 0
 * through the application's preferences editor.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import com.belveren.twopiconewordmatching.MainTTSApplication

class DismissClickListener(private val dialog: Dialog, private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        val app = context.applicationContext as MainTTSApplication
        app.preferencesEditor.putInt("OPENCOUNT", 0).apply()
    }
}
