/*
 * Each execute call starts a new thread, so several calls may finish in any order. onPostExecute
 * waits until the main looper handles the posted message, so tests must idle that looper.
 */
package app.dialogs

import android.os.Handler
import android.os.Looper

/**
 * Runs doInBackground on a thread of its own and hands its result to onPostExecute on the main
 * thread.
 */
abstract class BackgroundTask<Params, Progress, Result> {
    abstract fun doInBackground(vararg params: Params): Result

    open fun onPostExecute(result: Result) {}

    fun execute(vararg params: Params) {
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val result = doInBackground(*params)
            mainHandler.post { onPostExecute(result) }
        }.start()
    }
}
