/*
 * Fakes the app's server in-process with a MockWebServer whose dispatcher is this class. The app's
 * base_url preference points at the server, and a default session is stored. Tests fill replies
 * before acting, launch screens through launch(), call settle() after anything that sends a
 * request, then inspect calls(). The companion helpers read and touch views: texts() flattens a
 * view tree, and tap() sends a real down and up at a word's position.
 */
package com.pelravia.matkanumbersapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelravia.matkanumbersapp.Utils.SharedPrefUtils

import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A MockWebServer answering each ApiPlaceHolder call by its name, with the app's base URL setting
 * pointed at it, and the screens started as the app starts them.
 */
class MockBackend : Dispatcher() {

    /** Reply per call name; a call without one gets a non-success status. */
    val replies = HashMap<String, String>()
    /** Every call received: its name and JSON body. */
    val requests = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    /**
     * The dispatcher is set before start(), so even the first request is answered by dispatch().
     */
    private val server = MockWebServer().also { it.dispatcher = this; it.start() }
    /**
     * This is the same preferences file the app reads through SharedPrefUtils.
     */
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences(SharedPrefUtils.PREFS_NAME, 0)

    init {
        // server.url("/") ends in a slash, which is trimmed here; a session with appkey key1 and
        // userid and mid 1 is written so screens act as logged in.
        prefs.edit().putString("base_url", server.url("/").toString().trimEnd('/'))
            .putString("appkey", "key1").putString("userid", "1").putString("mid", "1").commit()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        // The call name is the last path segment, so a path ending in /GameList maps to
        // replies["GameList"].
        val name = request.path.substringAfterLast('/')
        // An empty body is recorded as {}; a body that is not a JSON object makes JSONObject
        // throw.
        requests.add(name to JSONObject(request.body.readUtf8().ifEmpty { "{}" }))
        // Unknown names get a failure body rather than an HTTP error, so the app sees status
        // failed and a message naming the call.
        return MockResponse().setBody(replies[name] ?: """{"status":"failed","message":"no reply for $name"}""")
    }

    /**
     * Returns the bodies of one call name in arrival order.
     */
    fun calls(name: String) = requests.filter { it.first == name }.map { it.second }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        // A null intent lets Robolectric build a default one.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        return activity
    }

    /** Idles the main looper until no call has come in for 400 ms, so every reply is handled. */
    fun settle() {
        // Worked example: requests arrive at 0 and 150 ms; each size change resets quietSince, so
        // settle returns about 400 ms after the last one, and after 10 s in any case. count starts
        // at -1 so the first pass always records the current size.
        var count = -1
        var quietSince = System.currentTimeMillis()
        val deadline = quietSince + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (requests.size != count) {
                count = requests.size
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return
            }
            Thread.sleep(20)
        }
    }

    companion object {
        /**
         * Wraps data in a success envelope, with extra spliced before data: ok("[]", ",\"x\":1")
         * gives {"status":"success","message":"done","x":1,"data":[]}.
         */
        fun ok(data: String, extra: String = "") = """{"status":"success","message":"done"$extra,"data":$data}"""

        /**
         * Depth-first texts of every TextView under view, hidden ones included, in child order.
         */
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun texts(activity: Activity) = texts(activity.window.decorView)

        /**
         * Returns the first TextView, depth-first, whose text equals word exactly.
         */
        private fun find(view: View, word: String): View? = when {
            view is TextView && view.text.toString() == word -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), word) }
            else -> null
        }

        /** Touches the middle of the word shown under [root], as a finger would, through its window. */
        fun tap(root: View, word: String) {
            shadowOf(Looper.getMainLooper()).idle()
            val view = find(root, word)!!
            // Fails with the word as its message when the view is hidden or not yet laid out.
            assertTrue(word, view.isShown && view.width > 0)
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // Coordinates are the window position of the view's centre, dispatched at the root
                // so parents and overlays handle the touch as on a device.
                val event = MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
                view.rootView.dispatchTouchEvent(event)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
