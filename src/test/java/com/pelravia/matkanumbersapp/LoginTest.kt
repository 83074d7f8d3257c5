/*
 * Walks the login form from empty fields through a server rejection to success against
 * MockBackend, starting from blank session keys. Local checks must stop empty input before any
 * request is sent. A failed userLogin shows its message and keeps the screen open. A successful
 * one stores the returned appkey, userid and mid, then opens the dashboard.
 */
package com.pelravia.matkanumbersapp

import android.view.View
import android.widget.EditText

import com.pelravia.matkanumbersapp.Dashboard.MainDashboard
import com.pelravia.matkanumbersapp.Login.LoginActivity
import com.pelravia.matkanumbersapp.MockBackend.Companion.ok
import com.pelravia.matkanumbersapp.MockBackend.Companion.texts

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val backend = MockBackend()

    @Test
    fun loginRestoresTheSessionAndOpensDashboard() {
        // Session keys are blanked so the values checked later can only come from the login reply.
        backend.prefs.edit().putString("appkey", "").putString("userid", "").putString("mid", "").commit()
        val login = backend.launch(LoginActivity::class.java)
        val mobile = login.findViewById<EditText>(R.id.mobile)
        val password = login.findViewById<EditText>(R.id.password)
        val button = login.findViewById<View>(R.id.loginbtn)

        button.performClick()
        // Empty fields are flagged in order: mobile first, then password.
        assertEquals("Enter Mobile Number", mobile.error)
        mobile.setText("9000000001")
        button.performClick()
        assertEquals("Enter Password", password.error)
        backend.settle()
        // No request is sent while any field is empty.
        assertTrue(backend.calls("userLogin").isEmpty())

        // A raw failure body; its message must appear on screen.
        backend.replies["userLogin"] = """{"status":"failed","message":"Invalid mobile number or password"}"""
        password.setText("wrong")
        button.performClick()
        backend.settle()
        assertTrue(texts(login).contains("Invalid mobile number or password"))
        assertTrue(!login.isFinishing)

        backend.replies["userLogin"] = ok("""{"appkey":"fresh","userid":"4","mid":"2"}""")
        password.setText("asha123")
        button.performClick()
        backend.settle()
        val sent = backend.calls("userLogin").last()
        assertEquals("9000000001", sent.getString("mobile"))
        assertEquals("asha123", sent.getString("password"))
        // The request carries its own apikey value, distinct from the session appkey stored in
        // prefs.
        assertEquals("local-apikey", sent.getString("apikey"))
        assertEquals("fresh", backend.prefs.getString("appkey", null))
        assertEquals("4", backend.prefs.getString("userid", null))
        assertEquals("2", backend.prefs.getString("mid", null))
        assertEquals(MainDashboard::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }
}
