/*
 * launch is shared with MainMenuTest, so both start whatever activity the manifest marks for the
 * launcher rather than a class named in the test. printShown walks the view tree depth first. It
 * prints each visible view that has an id, with the text of each TextView.
 */
package com.belveren.twopiconewordmatching

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as a phone's launcher does and prints what its first screen shows; the README
 * runs it with `mvn -q test -Dtest=StartApp`. A plain `mvn test` leaves it out by its name.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val screen = launch()
        println("Started " + screen.javaClass.simpleName)
        printShown(screen.window.decorView)
    }

    private fun printShown(view: View) {
        if (view.isShown && view.id != View.NO_ID && view.id > 0) {
            val text = if (view is TextView) ": " + view.text else ""
            println(view.resources.getResourceEntryName(view.id) + text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printShown(view.getChildAt(i))
    }
}

/** Resolves the manifest's MAIN/LAUNCHER activity through the PackageManager and starts it. */
fun launch(): Activity {
    val context = RuntimeEnvironment.getApplication()
    // getLaunchIntentForPackage returns null when no activity is marked MAIN/LAUNCHER, and the !!
    // then throws.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    // asSubclass throws if that class is not an Activity.
    val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(screen, intent).setup().get()
}
