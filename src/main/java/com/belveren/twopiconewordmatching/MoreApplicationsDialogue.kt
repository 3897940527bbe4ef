/*
 * The grid is an ArrayAdapter over the apps list, so whatever is put into apps is what the grid
 * shows. Each bound cell reloads its icon on a background thread. Tapping a cell opens that app's
 * playStore address with ACTION_VIEW. The two buttons end the screen with or without a result.
 */
package com.belveren.twopiconewordmatching

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dialogs.BackgroundTask
import app.dialogs.MoreAppItem
import app.dialogs.MoreAppsLoader
import java.net.URL

/**
 * The more-apps and exit screen that back on the menu opens. It shows other apps, read by
 * MoreAppsLoader from the bundled list when OFFLINE is set, else from the feed at more_apps_url.
 * Exit returns 555, which closes the menu; Back returns to the menu.
 */
class MoreApplicationsDialogue : AppCompatActivity() {
    var offline = false

    // What MoreAppsLoader parses when the list can't be read: no apps.
    var fallback = "[]"
    val apps = ArrayList<MoreAppItem>()
    lateinit var adapter: ArrayAdapter<MoreAppItem>
    lateinit var gridView: GridView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.more_apps_dlg)
        offline = intent.getBooleanExtra("OFFLINE", false)
        gridView = findViewById(R.id.gvApps)
        // The adapter is backed by apps itself, not a copy. Position n of the grid is therefore
        // apps[n] both in getView and in the click handler.
        adapter = object : ArrayAdapter<MoreAppItem>(this, R.layout.more_app_item, apps) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: layoutInflater.inflate(R.layout.more_app_item, parent, false)
                view.findViewById<TextView>(R.id.tvAppTitle).text = apps[position].title
                loadIcon(apps[position], view.findViewById(R.id.ivAppIcon))
                return view
            }
        }
        gridView.adapter = adapter
        gridView.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(apps[position].playStore)))
        }
        findViewById<Button>(R.id.btnExitApp).setOnClickListener {
            // The result is set before finish so the menu receives it. Back sets nothing, so the
            // menu gets RESULT_CANCELED.
            setResult(555)
            finish()
        }
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
        // The loader is started last, once gridView and adapter are assigned. Both are lateinit,
        // so reading them before that throws.
        MoreAppsLoader(this, getString(R.string.more_apps_url)).execute()
    }

    /**
     * Reads the icon from the assets or from its address off the main thread; a recycled view
     * keeps only the icon of the app it shows last.
     */
    private fun loadIcon(item: MoreAppItem, icon: ImageView) {
        // Tagging and clearing first keeps a reused cell from showing another app's icon. A cell
        // bound to A and then reused for B holds B's img, so when A's load ends last, A's bitmap
        // fails the check in onPostExecute and is dropped.
        icon.tag = item.img
        icon.setImageDrawable(null)
        object : BackgroundTask<Void?, Void?, Bitmap?>() {
            override fun doInBackground(vararg params: Void?): Bitmap? = try {
                (if (item.isOffline) assets.open(item.img) else URL(item.img).openStream()).use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }

            override fun onPostExecute(result: Bitmap?) {
                if (icon.tag == item.img) icon.setImageBitmap(result)
            }
        }.execute()
    }
}
