/*
 * Runs the whole app end to end against the Python backend process instead of MockBackend. The
 * backend's output goes to a log file, and the run waits until the backend's port answers. It then
 * follows a chain of activities, starting from the launcher entry, where each screen is built from
 * the intent the previous screen started. The finally block stops the process and prints its log
 * even when a screen throws.
 */
package com.pelravia.matkanumbersapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File
import java.net.Socket

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, not a test (surefire runs it only when named): Robolectric as the Android host. It
 * starts the stubs/ backend, launches the manifest's MAIN/LAUNCHER activity against it, starts
 * each activity that the app asks for in turn, prints what each screen shows, then stops the
 * backend.   mvn -B -ntp test -Dtest=AppStart -Dsurefire.redirect=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val log = File("target/backend.log")
        // Stdout and stderr are merged into target/backend.log, so the process writes to a file
        // rather than filling a pipe, and its output can be printed at the end.
        val backend = ProcessBuilder("python3", "stubs/backend/server.py").redirectErrorStream(true)
            .redirectOutput(log).start()
        try {
            // Up to 50 connection attempts 100 ms apart, so a backend that takes longer than about
            // five seconds fails the run with an error.
            waitForPort(8765)
            val app = RuntimeEnvironment.getApplication()
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            // The first activity matching MAIN plus LAUNCHER in this package becomes the start;
            // first() throws if the manifest declares none.
            var intent: Intent? = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
                .let { launcher.setClassName(it.packageName, it.name) }
            while (intent != null) {
                val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                // setup() runs create, start, resume and the first layout, so the screen's own
                // requests go out here.
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                // Three seconds of idling lets the backend's replies reach the views before they
                // are printed.
                runLooper(3000)
                println("== ${type.simpleName} ==")
                printTexts(activity.window.decorView, "  ")
                // Only the next queued intent is followed; a null one, or one aimed at another
                // package such as a link, dial or share, ends the loop.
                intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
            }
        } finally {
            backend.destroy()
            // The log is read after destroy(), so it holds everything the backend wrote during the
            // run.
            println("== backend log ==\n" + log.readText())
        }
    }

    private fun waitForPort(port: Int) {
        repeat(50) {
            try {
                // An opened connection is closed at once; only reachability matters.
                Socket("127.0.0.1", port).close()
                return
            } catch (e: Exception) {
                Thread.sleep(100)
            }
        }
        error("backend did not start on port $port")
    }

    /** Lets the app's requests run against the backend, handing their replies to the main looper. */
    private fun runLooper(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // idle() runs only what is already queued, so the loop keeps polling while replies
            // arrive from other threads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun printTexts(view: View, indent: String) {
        // Hidden views and their whole subtrees are skipped; each non-blank TextView prints on one
        // line, with newlines shown as slashes.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.text.toString().replace("\n", " / "))
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
