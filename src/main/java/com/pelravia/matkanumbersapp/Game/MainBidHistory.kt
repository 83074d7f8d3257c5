/*
 * Shows the stored user's bids between two dates chosen on screen, as a list in a RecyclerView. On
 * creation both date fields get today's date in dd-MM-yyyy form. Two POST requests then go out: an
 * account check, and a bid fetch for that range. The submit button reruns the bid fetch with
 * whatever the fields hold at that moment. Both requests build a Retrofit client from the stored
 * base URL and send the same four stored credentials, and each error path ends in a red snackbar.
 * A successful fetch clears and refills one shared list and hands it to a new adapter, while a
 * demo account is redirected to the demo dashboard.
 */
package com.pelravia.matkanumbersapp.Game

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.pelravia.matkanumbersapp.Dashboard.DemoDashboard
import com.pelravia.matkanumbersapp.Game.Adapter.MainBidHistoryAdapter
import com.pelravia.matkanumbersapp.Game.Model.MainBidHistoryModel
import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.Utils.ApiPlaceHolder
import com.pelravia.matkanumbersapp.Utils.BaseActivity
import com.pelravia.matkanumbersapp.Utils.SharedPrefUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainBidHistory : BaseActivity() {
    /**
     * Shared backing data for the adapter, kept across fetches; it is cleared before each refill
     * so repeated submits replace rows instead of appending them.
     */
    private lateinit var mainbidhistorylist:ArrayList<MainBidHistoryModel>
    private lateinit var mainBidHistoryAdapter: MainBidHistoryAdapter
    private lateinit var start : EditText
    private lateinit var end : EditText
    private lateinit var btn : AppCompatButton
    private lateinit var bidhistoryrv : RecyclerView
    private lateinit var backbtn : ImageView
    private lateinit var emptyimg : ImageView
    private lateinit var textView: TextView
    /**
     * Today's date as text, computed once in onCreate and used as the starting value of both date
     * fields.
     */
    private lateinit var formattedDate:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_bid_history)
        mainbidhistorylist = ArrayList()
        start = findViewById(R.id.et_start_date)
        end = findViewById(R.id.et_end_date)
        btn = findViewById(R.id.submit)
        bidhistoryrv = findViewById(R.id.bidrv)
        backbtn = findViewById(R.id.backbtn)
        emptyimg = findViewById(R.id.emptyimg)
        textView = findViewById(R.id.textView)
        textView.setSelected(true)
        backbtn.setOnClickListener(View.OnClickListener {
            finish()
        })
        val c = Calendar.getInstance().time
        // Same pattern as showDateDialog, so both the default text and picked dates reach the
        // server in one shape: two-digit day, two-digit month, four-digit year, separated by
        // dashes.
        val df = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        formattedDate = df.format(c)
        start.setText(formattedDate)
        end.setText(formattedDate)
        start.setOnClickListener {
            showDateDialog(start)
        }
        end.setOnClickListener{
            showDateDialog(end)
        }
        // The two requests are enqueued back to back and their callbacks may arrive in either
        // order; a demo redirect finishes this screen whether or not the bid list has loaded.
        CheckUserAccount()
        BidHistoryList(start.text.toString(),end.text.toString())
        btn.setOnClickListener {
            BidHistoryList(start.text.toString(),end.text.toString())
        }

    }

    /**
     * Opens a picker preset to today, not to the date already in the field. The chosen date is
     * written back into the given field, and no fetch happens until submit is pressed.
     */
    fun showDateDialog(date_in: EditText) {
        val calendar: Calendar = Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            // The picker reports months zero-based, as Calendar.MONTH does, so the value is stored
            // as is; formatting with MM then prints 01 to 12.
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val myFormat = "dd-MM-yyyy"
            val dateFormat = SimpleDateFormat(myFormat)
            date_in.setText(dateFormat.format(calendar.time))
        }
        DatePickerDialog(
                this,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Posts the credentials and the from/to strings to marketGetBids and rebuilds the list from
     * the reply. The dates are sent exactly as the fields hold them, with no check here that the
     * start comes before the end.
     */
    fun BidHistoryList(startdate: String,enddate: String) {
        // Retrofit needs a base URL that ends in a slash, which this suffix supplies after the
        // stored base URL.
        val retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/").addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("from", startdate)
        jsonObject.addProperty("to", enddate)

        val call: Call<ResponseBody> = retrofitAPI.marketGetBids(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Only status code 200 is parsed; every other code, including other 2xx codes,
                // falls through to the error snackbar.
                if(response.code()==200){
                    if(response.body()!=null) {
                        try {
                            // The body can be read only once, so it is turned into a string a
                            // single time and parsed from there.
                            val s = response.body()!!.string()
                            val json = JSONObject(s)
                            // The status must equal "success" exactly; otherwise the server's
                            // message is shown. A missing status or message key throws
                            // JSONException, which lands in the catch below.
                            if(json.getString("status").equals("success")){
                                val mainjsonArray =  json.getJSONArray("data")
                                mainbidhistorylist.clear()
                                // When the array is empty the range 0..-1 has no steps, so the
                                // list stays cleared and the placeholder branch below is taken.
                                for(i in 0..mainjsonArray.length() - 1)
                                {
                                    val json = mainjsonArray.getJSONObject(i)
                                    // All seven keys are read with getString. A bid object missing
                                    // any of them throws, and that skips the adapter and
                                    // visibility updates that follow.
                                    mainbidhistorylist.add(MainBidHistoryModel(json.getString("bid_id"),json.getString("bid_text"),json.getString("bid_amount"), json.getString("bid_refid"),json.getString("bid_date"),json.getString("bid_time"),json.getString("bid_datetime")))
                                }
                                // A fresh layout manager and adapter are attached on each
                                // successful fetch, instead of notifying the existing adapter.
                                bidhistoryrv.layoutManager = LinearLayoutManager(this@MainBidHistory)
                                mainBidHistoryAdapter = MainBidHistoryAdapter(mainbidhistorylist)
                                bidhistoryrv.adapter = mainBidHistoryAdapter
                                // When the list is empty the placeholder image replaces it, so a
                                // period with no bids never shows a blank screen.
                                if (mainbidhistorylist.isEmpty()) {
                                    emptyimg.visibility = View.VISIBLE
                                    bidhistoryrv.visibility = View.GONE
                                } else {
                                    emptyimg.visibility = View.GONE
                                    bidhistoryrv.visibility = View.VISIBLE
                                }
                            }else{
                                showSnackBarRed(json.getString("message"))
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }else{
                        showSnackBarRed("Response Body Error")
                    }
                }else{
                    showSnackBarRed("Response 200 Error")
                }
            }
            // Called for network errors or a request that could not be made, not for HTTP error
            // codes, which reach onResponse.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }


    /**
     * Sends the stored credentials to checkUserAccount. On success, only demo accounts are
     * redirected; other users stay on this screen.
     */
    fun CheckUserAccount() {
        val retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/").addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()

        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if(response.code()==200){
                    if(response.body()!=null) {
                        try {
                            val s = response.body()!!.string()
                            val json = JSONObject(s)

                            if(json.getString("status").equals("success")){

                                // The nested values are re-parsed from their string form: the user
                                // record sits under key "0" of data, and the settings sit under
                                // "appsetting".
                                val data = JSONObject(json.get("data").toString())
                                val user = JSONObject(data.get("0").toString())
                                val jsonsetting = JSONObject(data.get("appsetting").toString())
                                // Parsed only so that malformed settings end up in the catch below
                                JSONObject(jsonsetting.get("0").toString())
                                // Only the exact string "1" marks a demo user. Calling finish()
                                // after starting the dashboard takes this screen off the back
                                // stack.
                                if(user.getString("user_demo").equals("1")){
                                    val intent = Intent(this@MainBidHistory, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                            }else{
                                // Any non-success status shows this fixed text, not the server's
                                // message as the bid fetch does.
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }else{
                        showSnackBarRed("Response Body Error")
                    }
                }else{
                    showSnackBarRed("Response 200 Error")
                }
            }
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
}
