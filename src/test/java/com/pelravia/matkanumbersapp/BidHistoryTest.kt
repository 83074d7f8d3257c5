/*
 * Checks the bid history screen against MockBackend. On launch the screen asks for bids from today
 * to today and shows a placeholder image when the list is empty. The start date can be changed
 * through a date picker, and submit reloads and lists the bids. A second case shows that a demo
 * account is sent to DemoDashboard and the history screen closes.
 */
package com.pelravia.matkanumbersapp

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.pelravia.matkanumbersapp.Dashboard.DemoDashboard
import com.pelravia.matkanumbersapp.Game.MainBidHistory
import com.pelravia.matkanumbersapp.MockBackend.Companion.ok
import com.pelravia.matkanumbersapp.MockBackend.Companion.texts

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BidHistoryTest {

    /**
     * Defaults for every case are a non-demo account and an empty bid list; a case may override a
     * reply before launching.
     */
    private val backend = MockBackend().apply {
        replies["checkUserAccount"] = account("0")
        replies["marketGetBids"] = ok("[]")
    }

    /**
     * Builds a checkUserAccount reply whose user_demo flag picks the path: "0" keeps the screen
     * open, "1" sends it to DemoDashboard.
     */
    private fun account(demo: String) = ok("""{"0":{"walletbalance":"10","user_demo":"$demo"},"appsetting":{"0":{}}}""")

    @Test
    fun bidsBetweenPickedDatesOrThePlaceholder() {
        val history = backend.launch(MainBidHistory::class.java)
        // Both dates default to today in dd-MM-yyyy, so the first request carries the same string
        // twice.
        val today = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        backend.calls("marketGetBids").single().apply {
            assertEquals(today, getString("from"))
            assertEquals(today, getString("to"))
        }
        val list = history.findViewById<RecyclerView>(R.id.bidrv)
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.emptyimg).visibility)
        assertEquals(View.GONE, list.visibility)

        history.findViewById<EditText>(R.id.et_start_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so month 11 is December and the field then reads
        // 01-12-2026.
        picker.updateDate(2026, 11, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.settle()
        assertEquals("01-12-2026", history.findViewById<EditText>(R.id.et_start_date).text.toString())

        // The reply is swapped before submit, so the reload rather than the launch returns the one
        // bid.
        backend.replies["marketGetBids"] = ok("""[{"bid_id":"101","bid_text":"Kalyan Single 5","bid_amount":"50",
            "bid_refid":"R101","bid_date":"01-12-2026","bid_time":"10:15 AM","bid_datetime":"x"}]""")
        history.findViewById<View>(R.id.submit).performClick()
        backend.settle()
        assertEquals("01-12-2026", backend.calls("marketGetBids").last().getString("from"))
        assertEquals(View.GONE, history.findViewById<View>(R.id.emptyimg).visibility)
        assertEquals(1, list.adapter!!.itemCount)
        // A row joins fields: the ref id gets a "Ref " prefix, and date and time share one text.
        assertTrue(texts(list).containsAll(listOf("Kalyan Single 5", "50", "Ref R101", "01-12-2026 10:15 AM")))
        assertTrue(!history.isFinishing)
    }

    @Test
    fun demoAccountIsRedirected() {
        backend.replies["checkUserAccount"] = account("1")
        val history = backend.launch(MainBidHistory::class.java)
        assertEquals(DemoDashboard::class.java.name, shadowOf(history).nextStartedActivity.component!!.className)
        assertTrue(history.isFinishing)
    }
}
