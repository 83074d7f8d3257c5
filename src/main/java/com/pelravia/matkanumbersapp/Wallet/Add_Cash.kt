/*
 * Suggestion taps and typed input both end up in the amount field, and only the submit button
 * sends. Each submit tap checks the field and the stored limits. DepositRequest then posts the
 * amount with the session keys to depositRequest. The reply's message shows green on success and
 * red otherwise, and the field is cleared only on success.
 */
package com.pelravia.matkanumbersapp.Wallet

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.Utils.ApiPlaceHolder
import com.pelravia.matkanumbersapp.Utils.BaseActivity
import com.pelravia.matkanumbersapp.Utils.SharedPrefUtils
import com.pelravia.matkanumbersapp.Wallet.Adapter.SuggestPointAdapter
import com.pelravia.matkanumbersapp.Wallet.Model.SuggestPointModel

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
 * Add points: an amount, typed or taken from a suggestion, within the stored minimum and maximum
 * deposit is sent as a deposit request.
 */
class Add_Cash : BaseActivity(), SuggestPointAdapter.SugestPoint {

    private lateinit var amount: EditText
    private lateinit var suggestrv: RecyclerView
    private lateinit var submitbtn: TextView
    private lateinit var backbtn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cash)

        amount = findViewById(R.id.amount)
        suggestrv = findViewById(R.id.suggestrv)
        submitbtn = findViewById(R.id.submitbtn)
        backbtn = findViewById(R.id.backbtn)

        backbtn.setOnClickListener { finish() }

        // Each entry of the suggest_points array becomes one suggestion, in the array's order.
        val suggestpointlist = resources.getStringArray(R.array.suggest_points).map { SuggestPointModel(it) }
        // Three suggestions per row.
        suggestrv.layoutManager = GridLayoutManager(this, 3)
        // This activity is the adapter's SugestPoint listener, so suggestion taps come back to
        // SuggestPointClick.
        suggestrv.adapter = SuggestPointAdapter(this, suggestpointlist)

        submitbtn.setOnClickListener {
            val points = amount.text.toString()
            // Limits are read on every tap, so values stored after this screen opened still apply.
            val min = SharedPrefUtils.getMinDeposite(this)
            val max = SharedPrefUtils.getMaxDeposite(this)
            if (points.isEmpty()) {
                amount.requestFocus()
                amount.error = "Enter Amount"
            } else if (min.isNotEmpty() && points.toLong() < min.toDouble()) {
                showSnackBarRed("Minimum deposit is $min " + getString(R.string.Rs))
            } else if (max.isNotEmpty() && points.toLong() > max.toDouble()) {
                showSnackBarRed("Maximum deposit is $max " + getString(R.string.Rs))
            } else {
                DepositRequest(points)
            }
        }
    }

    override fun SuggestPointClick(itemviewmodel: SuggestPointModel, pos: Int) {
        // Fills the field without submitting, so the limit checks still run on the next submit
        // tap.
        amount.setText(itemviewmodel.points)
    }

    fun DepositRequest(points: String) {
        // Built per request, so the currently stored base URL is used.
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        // The amount is sent as the typed text, not as a number.
        jsonObject.addProperty("amount", points)
        val call: Call<ResponseBody> = retrofitAPI.depositRequest(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Only code 200 counts; any other code shows "Response 200 Error".
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // A body read failure or bad JSON, including a missing status or
                            // message, ends in "Catch".
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                // Because the field is cleared, a repeated submit stops at "Enter
                                // Amount" instead of sending the same deposit again.
                                amount.setText("")
                                showSnackBarGreen(json.getString("message"))
                            } else {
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
                // Runs when no HTTP reply arrives.
                showSnackBarRed("Fail")
            }
        })
    }
}
