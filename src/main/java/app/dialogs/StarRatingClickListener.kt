/*
 * Click handler for a star-rating dialog that reads the shared star count when clicked: with no
 * stars it only shows a toast, otherwise it closes the dialog and stores OPENCOUNT as 99999.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.belveren.twopiconewordmatching.MainTTSApplication
import kotlin.jvm.internal.Ref

class StarRatingClickListener(private val stars: Ref.IntRef, private val dialog: Dialog, private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        if (stars.element > 0) {
            dialog.dismiss()
            val app = context.applicationContext as MainTTSApplication
            app.preferencesEditor.putInt("OPENCOUNT", 99999).apply()
            // Only ratings of 3 or more open this app's Play Store page; 1 or 2 stars just close
            // the dialog.
            if (stars.element >= 3) {
                val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
                context.startActivity(intent)
            }
        } else Toast.makeText(context, "Please select stars to rate!", Toast.LENGTH_SHORT).show()
    }
}
