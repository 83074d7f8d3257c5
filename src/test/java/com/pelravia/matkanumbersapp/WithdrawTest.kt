/*
 * Tests the withdrawal screen against MockBackend. The account check supplies the balance, the
 * minimum and the window labels. paymentdetails fills the saved UPI, phone and bank fields, and
 * getWalletList fills the history. Three bottom sheets save payout details. launch() writes the
 * withdrawal window into prefs before each start, so a case can put the screen outside its window,
 * and every withdrawal is followed by a fresh list request.
 */
package com.pelravia.matkanumbersapp

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelravia.matkanumbersapp.Dashboard.DemoDashboard
import com.pelravia.matkanumbersapp.MockBackend.Companion.ok
import com.pelravia.matkanumbersapp.MockBackend.Companion.tap
import com.pelravia.matkanumbersapp.MockBackend.Companion.texts
import com.pelravia.matkanumbersapp.Wallet.Withdraw_Cash

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WithdrawTest {

    /**
     * Default replies save UPI and phone details but leave bank fields empty; the update replies
     * carry no data, and walletwithdraw returns the text #5003 as data.
     */
    private val backend = MockBackend().apply {
        replies["checkUserAccount"] = account("0")
        replies["paymentdetails"] = ok("""{"phone_apptype":"phonepe","phone":"9000000001","upi_id":"a@upi",
            "account_number":"","account_name":"","bank_ifsccode":"","bank_name":""}""")
        replies["getWalletList"] = ok("""[
            {"id":"2","withdrawal_id":"5002","withdraw_amount":"900","withdraw_status":"pending",
             "payment_note":"UPI a@upi","withdraw_date":"06-12-2026","withdraw_time":"04:30 PM"},
            {"id":"1","withdrawal_id":"5001","withdraw_amount":"700","withdraw_status":"approved",
             "payment_note":"UPI a@upi","withdraw_date":"02-12-2026","withdraw_time":"11:00 AM"}]""")
        replies["userpaymentupdate"] = """{"status":"success","message":"Payment details updated"}"""
        replies["getBankDetails"] = """{"status":"success","message":"saved"}"""
        replies["walletwithdraw"] = ok("\"#5003\"")
    }

    /**
     * The label strings differ from the stored window times, so the warning text proves it is
     * built from the labels.
     */
    private fun account(demo: String) = ok("""{"0":{"walletbalance":"5000","user_demo":"$demo"},"appsetting":{"0":{
        "min_withdrawal":"500","withdraw_opentime":"00:00:00","withdraw_closetime":"23:59:59",
        "opentime_label":"09:00 AM","closetime_label":"09:00 PM"}}}""")

    /**
     * An opening time of 00:00:00 with a close of 23:59:59 covers the whole day; an opening of
     * 23:59:59 leaves the form closed for the run.
     */
    private fun launch(open: String = "00:00:00"): Withdraw_Cash {
        backend.prefs.edit().putString("withdraw_opentime", open).putString("withdraw_closetime", "23:59:59").commit()
        return backend.launch(Withdraw_Cash::class.java)
    }

    private fun Withdraw_Cash.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun accountPayoutDetailsAndWithdrawalList() {
        val screen = launch()
        // Texts are joined with a line break: the minimum plus " Rs", and the two labels around "
        // to ".
        assertEquals("Minimum Withdrawal Amount\n500 Rs", screen.text(R.id.textView56))
        assertEquals("Withdraw Point request can be placed between\n09:00 AM to 09:00 PM", screen.text(R.id.withdrawtimewarning))
        assertEquals("₹ 5000", screen.text(R.id.walletbalance))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.withdrawcl).visibility)
        assertEquals("a@upi", screen.text(R.id.savedupiid))
        // A saved UPI labels its button Edit, while empty bank fields leave Update.
        assertEquals("Edit", screen.text(R.id.upiupdate))
        assertEquals("9000000001", screen.text(R.id.savedphone))
        assertEquals("Update", screen.text(R.id.bankupdate))
        // phone_apptype from the reply is also stored in prefs.
        assertEquals("phonepe", backend.prefs.getString("phone_apptype", null))

        val list = screen.findViewById<RecyclerView>(R.id.withdrawrv)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.withdrawheadertxt).visibility)
        val pending = list.getChildAt(0).findViewById<TextView>(R.id.status)
        // Status is capitalised and pending gets a yellow background; the id is prefixed with #
        // and the amount with a minus.
        assertEquals("Pending", pending.text.toString())
        assertEquals(screen.getColor(R.color.yellow), (pending.background as ColorDrawable).color)
        assertTrue(texts(list).containsAll(listOf("#5002", "-900", "Approved", "02-12-2026 11:00 AM")))
    }

    @Test
    fun formHiddenBeforeTheWindowOpensAndDemoRedirected() {
        val early = launch(open = "23:59:59")
        assertEquals(View.GONE, early.findViewById<View>(R.id.withdrawcl).visibility)
        assertEquals(View.VISIBLE, early.findViewById<View>(R.id.withdrawtimewarning).visibility)

        backend.replies["checkUserAccount"] = account("1")
        val demo = launch()
        assertEquals(DemoDashboard::class.java.name, shadowOf(demo).nextStartedActivity.component!!.className)
        assertTrue(demo.isFinishing)
        assertNull(shadowOf(demo).nextStartedActivity)
    }

    /**
     * Clicks the opener and returns the newest dialog, which must be its bottom sheet.
     */
    private fun sheet(screen: Withdraw_Cash, opener: Int): BottomSheetDialog {
        screen.findViewById<View>(opener).performClick()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    @Test
    fun payoutDetailsAreSavedThroughTheirSheets() {
        val screen = launch()
        sheet(screen, R.id.upiupdate).apply {
            val upi = findViewById<EditText>(R.id.upiid)!!
            // An empty UPI is refused with an error before anything is sent.
            upi.setText("")
            findViewById<View>(R.id.saveupiid)!!.performClick()
            assertEquals("Enter UPI ID", upi.error)
            upi.setText("new@upi")
            findViewById<View>(R.id.saveupiid)!!.performClick()
        }
        backend.settle()
        backend.calls("userpaymentupdate").last().apply {
            // UPI saves go to userpaymentupdate with type upi, and the saved text updates in
            // place.
            assertEquals("upi", getString("type"))
            assertEquals("new@upi", getString("number"))
        }
        assertEquals("new@upi", screen.text(R.id.savedupiid))

        sheet(screen, R.id.phoneupdate).apply {
            findViewById<EditText>(R.id.phonenumber)!!.setText("9111111111")
            // Spinner position 2 is sent as type paytm.
            findViewById<Spinner>(R.id.paymenttype)!!.setSelection(2)
            findViewById<View>(R.id.savephonenumber)!!.performClick()
        }
        backend.settle()
        backend.calls("userpaymentupdate").last().apply {
            assertEquals("paytm", getString("type"))
            assertEquals("9111111111", getString("number"))
        }
        assertEquals("9111111111", screen.text(R.id.savedphone))

        val bank = sheet(screen, R.id.bankupdate)
        val save = bank.findViewById<View>(R.id.savebankdetails)!!
        save.performClick()
        // An empty account number is flagged first; a mismatched confirmation shows a toast and
        // sends nothing.
        assertEquals("Enter Account Number", bank.findViewById<EditText>(R.id.accountnumber)!!.error)
        val values = mapOf(R.id.accountnumber to "12345", R.id.confirmaccountnumber to "12346",
            R.id.accountname to "Asha", R.id.accountifsccode to "SBIN0001", R.id.bankname to "SBI")
        for ((id, value) in values) bank.findViewById<EditText>(id)!!.setText(value)
        save.performClick()
        assertEquals("Account Number Not matching", ShadowToast.getTextOfLatestToast())
        bank.findViewById<EditText>(R.id.confirmaccountnumber)!!.setText("12345")
        save.performClick()
        backend.settle()
        // single() proves only the valid save reached getBankDetails, with the IFSC sent under
        // ifsc_code.
        backend.calls("getBankDetails").single().apply {
            assertEquals("12345", getString("account_number"))
            assertEquals("Asha", getString("account_name"))
            assertEquals("SBIN0001", getString("ifsc_code"))
            assertEquals("SBI", getString("bank_name"))
        }
        assertEquals("12345", screen.text(R.id.savedbankdetails))
        assertTrue(texts(screen).contains("Bank Details Updated Successfully"))
        sheet(screen, R.id.upiupdate).apply {
            // Close dismisses the sheet without saving.
            tap(window!!.decorView, "Close")
            assertTrue(!isShowing)
        }
    }

    @Test
    fun withdrawalGoesOutByTheChosenMethod() {
        backend.replies["paymentdetails"] = ok("""{"phone_apptype":"phonepe","phone":"9000000001","upi_id":"a@upi",
            "account_number":"12345","account_name":"Asha","bank_ifsccode":"SBIN0001","bank_name":"SBI"}""")
        val screen = launch()
        val amount = screen.findViewById<EditText>(R.id.withdrawamount)
        val submit = screen.findViewById<View>(R.id.submitbtn)
        submit.performClick()
        assertEquals("Enter Amount", amount.error)

        // Baseline count, since each withdrawal should trigger one more list request.
        val lists = backend.calls("getWalletList").size
        // Each radio picks a target: phone sends the saved app type phonepe, then bank, then upi.
        for ((radio, target) in listOf(R.id.radioPhone to "phonepe", R.id.radioBank to "bank", R.id.radioUpi to "upi")) {
            screen.findViewById<RadioGroup>(R.id.radioGroup).check(radio)
            amount.setText("600")
            submit.performClick()
            backend.settle()
            backend.calls("walletwithdraw").last().apply {
                assertEquals(target, getString("target"))
                assertEquals("600", getString("amount"))
            }
        }
        assertEquals(3, backend.calls("walletwithdraw").size)
        assertEquals(lists + 3, backend.calls("getWalletList").size)
        // The shown text joins the reply's message "done" and its data "#5003".
        assertTrue(texts(screen).contains("done #5003"))
    }
}
