/*
 * Exercises the main dashboard against MockBackend. It covers the game grid built from GameList, a
 * session that ends on a failed GameList, and the banner slider. It also covers the account check
 * that fills the wallet and stores deposit and withdrawal settings. Every drawer entry, shortcut,
 * sheet and back press that leaves the screen is checked too. Each test launches a fresh
 * MainDashboard, acts on a view, then reads the started intent with next(); reading consumes the
 * intent, so a following assertNull proves nothing else was started.
 */
package com.pelravia.matkanumbersapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelravia.matkanumbersapp.Dashboard.DemoDashboard
import com.pelravia.matkanumbersapp.Dashboard.MainDashboard
import com.pelravia.matkanumbersapp.GaliDesawar.GaliDesawar
import com.pelravia.matkanumbersapp.Game.MainBazar
import com.pelravia.matkanumbersapp.Game.MainBidHistory
import com.pelravia.matkanumbersapp.Game.MainWinHistory
import com.pelravia.matkanumbersapp.Login.LoginActivity
import com.pelravia.matkanumbersapp.MockBackend.Companion.ok
import com.pelravia.matkanumbersapp.MockBackend.Companion.tap
import com.pelravia.matkanumbersapp.MockBackend.Companion.texts
import com.pelravia.matkanumbersapp.SideBarActivity.Chang_Password
import com.pelravia.matkanumbersapp.SideBarActivity.ContactUs
import com.pelravia.matkanumbersapp.SideBarActivity.Enquiry
import com.pelravia.matkanumbersapp.SideBarActivity.GameRates
import com.pelravia.matkanumbersapp.SideBarActivity.HowToPlay
import com.pelravia.matkanumbersapp.SideBarActivity.MyProfile
import com.pelravia.matkanumbersapp.SideBarActivity.Notice
import com.pelravia.matkanumbersapp.Starline.Starline
import com.pelravia.matkanumbersapp.Utils.WebViewActivity
import com.pelravia.matkanumbersapp.Wallet.Add_Cash
import com.pelravia.matkanumbersapp.Wallet.Wallet
import com.pelravia.matkanumbersapp.Wallet.Withdraw_Cash
import com.smarteist.autoimageslider.SliderView

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    /**
     * Two games cover both tile states: Kalyan is running with a result, and Milan is closed with
     * "***". The banner reply passes display_time through ok's extra argument, beside data.
     */
    private val backend = MockBackend().apply {
        replies["GameList"] = ok("""[
            {"gameid":7,"name":"Kalyan","name_hindi":"k","open_time":"10:00:00","opentime_label":"10:00 AM",
             "close_time":"11:00:00","closetime_label":"11:00 AM","game_status":"1","market_status":"Running",
             "result":"123-68-459","open_result_status":"1","close_result_status":"0","chart_url":"https://example.com/c7"},
            {"gameid":8,"name":"Milan","name_hindi":"m","open_time":"15:00:00","opentime_label":"03:00 PM",
             "close_time":"17:00:00","closetime_label":"05:00 PM","game_status":"1","market_status":"Closed",
             "result":"***","open_result_status":"0","close_result_status":"0","chart_url":"https://example.com/c8"}]""")
        replies["checkUserAccount"] = account("0")
        replies["marketBanners"] = ok("""[{"banner":"http://127.0.0.1:9/b1.png","redirect_link":"https://example.com/one"},
            {"banner":"http://127.0.0.1:9/b2.png","redirect_link":"https://example.com/two"}]""", ""","display_time":"3"""")
    }

    /**
     * The appsetting block supplies deposit limits, the withdrawal window, share text, app link
     * and WhatsApp number; user_demo chooses between staying and DemoDashboard.
     */
    private fun account(demo: String) = ok("""{"0":{"walletbalance":"5000","user_demo":"$demo"},"appsetting":{"0":{
        "max_deposit":"50000","min_deposit":"100","withdraw_opentime":"09:00:00","withdraw_closetime":"21:00:00",
        "share_message":"join me","app_link":"https://example.com/app","whatsapp_number":"919800000001"}}}""")

    private fun launch() = backend.launch(MainDashboard::class.java)

    /**
     * Robolectric returns the oldest started intent and drops it from its queue, so each call
     * yields the next one or null.
     */
    private fun MainDashboard.next(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun gameGridFromGameListAndEndedSessionOpensLogin() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() also proves MainDashboard is the only launcher activity.
        assertEquals(MainDashboard::class.java.name, app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name)
        val dashboard = launch()
        val grid = dashboard.findViewById<RecyclerView>(R.id.GameRV)
        // The grid lays tiles out two per row.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, grid.adapter!!.itemCount)
        assertTrue(texts(grid).containsAll(listOf("Kalyan", "123-68-459", "Milan", "Closed")))
        // key1 is the appkey MockBackend writes into prefs, so GameList must send the stored
        // session key.
        assertEquals("key1", backend.calls("GameList").last().getString("appkey"))

        // A bare failure, not built with ok, stands for an expired session.
        backend.replies["GameList"] = """{"status":"failed","message":"expired"}"""
        backend.launch(MainDashboard::class.java).apply {
            assertEquals(LoginActivity::class.java.name, next().component!!.className)
            assertTrue(isFinishing)
            assertNull(shadowOf(this).nextStartedActivity)
        }
        // Ending the session stores blank appkey and userid, while mid is expected to read "1".
        assertEquals("", backend.prefs.getString("appkey", null))
        assertEquals("", backend.prefs.getString("userid", null))
        assertEquals("1", backend.prefs.getString("mid", null))
    }

    @Test
    fun bannerSliderShowsSlidesOpensLinksAndCycles() {
        val dashboard = launch()
        val slider = dashboard.findViewById<SliderView>(R.id.image_slider)
        // Tapping the slide on show opens its redirect_link as the intent's data.
        slider.getChildAt(0).performClick()
        assertEquals("https://example.com/one", dashboard.next().dataString)
        // Advancing the clock three seconds, the display_time from the banner reply, moves the
        // slider to the second banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        slider.getChildAt(0).performClick()
        assertEquals("https://example.com/two", dashboard.next().dataString)
    }

    @Test
    fun accountCheckShowsBalanceStoresSettingsAndSendsDemoAway() {
        // Without a checkUserAccount reply the call fails, so share and rate have no stored text
        // or link and start nothing.
        val reply = backend.replies.remove("checkUserAccount")!!
        launch().apply {
            navView(R.id.sharefriends_cl).performClick()
            navView(R.id.rateapp_cl).performClick()
            assertNull(shadowOf(this).nextStartedActivity)
        }
        backend.replies["checkUserAccount"] = reply
        val dashboard = launch()
        // The balance shows as the raw walletbalance string.
        assertEquals("5000", dashboard.findViewById<TextView>(R.id.wallet_amount).text.toString())
        with(backend.prefs) {
            assertEquals("100", getString("min_deposit", null))
            assertEquals("50000", getString("max_deposit", null))
            assertEquals("09:00:00", getString("withdraw_opentime", null))
            assertEquals("21:00:00", getString("withdraw_closetime", null))
        }
        dashboard.navView(R.id.sharefriends_cl).performClick()
        assertEquals("join me", dashboard.next().getStringExtra(Intent.EXTRA_TEXT))
        dashboard.navView(R.id.rateapp_cl).performClick()
        assertEquals("https://example.com/app", dashboard.next().dataString)
        dashboard.findViewById<View>(R.id.ll_chat).performClick()
        // Chat opens the WhatsApp send URL with the configured number, and call dials the same
        // number.
        assertEquals("http://api.whatsapp.com/send?phone=919800000001", dashboard.next().dataString)
        dashboard.findViewById<View>(R.id.ll_call).performClick()
        dashboard.next().apply {
            assertEquals(Intent.ACTION_DIAL, action)
            assertEquals("tel:919800000001", dataString)
        }

        // A demo account is redirected at once and the dashboard finishes.
        backend.replies["checkUserAccount"] = account("1")
        val demo = launch()
        assertEquals(DemoDashboard::class.java.name, demo.next().component!!.className)
        assertTrue(demo.isFinishing)
        assertNull(shadowOf(demo).nextStartedActivity)
    }

    /**
     * Drawer entries live in the navigation view's first header, not in the activity layout, so
     * they are looked up there.
     */
    private fun MainDashboard.navView(id: Int): View =
        findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).getHeaderView(0).findViewById(id)

    @Test
    fun tileOpensMarketAndChartOpensWebView() {
        val dashboard = launch()
        val grid = dashboard.findViewById<RecyclerView>(R.id.GameRV)
        grid.getChildAt(0).performClick()
        val market = dashboard.next()
        assertEquals("Kalyan", market.getStringExtra("GameName"))
        assertEquals("7", backend.prefs.getString("gameid", null))
        assertEquals("10:00:00", backend.prefs.getString("open_time", null))
        assertEquals("0", backend.prefs.getString("close_result_status", null))
        val bazar = Robolectric.buildActivity(MainBazar::class.java, market).setup().get()
        assertEquals("Kalyan", bazar.findViewById<TextView>(R.id.textView).text.toString())

        // Scrolls until the second tile's bottom meets the grid's bottom, so its Chart label is on
        // screen and tap() finds it laid out.
        grid.scrollBy(0, grid.getChildAt(1).bottom - grid.height)
        tap(grid.getChildAt(1), "Chart")
        val chart = dashboard.next()
        // The chart link comes from the tile's chart_url, and WebViewActivity loads it unchanged.
        assertEquals("https://example.com/c8", chart.getStringExtra("chart_url"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, chart).setup().get()
        assertEquals("https://example.com/c8", shadowOf(web.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun drawerAndShortcutsOpenTheirScreensWhichGoBack() {
        val dashboard = launch()
        val drawer = dashboard.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout)
        // The title text's parent is the top bar that holds the Wallet and Notice words.
        val topBar = dashboard.findViewById<View>(R.id.textView).parent as View
        for ((word, screen) in listOf("Wallet" to Wallet::class.java, "Notice" to Notice::class.java)) {
            tap(topBar, word)
            assertEquals(screen.name, dashboard.next().component!!.className)
        }
        tap(dashboard.window.decorView, "Menu")
        // nothing draws under Robolectric: run the drawer's slide as its frames would
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
        }
        // The drawer reports open only after the simulated frames, and only then are its entries
        // clicked.
        assertTrue(drawer.isOpen)
        // Each drawer entry id is paired with the screen it must start.
        val entries = mapOf(
            R.id.profile_cl to MyProfile::class.java, R.id.wallet_cl to Wallet::class.java,
            R.id.addpoint_cl to Add_Cash::class.java, R.id.withdrawpoint_cl to Withdraw_Cash::class.java,
            R.id.winhistory_cl to MainWinHistory::class.java, R.id.bidhistory_cl to MainBidHistory::class.java,
            R.id.gamerate_cl to GameRates::class.java, R.id.notice_cl to Notice::class.java,
            R.id.howtoplay_cl to HowToPlay::class.java, R.id.contacctus_cl to ContactUs::class.java,
            R.id.enquiry_cl to Enquiry::class.java, R.id.changepass_cl to Chang_Password::class.java)
        for ((id, screen) in entries) {
            dashboard.navView(id).performClick()
            assertEquals(screen.name, dashboard.next().component!!.className)
        }
        val shortcuts = mapOf(R.id.ll_Add_fund to Add_Cash::class.java, R.id.ll_withdraw to Withdraw_Cash::class.java,
            R.id.wallet_amount to Wallet::class.java)
        for ((id, screen) in shortcuts) {
            dashboard.findViewById<View>(id).performClick()
            assertEquals(screen.name, dashboard.next().component!!.className)
        }
        // Each screen is built on its own: its header text must match its activity title, and
        // tapping its Back word must finish it.
        for (screen in listOf(MyProfile::class.java, MainWinHistory::class.java, GameRates::class.java,
                Notice::class.java, HowToPlay::class.java, ContactUs::class.java, Enquiry::class.java,
                Chang_Password::class.java, Starline::class.java, GaliDesawar::class.java, DemoDashboard::class.java)) {
            val opened = Robolectric.buildActivity(screen).setup().get()
            assertEquals(opened.title.toString(), opened.findViewById<TextView>(R.id.textView).text.toString())
            tap(opened.window.decorView, "Back")
            assertTrue(screen.name, opened.isFinishing)
        }
    }

    @Test
    fun deleteAccountAndLogoutEndTheSession() {
        // ok("null") gives a success envelope with null data.
        backend.replies["deleteUserAccount"] = ok("null")
        val dashboard = launch()
        dashboard.navView(R.id.deleteacc_cl).performClick()
        // Delete asks for confirmation in a dialog; yes sends deleteUserAccount, then clears
        // userid and opens login.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesButton).performClick()
        backend.settle()
        assertEquals(1, backend.calls("deleteUserAccount").size)
        assertEquals(LoginActivity::class.java.name, dashboard.next().component!!.className)
        assertEquals("", backend.prefs.getString("userid", null))

        // userid is restored because the delete left it blank.
        backend.prefs.edit().putString("userid", "1").commit()
        val again = launch()
        again.navView(R.id.logout_cl).performClick()
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<View>(R.id.yesButton).performClick()
        // Logout dismisses its dialog, finishes the dashboard and blanks all three session keys.
        assertTrue(!popup.isShowing && again.isFinishing)
        assertEquals(LoginActivity::class.java.name, again.next().component!!.className)
        for (key in listOf("appkey", "userid", "mid")) assertEquals("", backend.prefs.getString(key, null))
    }

    @Test
    fun moreGamesSheetOpensStarlineAndGaliDesawar() {
        val dashboard = launch()
        for ((id, screen) in listOf(R.id.ll_starline to Starline::class.java, R.id.ll_galidesawar to GaliDesawar::class.java)) {
            // The sheet is reopened for each entry because picking one dismisses it.
            tap(dashboard.window.decorView, "More Games")
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            sheet.findViewById<View>(id)!!.performClick()
            assertEquals(screen.name, dashboard.next().component!!.className)
            assertTrue(!sheet.isShowing)
        }
    }

    @Test
    fun backTwiceWithinASecondLeaves() {
        val dashboard = launch()
        // The first back press only arms the exit; a second one soon after sends the user to the
        // home screen and finishes.
        dashboard.onBackPressed()
        assertTrue(!dashboard.isFinishing)
        assertNull(shadowOf(dashboard).nextStartedActivity)
        dashboard.onBackPressed()
        assertTrue(dashboard.next().hasCategory(Intent.CATEGORY_HOME))
        assertTrue(dashboard.isFinishing)
    }
}
