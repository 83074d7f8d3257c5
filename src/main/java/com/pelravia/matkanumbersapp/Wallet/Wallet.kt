/*
 * onCreate builds an empty history list, selects the All tab and then asks walletTransactions for
 * the account's records. The reply refills that single list in place. showTab then re-creates the
 * adapter for whichever tab is selected, so every tab reads the same data and switching tabs needs
 * no new request. A failed or refused reply leaves the list as it was and shows a red message bar.
 */
package com.pelravia.matkanumbersapp.Wallet

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.Utils.ApiPlaceHolder
import com.pelravia.matkanumbersapp.Utils.BaseActivity
import com.pelravia.matkanumbersapp.Utils.SharedPrefUtils
import com.pelravia.matkanumbersapp.Wallet.Adapter.AllHistoryAdapter
import com.pelravia.matkanumbersapp.Wallet.Adapter.DepositeHistoryAdapter
import com.pelravia.matkanumbersapp.Wallet.Adapter.WithdrawHistoryAdapter
import com.pelravia.matkanumbersapp.Wallet.Model.HistoryModel

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The account's wallet transactions, shown all together, deposits only or withdrawals only as
 * the three tabs choose.
 */
class Wallet : BaseActivity() {

    /**
     * Shared by all three adapters and refilled in place, never replaced, so each new adapter sees
     * the latest rows.
     */
    private lateinit var historylist: ArrayList<HistoryModel>
    private lateinit var historyrv: RecyclerView
    private lateinit var alltab: TextView
    private lateinit var deposittab: TextView
    private lateinit var withdrawtab: TextView
    private lateinit var backbtn: ImageView
    /**
     * Remembers the last chosen tab, so a late reply redraws the view the user is on.
     */
    private lateinit var selectedtab: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        // Created before the first showTab, which hands it to an adapter.
        historylist = ArrayList()
        historyrv = findViewById(R.id.historyrv)
        alltab = findViewById(R.id.alltab)
        deposittab = findViewById(R.id.deposittab)
        withdrawtab = findViewById(R.id.withdrawtab)
        backbtn = findViewById(R.id.backbtn)

        historyrv.layoutManager = LinearLayoutManager(this)
        backbtn.setOnClickListener { finish() }
        alltab.setOnClickListener { showTab(alltab) }
        deposittab.setOnClickListener { showTab(deposittab) }
        withdrawtab.setOnClickListener { showTab(withdrawtab) }
        // Runs before the request so selectedtab is set when the reply calls showTab(selectedtab);
        // reading the lateinit field while unset would throw.
        showTab(alltab)

        getHistoryData()
    }

    /**
     * Marks the tab as chosen and shows the list through that tab's adapter.
     */
    private fun showTab(tab: TextView) {
        selectedtab = tab
        // The chosen tab gets the accent colour and the other two the primary colour.
        for (each in listOf(alltab, deposittab, withdrawtab)) {
            each.setBackgroundColor(getColor(if (each == tab) R.color.accent else R.color.primary))
        }
        // A new adapter is set on every call, with no change notice, so this is what makes
        // refilled rows appear.
        historyrv.adapter = when (tab) {
            deposittab -> DepositeHistoryAdapter(historylist)
            withdrawtab -> WithdrawHistoryAdapter(historylist)
            else -> AllHistoryAdapter(historylist)
        }
    }

    fun getHistoryData() {
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.walletTransactions(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Retrofit calls back on the main thread, so the list and views can change here;
                // codes other than 200 stop at "Response 200 Error".
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                // Cleared first, so a repeated call replaces the rows instead of
                                // doubling them.
                                historylist.clear()
                                for (i in 0 until mainjsonArray.length()) {
                                    // This json is the row object and hides the reply object of
                                    // the same name inside the loop.
                                    val json = mainjsonArray.getJSONObject(i)
                                    historylist.add(
                                        HistoryModel(
                                            "" + json.get("trxn_note"),
                                            "" + json.get("amount"),
                                            "" + json.get("trxn_type"),
                                            "" + json.get("bid_date"),
                                            "" + json.get("bid_time"),
                                            "" + json.get("txn_ref")
                                        )
                                    )
                                }
                                // Redraws the tab the user is on now, which is not necessarily
                                // All.
                                showTab(selectedtab)
                            } else {
                                // A non-success status leaves the previous rows in place.
                                showSnackBarRed(json.getString("message"))
                            }
                        } catch (e: IOException) {
                            showSnackBarRed("Catch")
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // Called when no HTTP reply arrives; the list keeps its rows.
                showSnackBarRed("Fail")
            }
        })
    }
}
