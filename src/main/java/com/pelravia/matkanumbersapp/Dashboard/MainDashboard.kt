/*
 * Runs the home screen after login: it fills a two-column grid of games, a banner slider, the
 * wallet balance and a side drawer of links to other screens. onCreate binds the views and sets up
 * click handlers. It then sends three requests: game list, account check and banners. onStart
 * sends the game list and account check again. Each request builds a JSON body of four stored keys
 * and posts it through ApiPlaceHolder, and each callback updates the views directly. A non-success
 * game-list status or a demo user ends this screen: the first opens the login screen and the
 * second opens DemoDashboard. Taps on a game card come back from DashboardAdapter through Dashdata
 * and Dashchart.
 */
package com.pelravia.matkanumbersapp.Dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.pelravia.matkanumbersapp.Dashboard.Adapter.DashboardAdapter
import com.pelravia.matkanumbersapp.Dashboard.Model.DashboardModel
import com.pelravia.matkanumbersapp.GaliDesawar.GaliDesawar
import com.pelravia.matkanumbersapp.Game.Adapter.SliderAdapter
import com.pelravia.matkanumbersapp.Game.MainBazar
import com.pelravia.matkanumbersapp.Game.MainBidHistory
import com.pelravia.matkanumbersapp.Game.MainWinHistory
import com.pelravia.matkanumbersapp.Game.Model.ImageSliderModel
import com.pelravia.matkanumbersapp.Login.LoginActivity
import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.SideBarActivity.Chang_Password
import com.pelravia.matkanumbersapp.SideBarActivity.ContactUs
import com.pelravia.matkanumbersapp.SideBarActivity.Enquiry
import com.pelravia.matkanumbersapp.SideBarActivity.GameRates
import com.pelravia.matkanumbersapp.SideBarActivity.HowToPlay
import com.pelravia.matkanumbersapp.SideBarActivity.MyProfile
import com.pelravia.matkanumbersapp.SideBarActivity.Notice
import com.pelravia.matkanumbersapp.Starline.Starline
import com.pelravia.matkanumbersapp.Utils.ApiPlaceHolder
import com.pelravia.matkanumbersapp.Utils.BaseActivity
import com.pelravia.matkanumbersapp.Utils.SharedPrefUtils
import com.pelravia.matkanumbersapp.Utils.WebViewActivity
import com.pelravia.matkanumbersapp.Wallet.Add_Cash
import com.pelravia.matkanumbersapp.Wallet.Wallet
import com.pelravia.matkanumbersapp.Wallet.Withdraw_Cash
import com.smarteist.autoimageslider.SliderView

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import pl.bclogic.pulsator4droid.library.PulsatorLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The adapter gets this activity as its senddata listener, so taps on a card land in Dashdata or
 * Dashchart below.
 */
class MainDashboard : BaseActivity(), DashboardAdapter.senddata {

    private lateinit var playmoregames: ImageView
    /**
     * Built anew on each tap of playmoregames, so no state carries over between openings of the
     * sheet.
     */
    private lateinit var bottomsheetmoregames: BottomSheetDialog
    /**
     * Nullable because findViewById on a dialog returns null when the id is absent. Both pulsators
     * are started with safe calls each time the sheet is built.
     */
    private var pulsator: PulsatorLayout? = null
    private var pulsator1: PulsatorLayout? = null
    private lateinit var textView: TextView
    private lateinit var imageSliderAdapter: SliderAdapter
    /**
     * Filled only by getBanner, which appends to it and does not clear it first. The slider
     * adapter is given this same list.
     */
    private lateinit var sliderimglist: ArrayList<ImageSliderModel>
    private lateinit var image_slider: SliderView
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var wallet_amount: TextView
    private lateinit var ll_chat: LinearLayout
    private lateinit var ll_call: LinearLayout
    private lateinit var dashboardAdapter: DashboardAdapter
    /**
     * The adapter is given this same list by reference. It is cleared and refilled only when a
     * game-list reply reports success.
     */
    private lateinit var dashboardlist: ArrayList<DashboardModel>
    private lateinit var GameRV: RecyclerView
    private lateinit var navigationView: NavigationView
    private lateinit var open_header: ImageView
    private lateinit var walletimg: ImageView
    private lateinit var notificationimg: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * Header view at index 0 of the NavigationView. All the drawer rows below are looked up inside
     * it, not in the activity layout.
     */
    private lateinit var navView: View
    private lateinit var profile_cl: ConstraintLayout
    private lateinit var wallet_cl: ConstraintLayout
    private lateinit var addpoint_cl: ConstraintLayout
    private lateinit var withdrawpoint_cl: ConstraintLayout
    private lateinit var ll_withdraw: LinearLayout
    private lateinit var ll_Add_fund: LinearLayout
    private lateinit var winhistory_cl: ConstraintLayout
    private lateinit var bidhistory_cl: ConstraintLayout
    private lateinit var gamerate_cl: ConstraintLayout
    private lateinit var notice_cl: ConstraintLayout
    private lateinit var howtoplay_cl: ConstraintLayout
    private lateinit var contacctus_cl: ConstraintLayout
    private lateinit var enquiry_cl: ConstraintLayout
    private lateinit var rateapp_cl: ConstraintLayout
    private lateinit var changepass_cl: ConstraintLayout
    private lateinit var logout_cl: ConstraintLayout
    private lateinit var sharefriends_cl: ConstraintLayout
    private lateinit var deleteacc_cl: ConstraintLayout

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private var Timeback: Long = 0
    /**
     * Assigned from the account check's app settings, and read by the share and rate rows.
     */
    private lateinit var share_msg:String
    private lateinit var applink:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_dashboard)

        playmoregames = findViewById(R.id.playmoregames)
        textView = findViewById(R.id.textView)
        wallet_amount = findViewById(R.id.wallet_amount)
        // Created before any request is sent, because the response callbacks add to these lists.
        dashboardlist = ArrayList()
        sliderimglist = ArrayList()

        GameRV = findViewById(R.id.GameRV)
        navigationView = findViewById(R.id.nav_view)
        navView = navigationView.getHeaderView(0)
        drawerLayout = findViewById(R.id.drawer_layout)
        open_header = findViewById(R.id.open_header)
        ll_chat = findViewById(R.id.ll_chat)
        ll_call = findViewById(R.id.ll_call)
        walletimg = findViewById(R.id.walletimg)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        ll_withdraw = findViewById(R.id.ll_withdraw)
        ll_Add_fund = findViewById(R.id.ll_Add_fund)
        image_slider = findViewById(R.id.image_slider)
        notificationimg = findViewById(R.id.notificationimg)

        // These rows live in the drawer header, so lookups on the activity itself would not find
        // them.
        profile_cl = navView.findViewById(R.id.profile_cl)
        wallet_cl = navView.findViewById(R.id.wallet_cl)
        addpoint_cl = navView.findViewById(R.id.addpoint_cl)
        withdrawpoint_cl = navView.findViewById(R.id.withdrawpoint_cl)
        winhistory_cl = navView.findViewById(R.id.winhistory_cl)
        bidhistory_cl = navView.findViewById(R.id.bidhistory_cl)
        gamerate_cl = navView.findViewById(R.id.gamerate_cl)
        notice_cl = navView.findViewById(R.id.notice_cl)
        howtoplay_cl = navView.findViewById(R.id.howtoplay_cl)
        contacctus_cl = navView.findViewById(R.id.contacctus_cl)
        enquiry_cl = navView.findViewById(R.id.enquiry_cl)
        sharefriends_cl = navView.findViewById(R.id.sharefriends_cl)
        rateapp_cl = navView.findViewById(R.id.rateapp_cl)
        changepass_cl = navView.findViewById(R.id.changepass_cl)
        deleteacc_cl = navView.findViewById(R.id.deleteacc_cl)
        logout_cl = navView.findViewById(R.id.logout_cl)

        // A TextView must be selected for marquee scrolling to run when its layout asks for
        // ellipsize marquee.
        textView.isSelected = true

        // The shake animation is started once here, and no code in this class stops it.
        val shake = AnimationUtils.loadAnimation(this, R.anim.shakeplaygameimg)
        playmoregames.startAnimation(shake)

        // Toggles the drawer, so the same icon both opens and closes it.
        open_header.setOnClickListener {
            if (drawerLayout.isOpen) {
                drawerLayout.close()
            } else {
                drawerLayout.open()
            }
        }

        profile_cl.setOnClickListener {
            val intent = Intent(this, MyProfile::class.java)
            startActivity(intent)
        }
        wallet_cl.setOnClickListener {
            val intent = Intent(this, Wallet::class.java)
            startActivity(intent)
        }
        addpoint_cl.setOnClickListener {
            val intent = Intent(this, Add_Cash::class.java)
            startActivity(intent)
        }
        withdrawpoint_cl.setOnClickListener {
            val intent = Intent(this, Withdraw_Cash::class.java)
            startActivity(intent)
        }
        // These two rows open the same screens as the drawer's add and withdraw entries.
        ll_Add_fund.setOnClickListener {
            val intent = Intent(this, Add_Cash::class.java)
            startActivity(intent)
        }
        ll_withdraw.setOnClickListener {
            val intent = Intent(this, Withdraw_Cash::class.java)
            startActivity(intent)
        }
        winhistory_cl.setOnClickListener {
            val intent = Intent(this, MainWinHistory::class.java)
            startActivity(intent)
        }
        bidhistory_cl.setOnClickListener {
            val intent = Intent(this, MainBidHistory::class.java)
            startActivity(intent)
        }
        gamerate_cl.setOnClickListener {
            val intent = Intent(this, GameRates::class.java)
            startActivity(intent)
        }
        notice_cl.setOnClickListener {
            val intent = Intent(this, Notice::class.java)
            startActivity(intent)
        }
        howtoplay_cl.setOnClickListener {
            val intent = Intent(this, HowToPlay::class.java)
            startActivity(intent)
        }
        contacctus_cl.setOnClickListener {
            val intent = Intent(this, ContactUs::class.java)
            startActivity(intent)
        }
        enquiry_cl.setOnClickListener {
            val intent = Intent(this, Enquiry::class.java)
            startActivity(intent)
        }
        sharefriends_cl.setOnClickListener {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // share_msg and applink are lateinit and are assigned only after CheckUserAccount
            // succeeds, so until then a tap on share or rate does nothing.
            if (!::share_msg.isInitialized) return@setOnClickListener
            sendIntent.putExtra(Intent.EXTRA_TEXT, share_msg)
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        }
        rateapp_cl.setOnClickListener {
            if (!::applink.isInitialized) return@setOnClickListener
            // applink is parsed as a URI and handed to any app that can view it.
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(applink)
            startActivity(i)
        }
        changepass_cl.setOnClickListener {
            val intent = Intent(this, Chang_Password::class.java)
            startActivity(intent)
        }
        deleteacc_cl.setOnClickListener {
            DeleteAccPopup()
        }
        logout_cl.setOnClickListener {
            showLogoutPopup()
        }
        // Each tap builds and shows a new bottom sheet.
        playmoregames.setOnClickListener {
            bottomsheetmoregames()
        }
        notificationimg.setOnClickListener {
            val intent = Intent(this, Notice::class.java)
            startActivity(intent)
        }
        walletimg.setOnClickListener {
            val intent = Intent(this, Wallet::class.java)
            startActivity(intent)
        }
        wallet_amount.setOnClickListener {
            val intent = Intent(this, Wallet::class.java)
            startActivity(intent)
        }
        // The chat link is built from the number that CheckUserAccount stores. Before the first
        // successful check, it uses whatever number was stored earlier.
        ll_chat.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this))
            startActivity(intent)
        }
        ll_call.setOnClickListener {
            // ACTION_DIAL only puts the stored number into the dialer. It does not place the call,
            // so no call permission is needed.
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:" + SharedPrefUtils.getWhatsapp(this))
            startActivity(callIntent)
        }
        // Pull to refresh reloads only the game list, not the balance or banners. Every path in
        // getDashboardData resets isRefreshing, so the spinner always stops.
        swipeRefresh.setOnRefreshListener {
            getDashboardData()

        }

        // All three requests are queued at once, so their replies can arrive in any order. onStart
        // runs right after onCreate and queues a second account check and a second game list.
        getDashboardData()
        CheckUserAccount()
        getBanner()
    }

    /**
     * Builds the more-games sheet and starts both pulse animations. It wires the starline and gali
     * desawar rows, each of which opens its screen and then dismisses the sheet.
     */
    private fun bottomsheetmoregames() {
        bottomsheetmoregames = BottomSheetDialog(this, R.style.bottomSheetDialogeTheme)
        bottomsheetmoregames.setContentView(R.layout.my_dialog)
        pulsator = bottomsheetmoregames.findViewById(R.id.pulsator)
        pulsator1 = bottomsheetmoregames.findViewById(R.id.pulsator1)
        pulsator?.start()
        pulsator1?.start()
        // Either row may be null if the layout lacks it. The safe calls then simply leave that row
        // unwired.
        val ll_starline = bottomsheetmoregames.findViewById<ConstraintLayout>(R.id.ll_starline)
        val ll_galidesawar = bottomsheetmoregames.findViewById<ConstraintLayout>(R.id.ll_galidesawar)
        ll_starline?.setOnClickListener {
            val intent = Intent(this, Starline::class.java)
            startActivity(intent)
            bottomsheetmoregames.dismiss()
        }
        ll_galidesawar?.setOnClickListener {
            val intent = Intent(this, GaliDesawar::class.java)
            startActivity(intent)
            bottomsheetmoregames.dismiss()
        }
        bottomsheetmoregames.show()
    }

    /**
     * Shows the confirmation dialog for deleting the user account
     */
    private fun DeleteAccPopup() {
        // The popup view is inflated with a null parent and given to the builder. The buttons are
        // custom TextViews rather than the dialog's own buttons, so each needs its own listener.
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.popup_delete_acc, null)
        dialogBuilder.setView(dialogView)
        val yesButton = dialogView.findViewById<TextView>(R.id.yesButton)
        val noButton = dialogView.findViewById<TextView>(R.id.noButton)
        val alertDialog = dialogBuilder.create()
        yesButton.setOnClickListener {
            // Dismissed here, since a successful delete finishes the activity.
            alertDialog.dismiss()
            DeleteAccount()
        }
        noButton.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Shows the logout confirmation dialog with a yes and a no button
     */
    private fun showLogoutPopup() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.popup_logout, null)
        dialogBuilder.setView(dialogView)
        val yesButton = dialogView.findViewById<TextView>(R.id.yesButton)
        val noButton = dialogView.findViewById<TextView>(R.id.noButton)
        val alertDialog = dialogBuilder.create()
        yesButton.setOnClickListener {
            // Logout overwrites the app key, user id and mid with empty strings. Every later
            // request therefore sends those values until the next login stores new ones.
            SharedPrefUtils.setAppKey(this@MainDashboard, "")
            SharedPrefUtils.setUserid(this@MainDashboard, "")
            SharedPrefUtils.setMid(this@MainDashboard, "")
            alertDialog.dismiss()
            val intent =
                Intent(this@MainDashboard, LoginActivity::class.java)
            startActivity(intent)
            // Finishing removes the dashboard from the back stack, so Back on the login screen
            // does not return here.
            finish()
        }
        noButton.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Function to get the Dashboard Game List
     */
    fun getDashboardData() {
        // Each request builds its own Retrofit instance from the stored base URL plus the path.
        // For a stored value B, requests go to B/appapi/api/. A changed base URL takes effect on
        // the next call.
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        // Every request in this class sends this same four-field body, read fresh from preferences
        // at the moment of the call.
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.GameList(jsonObject)
        // The call runs asynchronously. On Android, Retrofit delivers callbacks on the main
        // thread, which is why the views below are touched directly.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Only HTTP 200 is parsed. Any other code shows the failure snackbar and stops the
                // spinner.
                when (response.code()) {
                    200 -> when (response.body()) {
                        null -> {
                            showSnackBarRed("fail")
                            swipeRefresh.isRefreshing = false
                        }
                        else -> try {
                            // The response body can be read only once, so the text is kept in s
                            // and parsed from there.
                            val s = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                // Clearing happens only on success, so a failed refresh leaves the
                                // previous games on screen.
                                dashboardlist.clear()
                                val length = mainjsonArray.length()
                                for (j in 0 until length) {
                                    val json = mainjsonArray.getJSONObject(j)
                                    // Prefixing with an empty string turns any JSON value into
                                    // text: gameid 12 becomes "12", and a JSON null becomes
                                    // "null". A missing key makes get throw JSONException, which
                                    // the catch below handles.
                                    dashboardlist.add(
                                        DashboardModel(
                                            "" + json["gameid"],
                                            "" + json["name"],
                                            "" + json["name_hindi"],
                                            "" + json["open_time"],
                                            "" + json["opentime_label"],
                                            "" + json["close_time"],
                                            "" + json["closetime_label"],
                                            "" + json["game_status"],
                                            "" + json["market_status"],
                                            "" + json["result"],
                                            "" + json["open_result_status"],
                                            "" + json["close_result_status"],
                                            "" + json["chart_url"]
                                        )
                                    )
                                }
                                // A new two-column layout manager and adapter are set on every
                                // successful load, rather than notifying the existing adapter.
                                GameRV.layoutManager = GridLayoutManager(this@MainDashboard, 2)
                                dashboardAdapter =
                                    DashboardAdapter(this@MainDashboard, this@MainDashboard, dashboardlist)
                                GameRV.adapter = dashboardAdapter
                                swipeRefresh.isRefreshing = false
                            } else {
                                // Any non-success status is treated as an ended session. appkey
                                // and userid are cleared and the login screen replaces this one,
                                // while mid stays stored. The loads from onCreate and onStart
                                // both get here, and only the first starts the login screen.
                                SharedPrefUtils.setAppKey(this@MainDashboard, "")
                                SharedPrefUtils.setUserid(this@MainDashboard, "")
                                val intent =
                                    Intent(this@MainDashboard, LoginActivity::class.java)
                                if (!isFinishing) startActivity(intent)
                                finish()
                                swipeRefresh.isRefreshing = false
                            }
                        } catch (e: IOException) {
                            showSnackBarRed("fail")
                            swipeRefresh.isRefreshing = false
                        } catch (e: JSONException) {
                            showSnackBarRed("fail")
                            swipeRefresh.isRefreshing = false
                        }
                    }
                    else -> {
                        showSnackBarRed("fail")
                        swipeRefresh.isRefreshing = false
                    }
                }
            }

            // Reached on network errors or when the request cannot be built or sent. No HTTP code
            // is available here.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("fail")
                swipeRefresh.isRefreshing = false
            }
        })
    }

    /**
     * Function to get the home page banners
     */

    fun getBanner() {
        // Loads the banner list once, from onCreate. On success it fills the slider, sets its
        // scroll time and starts auto-cycling. Every failure path shows the same "fail" snackbar.
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.marketBanners(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                when (response.code()) {
                    200 -> when (response.body()) {
                        null -> {
                            showSnackBarRed("fail")
                        }
                        else -> try {
                            val s = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                val length = mainjsonArray.length()
                                for (j in 0 until length) {
                                    val json = mainjsonArray.getJSONObject(j)
                                    // toString turns each value into text, so a JSON null becomes
                                    // "null" rather than an empty value.
                                    sliderimglist.add(ImageSliderModel(json["banner"].toString(), json["redirect_link"].toString()))
                                }

                                // The loop's json is scoped to the loop body, so json here is the
                                // top-level reply again. For example, a display_time of "5" parses
                                // to 5 and becomes the slider's scroll time in seconds.
                                val display_time = json.getString("display_time")
                                val i = Integer.parseInt(display_time)

                                // The adapter is given the same list the loop just filled.
                                imageSliderAdapter = SliderAdapter(sliderimglist)

                                image_slider.autoCycleDirection = 0
                                image_slider.setSliderAdapter(imageSliderAdapter)
                                image_slider.autoCycleDirection = 2
                                image_slider.setIndicatorVisibility(false)
                                image_slider.setScrollTimeInSec(i)
                                image_slider.setAutoCycle(true)
                                // Auto-cycle is enabled and then started explicitly, after the
                                // adapter and timing are in place.
                                image_slider.startAutoCycle()
                            } else {
                                showSnackBarRed("fail")
                            }
                        } catch (e: IOException) {
                            showSnackBarRed("fail")
                        } catch (e: JSONException) {
                            showSnackBarRed("fail")
                        }
                    }
                    else -> {
                        showSnackBarRed("fail")
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("fail")
            }
        })
    }

    /**
     * This function is used to delete the user's Account
     */
    fun DeleteAccount() {
        // Sends the delete-account request with the same four-field body. On success it shows the
        // server's message, clears the stored user id and replaces this screen with login. Other
        // outcomes show a red snackbar and leave the user here.
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.deleteUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                when (response.code()) {
                    200 -> when (response.body()) {
                        null -> {
                            showSnackBarRed("Response Body Error")
                        }
                        else -> try {
                            val s = response.body()!!.string()
                            val json = JSONObject(s)
                            // Only the exact status text "success" counts. Any other value shows
                            // "User not Register".
                            if (json.getString("status") == "success") {
                                val string = json.getString("message")
                                showSnackBarGreen(string)
                                // Only the user id is cleared here. The app key and mid stay
                                // stored, unlike in logout.
                                SharedPrefUtils.setUserid(this@MainDashboard, "")
                                val intent =
                                    Intent(this@MainDashboard, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
                            } else {
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }
                    else -> {
                        showSnackBarRed("Response 200 Error")
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Function to check the user Account Details like Wallet Balance and the app settings.
     */
    fun CheckUserAccount() {
        // Reads the user record and app settings. It stores deposit limits, withdraw times and the
        // contact number in preferences, shows the wallet balance, and keeps the share text and
        // app link in fields.
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                when (response.code()) {
                    200 -> when (response.body()) {
                        null -> {
                            showSnackBarRed("Response Body Error")
                        }
                        else -> try {
                            val s = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status") == "success") {
                                // Expected shape: data is an object whose key "0" holds the user,
                                // and whose key "appsetting" holds an object whose key "0" holds
                                // the settings. Any missing key throws JSONException and shows
                                // "Catch".
                                val data = JSONObject(json["data"].toString())
                                val user = JSONObject(data["0"].toString())
                                val jsonsetting = JSONObject(data["appsetting"].toString())
                                val setting = JSONObject(jsonsetting["0"].toString())

                                // These values are only stored here. Other screens read them from
                                // SharedPrefUtils.
                                SharedPrefUtils.setMaxDeposite(this@MainDashboard, setting.getString("max_deposit"))
                                SharedPrefUtils.setMinDeposite(this@MainDashboard, setting.getString("min_deposit"))
                                SharedPrefUtils.setWithdrawOpenTime(this@MainDashboard,setting.getString("withdraw_opentime"))
                                SharedPrefUtils.setWithdrawCloseTime(this@MainDashboard,setting.getString("withdraw_closetime"))
                                // The balance is shown exactly as the server sends it, with no
                                // number formatting.
                                wallet_amount.text = user.getString("walletbalance")
                                share_msg=setting.getString("share_message")
                                applink=setting.getString("app_link")
                                SharedPrefUtils.setWhatsapp(this@MainDashboard, setting.getString("whatsapp_number"))
                                // getString also returns numbers as text, so both 1 and "1" send
                                // the user to DemoDashboard. This screen is then finished, and any
                                // other value keeps it. The checks from onCreate and onStart both
                                // reply, and only the first, while not yet finishing, starts it.
                                if (user.getString("user_demo") == "1" && !isFinishing) {
                                    val intent =
                                        Intent(this@MainDashboard, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                            } else {
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }
                    else -> {
                        showSnackBarRed("Response 200 Error")
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Adapter callback for a tap on a game card. It stores the game's open time, both result
     * statuses and the game id in preferences before starting MainBazar, so these values are
     * already saved when that screen opens.
     */
    override fun Dashdata(itemviewmodel: DashboardModel, pos: Int) {
        SharedPrefUtils.setOpenTime(this, itemviewmodel.open_time)
        SharedPrefUtils.setOpen_Result_Status(this, itemviewmodel.open_result_status)
        SharedPrefUtils.setClose_Result_Status(this, itemviewmodel.close_result_status)
        SharedPrefUtils.setGameId(this, itemviewmodel.gameid)
        val intent = Intent(this, MainBazar::class.java)
        // Only the game name travels in the intent. The other details go through preferences.
        intent.putExtra("GameName", itemviewmodel.gamename)
        startActivity(intent)
    }

    /**
     * Adapter callback for the chart action. It passes the card's chart_url unchanged to
     * WebViewActivity.
     */
    override fun Dashchart(itemviewmodel: DashboardModel, pos: Int) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("chart_url", itemviewmodel.chart_url)
        startActivity(intent)
    }

    /**
     * Runs on every return to this screen, so the balance and game list refresh after a visit to
     * another screen. On first launch it follows onCreate, so each of these two requests is sent
     * twice.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
        getDashboardData()
    }

    /**
     * Double-press to exit, with a one-second window. Example: a press at t=5000 with Timeback at
     * 0 gives 5000 > 1000, so the toast shows and Timeback becomes 5000. A second press at t=5600
     * gives 600, which is not over 1000, so the app exits.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - Timeback > 1000) {
            Timeback = System.currentTimeMillis()
            Toast.makeText(this,"Press Again to Exit",Toast.LENGTH_SHORT).show()
        } else {
            // Starts the home screen as a new task, which sends the app to the background, and
            // then finishes this activity.
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(homeIntent)
            finish()
            // The default back handling runs after finish, once the home screen has already been
            // started.
            super.onBackPressed()
        }

    }
}
