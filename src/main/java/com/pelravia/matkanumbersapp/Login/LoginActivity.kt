/*
 * A tap on the login button checks the two fields, then Login posts them with the apikey to
 * userLogin and waits on an asynchronous callback. Only a 200 reply whose JSON status is "success"
 * stores the returned keys and moves on. Every other outcome stays on this screen and shows a red
 * bar with either the server's message or a fixed text for the step where the path stopped.
 */
package com.pelravia.matkanumbersapp.Login

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.google.gson.JsonObject
import com.pelravia.matkanumbersapp.Dashboard.MainDashboard
import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.Utils.ApiPlaceHolder
import com.pelravia.matkanumbersapp.Utils.BaseActivity
import com.pelravia.matkanumbersapp.Utils.SharedPrefUtils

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
 * Logs a user in with mobile number and password and stores the session values (appkey, userid,
 * mid) that logout and an ended session clear, then opens the dashboard.
 */
class LoginActivity : BaseActivity() {

    private lateinit var mobile: EditText
    private lateinit var password: EditText
    private lateinit var loginbtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        mobile = findViewById(R.id.mobile)
        password = findViewById(R.id.password)
        loginbtn = findViewById(R.id.loginbtn)

        loginbtn.setOnClickListener {
            // Mobile is checked first, so with both fields empty only the mobile field gets focus
            // and an error. Text is not trimmed, so a single space counts as filled.
            if (mobile.text.toString().isEmpty()) {
                mobile.requestFocus()
                mobile.error = "Enter Mobile Number"
            } else if (password.text.toString().isEmpty()) {
                password.requestFocus()
                password.error = "Enter Password"
            } else {
                Login(mobile.text.toString(), password.text.toString())
            }
        }
    }

    fun Login(mobile: String, password: String) {
        // A new Retrofit instance on every attempt uses the base URL stored at that moment; the
        // path ends in a slash, as Retrofit requires of a base URL.
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        // Only the apikey and the typed credentials go out; appkey, userid and mid arrive in the
        // reply.
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("mobile", mobile)
        jsonObject.addProperty("password", password)
        val call: Call<ResponseBody> = retrofitAPI.userLogin(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // On Android, Retrofit runs these callbacks on the main thread, so views and
                // message bars can be used directly. Any code other than 200, even 201, ends in
                // "Response 200 Error".
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body once. A read failure raises
                            // IOException, and non-JSON text or a missing key raises
                            // JSONException; both show "Catch".
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                val data = json.getJSONObject("data")
                                // Keys are read and stored one at a time, so a reply that lacks
                                // mid still leaves appkey and userid written before "Catch"
                                // appears.
                                SharedPrefUtils.setAppKey(this@LoginActivity, data.getString("appkey"))
                                SharedPrefUtils.setUserid(this@LoginActivity, data.getString("userid"))
                                SharedPrefUtils.setMid(this@LoginActivity, data.getString("mid"))
                                startActivity(Intent(this@LoginActivity, MainDashboard::class.java))
                                // Finishing takes the login screen off the back stack, so going
                                // back from the dashboard does not return here.
                                finish()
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
                // Called when no HTTP reply arrives, such as on a network error.
                showSnackBarRed("Fail")
            }
        })
    }
}
