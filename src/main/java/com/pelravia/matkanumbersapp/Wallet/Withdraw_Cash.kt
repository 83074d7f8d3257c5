/*
 * Runs the wallet withdrawal screen. It shows the balance and the user's saved UPI ID, phone
 * wallet and bank account, lets the user edit each one in a bottom sheet, and submits a withdrawal
 * for the method picked in the radio group. Each server call builds its own Retrofit client from
 * the base URL in SharedPrefUtils and sends the same four credential fields plus its own.
 * SharedPrefUtils is the shared state: getPaymentDetails and the sheets write payment details
 * there, the submit handler writes the payment type, and WithdrawPayment reads that type back as
 * the target. The account and payment details load from both onCreate and onStart, and the
 * withdrawal history loads on create, on pull to refresh and after each successful withdrawal.
 */
package com.pelravia.matkanumbersapp.Wallet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.pelravia.matkanumbersapp.Dashboard.DemoDashboard
import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.Utils.ApiPlaceHolder
import com.pelravia.matkanumbersapp.Utils.BaseActivity
import com.pelravia.matkanumbersapp.Utils.SharedPrefUtils
import com.pelravia.matkanumbersapp.Wallet.Adapter.WithdrawalListAdapter
import com.pelravia.matkanumbersapp.Wallet.Model.WithdrawalListModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Activity that owns every view on the screen and all six network calls. Callbacks update the
 * views directly, on the thread Retrofit delivers them on.
 */
class Withdraw_Cash : BaseActivity() {

    /**
     * Display labels for the withdrawal window, filled by CheckUserAccount and used only to build
     * the warning text.
     */
    private var opentimelable: String? = null
    private var closetimelable: String? = null

    private lateinit var walletbalance  : TextView
    private lateinit var backbtn     : ImageView
    private lateinit var radioGroup  : RadioGroup
    /**
     * Reassigned on every submit, so it reflects the choice at tap time and not the choice at
     * creation.
     */
    private lateinit var radioButton : RadioButton
    private lateinit var upiupdate   : TextView
    private lateinit var phoneupdate : TextView
    private lateinit var bankupdate  : TextView
    private lateinit var savedupiid  : TextView
    private lateinit var savedphone  : TextView
    private lateinit var savedbankdetails  : TextView
    private lateinit var submitbtn : TextView
    /**
     * The amount is sent as raw text. Locally it is checked only for being empty.
     */
    private lateinit var withdrawamount : EditText
    private lateinit var bottomsheet_addupi: BottomSheetDialog
    private lateinit var bottomsheet_addphonenumber: BottomSheetDialog
    private lateinit var bottomsheet_addbankdetails: BottomSheetDialog
    private lateinit var withdrawrv          : RecyclerView
    /**
     * Emptied and refilled by each getWithdrawalListData reply, then handed to a freshly built
     * adapter.
     */
    private lateinit var withdrawallist      : ArrayList<WithdrawalListModel>
    private lateinit var withdrawalListAdapter: WithdrawalListAdapter
    private lateinit var withdrawheadertxt    : TextView
    private lateinit var minwithdrawal        : TextView
    private lateinit var textView : TextView
    private lateinit var swipeRefresh  : SwipeRefreshLayout
    private lateinit var withdrawtimewarning : TextView
    private lateinit var withdrawcl : ConstraintLayout

    /**
     * Order matters: index 0, 1 and 2 are the spinner positions restored in
     * bottomsheet_addphonenumber. The chosen item's text is what gets stored and sent as the phone
     * payment type.
     */
    var payment = arrayOf("googlepay","phonepe","paytm")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_cash)

        walletbalance = findViewById(R.id.walletbalance)
        backbtn       = findViewById(R.id.backbtn)
        radioGroup    = findViewById(R.id.radioGroup)
        upiupdate      = findViewById(R.id.upiupdate)
        phoneupdate    = findViewById(R.id.phoneupdate)
        bankupdate     = findViewById(R.id.bankupdate)
        savedupiid     = findViewById(R.id.savedupiid)
        savedphone     = findViewById(R.id.savedphone)
        savedbankdetails     = findViewById(R.id.savedbankdetails)
        submitbtn      = findViewById(R.id.submitbtn)
        withdrawamount = findViewById(R.id.withdrawamount)
        withdrawrv          = findViewById(R.id.withdrawrv)
        withdrawallist = ArrayList()
        withdrawheadertxt           = findViewById(R.id.withdrawheadertxt)
        minwithdrawal               = findViewById(R.id.textView56)
        textView                    = findViewById(R.id.textView)
        swipeRefresh                = findViewById(R.id.swipeRefresh)
        withdrawtimewarning         = findViewById(R.id.withdrawtimewarning)
        withdrawcl                  = findViewById(R.id.withdrawcl)

        // checkedRadioButtonId is the id of the button marked checked in the layout, or -1 when
        // none is checked.
        val selectedOption: Int = radioGroup.checkedRadioButtonId
        // radioButton starts as the button checked when the layout inflates. The submit handler
        // reads the checked button again and chooses its branch from that button's text.
        radioButton = findViewById(selectedOption)

        // The reply arrives asynchronously. Its open and close times therefore reach prefs only
        // after the window check below has already run.
        CheckUserAccount()


        // Both times are parsed with the same HH:mm:ss pattern, so each becomes that time of day
        // on one fixed date and the comparison looks at the clock only. Example: now 09:30:00
        // gives 34,200,000 ms past midnight and open 10:00:00 gives 36,000,000 ms, so the first
        // branch hides the form. parse throws if a stored time is not in this form.
        val currenttimetext = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())

        val sdf = SimpleDateFormat("HH:mm:ss")
        val currenttime:Date = sdf.parse(currenttimetext)
        val opentime:Date = sdf.parse(SharedPrefUtils.getWithdrawOpenTime(this))
        val closetime:Date = sdf.parse(SharedPrefUtils.getWithdrawCloseTime(this))

        // Before the open time or after the close time the form is hidden and the warning shown.
        // Between the two, neither branch runs and the layout's own visibilities apply.
        if (currenttime.time < opentime.time) {
            withdrawcl.visibility = View.GONE
            withdrawtimewarning.visibility = View.VISIBLE

        } else if (currenttime.time > closetime.time) {
            withdrawcl.visibility = View.GONE
            withdrawtimewarning.visibility = View.VISIBLE

        }

        textView.isSelected = true

        // Fills the saved-detail labels and the Update/Edit captions from the server. onStart
        // calls it again.
        getPaymentDetails()


        backbtn.setOnClickListener{
            finish()
        }

        upiupdate.setOnClickListener {

            bottomsheet_addupi()

        }

        phoneupdate.setOnClickListener {

            bottomsheet_addphonenumber()

        }

        bankupdate.setOnClickListener {

            bottomsheet_addbankdetails()

        }


        // Each branch requires the saved detail for its method, stores the payment type, and
        // requires a non-empty amount before sending. The branch is chosen by exact match on the
        // button text, so text matching none of the three strings does nothing.
        submitbtn.setOnClickListener {

            radioButton = findViewById(radioGroup.checkedRadioButtonId)
            if (radioButton.text.toString() == "UPI ID Transfer") {

                if (savedupiid.text.toString().isEmpty()) {

                    showSnackBarRed("Enter UPI ID")

                }else{

                    // The payment type is written to prefs before the amount check.
                    // WithdrawPayment sends whatever type is stored when it runs.
                    SharedPrefUtils.setPaymentType(this,"upi")
                    if (withdrawamount.text.toString() == "") {
                        withdrawamount.requestFocus()
                        withdrawamount.error = "Enter Amount"
                    }else{

                        WithdrawPayment(withdrawamount.text.toString())
                        submitbtn.hideKeyboard()
                        // The amount string was already captured by WithdrawPayment, so clearing
                        // the field here does not change the request that is in flight.
                        withdrawamount.setText("")

                    }


                }

            } else if (radioButton.text.toString() == "Phone Number") {

                if (savedphone.text.toString().isEmpty()) {

                    showSnackBarRed("Enter Phone Number")

                }else {

                    // The phone route uses the stored wallet app name (googlepay, phonepe or
                    // paytm) as the target. That name comes from the phone sheet or from
                    // getPaymentDetails.
                    SharedPrefUtils.setPaymentType(this,SharedPrefUtils.getPhoneWithdrtype(this))
                    if (withdrawamount.text.toString() == "") {
                        withdrawamount.requestFocus()
                        withdrawamount.error = "Enter Amount"
                    }else{
                        WithdrawPayment(withdrawamount.text.toString())
                        submitbtn.hideKeyboard()
                        withdrawamount.setText("")

                    }

                }

            } else if (radioButton.text.toString() == "Bank Transfer"){

                // This checks the label, not prefs. The label holds only the account number, and
                // it is set by the bank sheet or by getPaymentDetails.
                if (savedbankdetails.text.toString() == "") {

                    showSnackBarRed("Enter Bank Details")

                }else{

                    SharedPrefUtils.setPaymentType(this,"bank")
                    if (withdrawamount.text.toString() == "") {
                        withdrawamount.requestFocus()
                        withdrawamount.error = "Enter Amount"
                    }else{
                        WithdrawPayment(withdrawamount.text.toString())
                        submitbtn.hideKeyboard()
                        withdrawamount.setText("")

                    }

                }

            }

        }

        // Every success and failure path in getWithdrawalListData clears isRefreshing, so the
        // spinner stops whatever the outcome.
        swipeRefresh.setOnRefreshListener {

            getWithdrawalListData()

        }

        getWithdrawalListData()

    }

    /**
     * A new dialog is built on each tap and prefilled from prefs. Saving writes the ID to prefs
     * and to the screen label first, then reports it to the server.
     */
    private fun bottomsheet_addupi(){

        bottomsheet_addupi = BottomSheetDialog(this)
        bottomsheet_addupi.setContentView(R.layout.bottomsheet_addupi)

        val upiid      = bottomsheet_addupi.findViewById<EditText>(R.id.upiid)
        val saveupiid        = bottomsheet_addupi.findViewById<TextView>(R.id.saveupiid)
        val closebt          = bottomsheet_addupi.findViewById<ImageView>(R.id.closebt)


        closebt?.setOnClickListener {
            bottomsheet_addupi.dismiss()
        }

        upiid?.setText(SharedPrefUtils.getUpiId(this))


        saveupiid!!.setOnClickListener {

            if (upiid!!.text.toString().isEmpty()){
                upiid.error = "Enter UPI ID"
            }else{

                SharedPrefUtils.setUpiId(this,upiid.text.toString())

                savedupiid.text = SharedPrefUtils.getUpiId(this)

                // The field was checked non-empty just above, so this branch reads back what was
                // just stored.
                if (SharedPrefUtils.getUpiId(this) == ""){

                    upiupdate.text = "Update"

                }else{

                    upiupdate.text = "Edit"

                }

                // Sent with type "upi". The server's answer only produces a snackbar and does not
                // undo the local change above.
                PaymentUpdate("upi","${upiid.text}")

                bottomsheet_addupi.dismiss()

            }

        }

        bottomsheet_addupi.show()

    }

    /**
     * Like the UPI sheet, but it also lets the user pick the wallet app from the payment array and
     * saves that choice along with the number.
     */
    private fun bottomsheet_addphonenumber(){

        bottomsheet_addphonenumber = BottomSheetDialog(this)
        bottomsheet_addphonenumber.setContentView(R.layout.bottomsheet_addphonenumber)

        val phonenumber       = bottomsheet_addphonenumber.findViewById<EditText>(R.id.phonenumber)
        val savephonenumber   = bottomsheet_addphonenumber.findViewById<TextView>(R.id.savephonenumber)
        val paymenttype       = bottomsheet_addphonenumber.findViewById<Spinner>(R.id.paymenttype)
        val paymenttypehint   = bottomsheet_addphonenumber.findViewById<TextView>(R.id.paymenttypehint)
        val closebt           = bottomsheet_addphonenumber.findViewById<ImageView>(R.id.closebt)


        closebt?.setOnClickListener {
            bottomsheet_addphonenumber.dismiss()
        }

        phonenumber?.setText(SharedPrefUtils.getPhoneWithdraw(this))

        // The adapter renders the payment array, so the spinner positions line up with that
        // array's indexes.
        val ad = ArrayAdapter(this, R.layout.dropdown_item, payment)
        paymenttype!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        paymenttype.adapter = ad

        // Maps the stored app name back to its position. Any other stored value leaves the spinner
        // on whatever item it already shows, which is the first one once the adapter is set.
        if (SharedPrefUtils.getPhoneWithdrtype(this) == "googlepay"){

            paymenttype.setSelection(0)

        }else if (SharedPrefUtils.getPhoneWithdrtype(this) == "phonepe"){

            paymenttype.setSelection(1)

        }else if (SharedPrefUtils.getPhoneWithdrtype(this) == "paytm"){

            paymenttype.setSelection(2)

        }

        if (paymenttype.equals("")){

            paymenttypehint!!.visibility = View.INVISIBLE

        }else{

            paymenttypehint!!.visibility = View.VISIBLE

        }

        savephonenumber!!.setOnClickListener {

            if (phonenumber!!.text.toString().isEmpty()){
                phonenumber.error = "Enter Phone"
            }else{

                SharedPrefUtils.setPhoneWithdraw(this,phonenumber.text.toString())

                savedphone.text = SharedPrefUtils.getPhoneWithdraw(this)

                if (SharedPrefUtils.getPhoneWithdraw(this) == ""){

                    phoneupdate.text = "Update"

                }else{

                    phoneupdate.text = "Edit"

                }
                // The selected item's text is stored and sent as the type. For example, picking
                // "phonepe" sends type "phonepe" with the number, where the UPI sheet sends "upi".
                SharedPrefUtils.setPhoneWithdrtype(this,paymenttype.selectedItem.toString())

                PaymentUpdate("${paymenttype.selectedItem}","${phonenumber.text}")

                bottomsheet_addphonenumber.dismiss()

            }

        }

        bottomsheet_addphonenumber.show()

    }

    /**
     * The confirm field is prefilled with the stored account number too. Reopening the sheet and
     * saving without edits therefore passes the match check.
     */
    private fun bottomsheet_addbankdetails(){

        bottomsheet_addbankdetails = BottomSheetDialog(this)
        bottomsheet_addbankdetails.setContentView(R.layout.bottomsheet_addbankdetails)

        val accountnumber           = bottomsheet_addbankdetails.findViewById<EditText>(R.id.accountnumber)
        val confirmaccountnumber    = bottomsheet_addbankdetails.findViewById<EditText>(R.id.confirmaccountnumber)
        val accountname             = bottomsheet_addbankdetails.findViewById<EditText>(R.id.accountname)
        val accountifsccode         = bottomsheet_addbankdetails.findViewById<EditText>(R.id.accountifsccode)
        val bankname                = bottomsheet_addbankdetails.findViewById<EditText>(R.id.bankname)
        val savebankdetails         = bottomsheet_addbankdetails.findViewById<TextView>(R.id.savebankdetails)
        val closebt                 = bottomsheet_addbankdetails.findViewById<ImageView>(R.id.closebt)


        closebt?.setOnClickListener {
            bottomsheet_addbankdetails.dismiss()
        }

        accountnumber?.setText(SharedPrefUtils.getBankAccountNumber(this))
        confirmaccountnumber?.setText(SharedPrefUtils.getBankAccountNumber(this))
        accountname?.setText(SharedPrefUtils.getBankAccountHolderName(this))
        accountifsccode?.setText(SharedPrefUtils.getBankAccountIFSCCode(this))
        bankname?.setText(SharedPrefUtils.getBankAccountName(this))

        // Fields are checked top to bottom and only the first empty one gets an error, so the user
        // fixes them one at a time. The two account numbers are compared only after all five
        // fields are filled.
        savebankdetails!!.setOnClickListener {

            if (accountnumber!!.text.toString().isEmpty()){
                accountnumber.error = "Enter Account Number"
            }else{

                if (confirmaccountnumber!!.text.toString().isEmpty()){
                    confirmaccountnumber.error = "Confirm Account Number"
                }else{

                    if (accountname!!.text.toString().isEmpty()){
                        accountname.error = "Enter Account Holder Number"
                    }else{

                        if (accountifsccode!!.text.toString().isEmpty()){
                            accountifsccode.error = "Enter IFSC Code"
                        }else{

                            if (bankname!!.text.toString().isEmpty()){
                                bankname.error = "Enter Bank Name"
                            }else{

                                // Exact string comparison. For example, "12345" against "12354"
                                // shows the toast and stores nothing.
                                if (accountnumber.text.toString() == confirmaccountnumber.text.toString()){

                                    SharedPrefUtils.setBankAccountNumber(this,accountnumber.text.toString())

                                    SharedPrefUtils.setBankAccountHolderName(this,accountname.text.toString())

                                    SharedPrefUtils.setBankAccountIFSCCode(this,accountifsccode.text.toString())

                                    SharedPrefUtils.setBankAccountName(this,bankname.text.toString())

                                    // Only the account number is shown on the main screen, and
                                    // that label is what the submit handler's bank branch checks.
                                    savedbankdetails.text = SharedPrefUtils.getBankAccountNumber(this)

                                    if (SharedPrefUtils.getBankAccountNumber(this) == ""){

                                        bankupdate.text = "Update"

                                    }else{

                                        bankupdate.text = "Edit"

                                    }

                                    // The server is told after prefs are written. A failed call
                                    // only shows a snackbar.
                                    BankUpdate("${accountnumber.text}","${accountname.text}",
                                        "${accountifsccode.text}","${bankname.text}")

                                    bottomsheet_addbankdetails.dismiss()

                                }else{

                                    accountname.requestFocus()
                                    confirmaccountnumber.requestFocus()
                                    Toast.makeText(this,"Account Number Not matching",Toast.LENGTH_SHORT).show()

                                }

                            }

                        }

                    }

                }

            }

        }

        bottomsheet_addbankdetails.show()

    }


    /**
     * Fetches the user record and app settings. It fills the minimum amount, the stored withdrawal
     * window, the warning text and the balance, and sends demo accounts elsewhere.
     */
    fun CheckUserAccount(){

        // The base URL is read from prefs on every call, so a changed base URL takes effect on the
        // next request.
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // below line is to create an instance for our retrofit api class.
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        // These four credential fields begin every request body on this screen.
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey",SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)

        // on below line we are executing our method.
        call.enqueue(object : Callback<ResponseBody?> {
            @SuppressLint("ResourceAsColor")
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                if (response.code() == 200){
                    if (response.body()!=null){
                        try {

                            // A ResponseBody can be read only once, so its text is parsed a single
                            // time here.
                            val json = JSONObject(response.body()!!.string())

                            if (json.getString("status") == "success") {

                                // The user record sits under key "0" of data, and the settings sit
                                // under key "0" of data.appsetting. Each nested object is
                                // re-parsed from its string form.
                                val data = JSONObject(json.get("data").toString())

                                val user = JSONObject(data.get("0").toString())

                                val jsonsetting = JSONObject(data.get("appsetting").toString())

                                val setting = JSONObject(jsonsetting.get("0").toString())

                                minwithdrawal.text = "Minimum Withdrawal Amount\n" + setting.getString("min_withdrawal") + " Rs"


                                // These stored times are what onCreate compares against, so they
                                // apply from the next time this screen is created.
                                SharedPrefUtils.setWithdrawOpenTime(this@Withdraw_Cash,setting.getString("withdraw_opentime"))
                                SharedPrefUtils.setWithdrawCloseTime(this@Withdraw_Cash,setting.getString("withdraw_closetime"))

                                opentimelable = setting.getString("opentime_label")
                                closetimelable = setting.getString("closetime_label")

                                Log.e("LABLEEE",setting.getString("opentime_label"))
                                Log.e("LABLEEE",setting.getString("closetime_label"))

                                withdrawtimewarning.text = "Withdraw Point request can be placed between\n$opentimelable to $closetimelable"

                                // The balance string from the server is shown after the currency
                                // symbol from resources.
                                walletbalance.text = resources.getString(R.string.Rs)+" "+user.getString("walletbalance")



                                // A demo account is sent to DemoDashboard and this screen is
                                // finished. onCreate and onStart both ask, so only the first
                                // reply, while not yet finishing, starts it.
                                if (user.getString("user_demo") == "1" && !isFinishing) {
                                    val intent = Intent(this@Withdraw_Cash, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                            }else{
                                // A reply that is valid JSON but has a non-success status lands
                                // here. A missing key throws JSONException and goes to the catch
                                // instead.
                                showSnackBarRed("User not Register")
                            }

                        } catch (e: JSONException) {
                            // handle exception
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

    /**
     * Posts one withdrawal request. The target is whatever payment type is in prefs when the
     * request is built.
     */
    fun WithdrawPayment(amount: String){

        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // below line is to create an instance for our retrofit api class.
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey",SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("target",SharedPrefUtils.getPaymentType(this))
        jsonObject.addProperty("amount",amount)
        jsonObject.addProperty("securitypin","0000")


        val call: Call<ResponseBody> = retrofitAPI.walletwithdraw(jsonObject)

        // on below line we are executing our method.
        call.enqueue(object : Callback<ResponseBody?> {

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200){
                    if (response.body()!=null){
                        try {

                            val json = JSONObject(response.body()!!.string())

                            if (json.getString("status") == "success") {

                                // Reloads the history so the new request shows in the list.
                                getWithdrawalListData()
                                // The server's message and data fields are joined with a space.
                                showSnackBarGreen(json.getString("message") + " " + json.getString("data"))

                            }else{

                                showSnackBarRed(json.getString("message"))

                            }

                        } catch (e: JSONException) {
                            // handle exception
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

    /**
     * Reports one payment detail to the server. It only shows the result and changes neither prefs
     * nor views.
     */
    fun PaymentUpdate(type: String, number: String){

        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // below line is to create an instance for our retrofit api class.
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey",SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("type",type)
        jsonObject.addProperty("number",number)


        val call: Call<ResponseBody> = retrofitAPI.userpaymentupdate(jsonObject)

        // on below line we are executing our method.
        call.enqueue(object : Callback<ResponseBody?> {

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200){
                    if (response.body()!=null){
                        try {

                            val json = JSONObject(response.body()!!.string())

                            if (json.getString("status") == "success") {

                                showSnackBarGreen(json.getString("message"))

                            }else{

                                showSnackBarRed(json.getString("message"))

                            }

                        } catch (e: JSONException) {
                            // handle exception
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

    /**
     * Sends all four bank fields in one request. A successful reply shows fixed text rather than
     * the server's message.
     */
    fun BankUpdate(accountnumber: String, accountname: String, ifsccode: String, bankname: String){

        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // below line is to create an instance for our retrofit api class.
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey",SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("account_number",accountnumber)
        jsonObject.addProperty("account_name",accountname)
        jsonObject.addProperty("ifsc_code",ifsccode)
        jsonObject.addProperty("bank_name",bankname)


        val call: Call<ResponseBody> = retrofitAPI.getBankDetails(jsonObject)

        // on below line we are executing our method.
        call.enqueue(object : Callback<ResponseBody?> {

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200){
                    if (response.body()!=null){
                        try {

                            val json = JSONObject(response.body()!!.string())

                            if (json.getString("status") == "success") {

                                showSnackBarGreen("Bank Details Updated Successfully")

                            }else{

                                showSnackBarRed(json.getString("message"))

                            }

                        } catch (e: JSONException) {
                            // handle exception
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

    /**
     * Loads the withdrawal history and rebuilds the list from scratch. Every outcome stops the
     * pull-to-refresh spinner.
     */
    fun getWithdrawalListData() {


        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // below line is to create an instance for our retrofit api class.
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey",SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))


        val call: Call<ResponseBody> = retrofitAPI.getWalletList(jsonObject)

        // on below line we are executing our method.
        call.enqueue(object : Callback<ResponseBody?> {

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200){
                    if (response.body()!=null){
                        try {

                            val json = JSONObject(response.body()!!.string())

                            if (json.getString("status") == "success") {

                                val mainjsonArray: JSONArray = json.getJSONArray("data")

                                // The list is cleared first, so repeated refreshes replace the
                                // rows instead of appending duplicates.
                                withdrawallist.clear()

                                for (i in 0 until mainjsonArray.length()) {


                                    val json = mainjsonArray.getJSONObject(i)

                                    // Concatenating with "" turns numbers, strings and JSON null
                                    // alike into text, with null becoming "null". A missing key
                                    // throws and goes to the catch.
                                    val main_id             = "" + json.get("id")
                                    val main_withdrawal_id  = "" + json.get("withdrawal_id")
                                    val main_amount         = "" + json.get("withdraw_amount")
                                    val main_status         = "" + json.get("withdraw_status")
                                    val main_payment_note   = "" + json.get("payment_note")
                                    val main_withdraw_date  = "" + json.get("withdraw_date")
                                    val main_withdraw_time  = "" + json.get("withdraw_time")


                                    withdrawallist.add(

                                        WithdrawalListModel(
                                            main_id,
                                            main_withdrawal_id,
                                            main_amount,
                                            main_status,
                                            main_payment_note,
                                            main_withdraw_date,
                                            main_withdraw_time
                                        )

                                    )



                                    if (withdrawallist.isEmpty()) {

                                        withdrawheadertxt.visibility = View.GONE

                                    } else {

                                        withdrawheadertxt.visibility = View.VISIBLE

                                    }


                                }

                                // A new layout manager and adapter are set on each load, instead
                                // of notifying the existing adapter.
                                withdrawrv.layoutManager = LinearLayoutManager(this@Withdraw_Cash)
                                withdrawalListAdapter = WithdrawalListAdapter(withdrawallist)
                                withdrawrv.adapter = withdrawalListAdapter


                                swipeRefresh.isRefreshing = false

                            }else{
                                showSnackBarRed("Error")
                                swipeRefresh.isRefreshing = false
                            }

                        } catch (e: JSONException) {
                            // handle exception
                            showSnackBarRed("Error4")
                            swipeRefresh.isRefreshing = false
                        }
                    }else{
                        showSnackBarRed("Error3")
                        swipeRefresh.isRefreshing = false
                    }
                }else{
                    showSnackBarRed("Error2")
                    swipeRefresh.isRefreshing = false
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Error1")
                swipeRefresh.isRefreshing = false
            }
        })

    }

    /**
     * Copies the server's payment details into prefs, where the sheets and submit handler read
     * them, then sets the captions and saved-detail labels.
     */
    fun getPaymentDetails() {


        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // below line is to create an instance for our retrofit api class.
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey",SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))


        val call: Call<ResponseBody> = retrofitAPI.paymentdetails(jsonObject)

        // on below line we are executing our method.
        call.enqueue(object : Callback<ResponseBody?> {

            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200){
                    if (response.body()!=null){
                        try {

                            val json = JSONObject(response.body()!!.string())

                            if (json.getString("status") == "success") {

                                val jsondata = json.getString("data")

                                val mainjsonobject = JSONObject(jsondata)

                                // Values are stored exactly as returned, before the checks below
                                // decide what counts as empty.
                                SharedPrefUtils.setPhoneWithdrtype(this@Withdraw_Cash,mainjsonobject.getString("phone_apptype"))
                                SharedPrefUtils.setPhoneWithdraw(this@Withdraw_Cash,mainjsonobject.getString("phone"))
                                SharedPrefUtils.setUpiId(this@Withdraw_Cash,mainjsonobject.getString("upi_id"))

                                SharedPrefUtils.setBankAccountNumber(this@Withdraw_Cash,mainjsonobject.getString("account_number"))
                                SharedPrefUtils.setBankAccountHolderName(this@Withdraw_Cash,mainjsonobject.getString("account_name"))
                                SharedPrefUtils.setBankAccountIFSCCode(this@Withdraw_Cash,mainjsonobject.getString("bank_ifsccode"))
                                SharedPrefUtils.setBankAccountName(this@Withdraw_Cash,mainjsonobject.getString("bank_name"))


                                // A literal "null" or an empty string counts as unset. In that
                                // case the caption becomes Update and the saved label is left as
                                // it was.
                                if (mainjsonobject.getString("upi_id") == "null" || mainjsonobject.getString("upi_id") == ""){

                                    upiupdate.text = "Update"

                                }else{

                                    upiupdate.text = "Edit"
                                    savedupiid.text = SharedPrefUtils.getUpiId(this@Withdraw_Cash)

                                }

                                if (mainjsonobject.getString("phone") == "null" || mainjsonobject.getString("phone") == ""){

                                    phoneupdate.text = "Update"

                                }else{

                                    phoneupdate.text = "Edit"
                                    savedphone.text = SharedPrefUtils.getPhoneWithdraw(this@Withdraw_Cash)

                                }

                                // The bank caption depends only on the account number, matching
                                // what the saved bank label shows.
                                if (mainjsonobject.getString("account_number") == "null" || mainjsonobject.getString("account_number") == ""){

                                    bankupdate.text = "Update"

                                }else{

                                    bankupdate.text = "Edit"
                                    savedbankdetails.text = SharedPrefUtils.getBankAccountNumber(this@Withdraw_Cash)

                                }

                            }else{
                                showSnackBarRed("status error")
                            }

                        } catch (e: JSONException) {
                            // handle exception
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

    /**
     * Hides the soft keyboard attached to this view's window. The submit button is passed as the
     * view.
     */
    fun View.hideKeyboard() {
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }


    /**
     * Runs each time the screen becomes visible, so the balance and payment details refresh on
     * return. On first launch these calls repeat the ones made in onCreate.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
        getPaymentDetails()

    }



}
