/*
 * Loads a JSON array describing other apps, either from the bundled offline_moreapps.json asset or
 * from the given URL, and fills the dialogue's app list from it. doInBackground returns the raw
 * text, falling back to the dialogue's fallback string on failure. onPostExecute takes such a
 * string, turns each array entry into a MoreAppItem and refreshes the dialogue's adapter and grid.
 * The dialogue's offline flag picks the source and is also copied onto every item.
 */
package app.dialogs

import com.belveren.twopiconewordmatching.MoreApplicationsDialogue
import org.json.JSONArray
import org.json.JSONException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

class MoreAppsLoader(@JvmField val dialogue: MoreApplicationsDialogue, @JvmField val url: String) : BackgroundTask<Void?, Void?, String?>() {
    override fun doInBackground(vararg params: Void?): String? {
        if (dialogue.offline) {
            try {
                val input: InputStream = dialogue.assets.open("offline_moreapps.json")
                // The buffer is sized from available() and filled by a single read call.
                val buffer = ByteArray(input.available())
                input.read(buffer)
                input.close()
                return String(buffer, StandardCharsets.UTF_8)
            } catch (ex: IOException) {
                ex.printStackTrace()
                // A missing or unreadable asset yields the fallback text instead of null.
                return dialogue.fallback
            }
        } else {
            try {
                val feedUrl = URL(url)
                val urlConnection = feedUrl.openConnection() as HttpURLConnection
                try {
                    BufferedReader(InputStreamReader(urlConnection.inputStream)).use { bufferedReader ->
                        var line: String?
                        val builder = StringBuilder()
                        // Lines are appended without separators, which JSON parsing tolerates
                        // since newlines are only whitespace.
                        while (bufferedReader.readLine().also { line = it } != null) {
                            builder.append(line)
                        }
                        return builder.toString().trim()
                    }
                } finally {
                    // Runs even after the return inside use, so the connection is released on
                    // success as well as failure.
                    urlConnection.disconnect()
                }
            } catch (e: Exception) {
                // Any failure here, including a malformed URL or a network error, returns the
                // fallback text.
                return dialogue.fallback
            }
        }
    }

    override fun onPostExecute(result: String?) {
        // A null or empty result skips both parsing and the view refresh.
        if (result != null && !result.isEmpty()) {
            try {
                val jsonArray = JSONArray(result)
                val length = jsonArray.length()
                var i = 0
                while (i < length) {
                    val moreAppItem = MoreAppItem()
                    val jsonObject = jsonArray.getJSONObject(i)
                    // Backslashes are stripped from the image path, so an escaped value like
                    // a\/b.png becomes a/b.png.
                    moreAppItem.img = jsonObject.getString("img").replace("\\", "")
                    moreAppItem.title = jsonObject.getString("title")
                    moreAppItem.playStore = jsonObject.getString("playstore")
                    moreAppItem.isOffline = dialogue.offline
                    dialogue.apps.add(moreAppItem)
                    i++
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            dialogue.adapter.notifyDataSetChanged()
            dialogue.gridView.invalidateViews()
        }
    }
}
