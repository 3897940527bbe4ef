/*
 * Holds the application object and two MediaPlayer instances made from the wrong and matchsound
 * raw resources, created once in the constructor; any exception there is printed and swallowed.
 */
package app.dialogs

import android.content.Context
import android.media.MediaPlayer
import com.belveren.twopiconewordmatching.MainTTSApplication
import com.belveren.twopiconewordmatching.R

class SoundPlayer {
    lateinit var context: Context
    lateinit var app: MainTTSApplication
    lateinit var wrongSound: MediaPlayer
    lateinit var matchSound: MediaPlayer

    constructor(context: Context) {
        try {
            this.context = context
            app = context.applicationContext as MainTTSApplication
            wrongSound = MediaPlayer.create(context, R.raw.wrong)
            matchSound = MediaPlayer.create(context, R.raw.matchsound)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
