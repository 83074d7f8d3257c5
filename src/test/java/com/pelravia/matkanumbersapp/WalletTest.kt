/*
 * Covers the wallet history list with its all, deposit and withdrawal tabs, and the add-points
 * form with its stored limits and suggested amounts, both against MockBackend. History rows are
 * compared as text lists through shown(), so the order of rows and of fields within a row both
 * matter.
 */
package com.pelravia.matkanumbersapp

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelravia.matkanumbersapp.MockBackend.Companion.ok
import com.pelravia.matkanumbersapp.MockBackend.Companion.texts
import com.pelravia.matkanumbersapp.Wallet.Add_Cash
import com.pelravia.matkanumbersapp.Wallet.Wallet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    private val backend = MockBackend()

    /** The texts of the rows that show, so rows collapsed by a filtering adapter are left out. */
    private fun shown(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { it.visibility == View.VISIBLE }.map { texts(it) }

    @Test
    fun historyShownAllDepositsAndWithdrawals() {
        // One credit and one debit row, so each filtered tab keeps exactly one.
        backend.replies["walletTransactions"] = ok("""[
            {"trxn_note":"Points added","amount":"2000","trxn_type":"credit","bid_date":"01-12-2026","bid_time":"09:00 AM","txn_ref":"T1"},
            {"trxn_note":"Withdrawal 5001","amount":"700","trxn_type":"debit","bid_date":"02-12-2026","bid_time":"11:00 AM","txn_ref":"T2"}]""")
        val wallet = backend.launch(Wallet::class.java)
        val list = wallet.findViewById<RecyclerView>(R.id.historyrv)
        // Credits show "+ " and debits "- " before the amount, and date and time share one text.
        val credit = listOf("Points added", "+ 2000", "01-12-2026 09:00 AM", "T1")
        val debit = listOf("Withdrawal 5001", "- 700", "02-12-2026 11:00 AM", "T2")
        assertEquals(listOf(credit, debit), shown(list))
        // Credit amounts are green and debit amounts red.
        assertEquals(wallet.getColor(R.color.green), list.getChildAt(0).findViewById<TextView>(R.id.point).currentTextColor)

        // settle() lets any request the tab sends finish before the rows are read.
        wallet.findViewById<View>(R.id.deposittab).performClick()
        backend.settle()
        assertEquals(listOf(credit), shown(list))
        wallet.findViewById<View>(R.id.withdrawtab).performClick()
        backend.settle()
        assertEquals(listOf(debit), shown(list))
        assertEquals(wallet.getColor(R.color.red), list.getChildAt(1).findViewById<TextView>(R.id.point).currentTextColor)
    }

    @Test
    fun addPointsWithinTheStoredLimits() {
        // Limits come from the same pref keys the dashboard's account check writes.
        backend.prefs.edit().putString("min_deposit", "100").putString("max_deposit", "50000").commit()
        backend.replies["depositRequest"] = """{"status":"success","message":"Deposit request recorded"}"""
        val screen = backend.launch(Add_Cash::class.java)
        val amount = screen.findViewById<EditText>(R.id.amount)
        val submit = screen.findViewById<View>(R.id.submitbtn)

        submit.performClick()
        assertEquals("Enter Amount", amount.error)
        // 50 is under min_deposit 100 and 60000 is over max_deposit 50000; both are rejected with
        // a message and send no request.
        amount.setText("50")
        submit.performClick()
        backend.settle()
        assertTrue(texts(screen).contains("Minimum deposit is 100 ₹"))
        amount.setText("60000")
        submit.performClick()
        backend.settle()
        assertTrue(texts(screen).contains("Maximum deposit is 50000 ₹"))
        assertTrue(backend.calls("depositRequest").isEmpty())

        val suggestions = screen.findViewById<RecyclerView>(R.id.suggestrv)
        // The third suggestion reads 500, and clicking it fills the amount field.
        assertEquals("500", texts(suggestions.getChildAt(2)).single())
        suggestions.getChildAt(2).performClick()
        assertEquals("500", amount.text.toString())
        submit.performClick()
        backend.settle()
        // The amount is sent as the string that was picked, and the reply's message is shown.
        assertEquals("500", backend.calls("depositRequest").single().getString("amount"))
        assertTrue(texts(screen).contains("Deposit request recorded"))
    }
}
