/*
 * Screens read and write session, limit and payment values through one-line wrappers around a
 * private get and set, so the key strings live only here. Every call opens the same preferences
 * file by name, which lets any Context reach the same values without holding a reference.
 */
package com.pelravia.matkanumbersapp.Utils

import android.content.Context
import android.content.SharedPreferences

import com.pelravia.matkanumbersapp.R

/**
 * Every value the app keeps between screens, in one SharedPreferences file. Each getter returns
 * what its setter stored ("" when nothing was). The base URL and apikey fall back to the settings
 * in the string resources.
 */
object SharedPrefUtils {

    /**
     * Fixes the file name in one place; changing it would leave every stored value unreachable.
     */
    const val PREFS_NAME = "matka_prefs"

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * getString may return null, so the elvis operator falls back to the default in that case too.
     */
    private fun get(context: Context, key: String, default: String = ""): String =
        prefs(context).getString(key, default) ?: default

    /**
     * apply() updates memory at once and writes to disk in the background, so a get right after a
     * set already sees the new value.
     */
    private fun set(context: Context, key: String, value: String) =
        prefs(context).edit().putString(key, value).apply()

    /**
     * The resource value is only a default: anything stored under base_url or apikey takes
     * precedence, and this object has no setter for either key.
     */
    fun getBaseUrl(context: Context) = get(context, "base_url", context.getString(R.string.base_url))
    fun getApikey(context: Context) = get(context, "apikey", context.getString(R.string.apikey))

    /**
     * Session keys that LoginActivity writes and that Add_Cash and Wallet send with every request;
     * they return the empty default until a login stores them.
     */
    fun getAppKey(context: Context) = get(context, "appkey")
    fun setAppKey(context: Context, value: String) = set(context, "appkey", value)
    fun getUserid(context: Context) = get(context, "userid")
    fun setUserid(context: Context, value: String) = set(context, "userid", value)
    fun getMid(context: Context) = get(context, "mid")
    fun setMid(context: Context, value: String) = set(context, "mid", value)

    fun getWhatsapp(context: Context) = get(context, "whatsapp")
    fun setWhatsapp(context: Context, value: String) = set(context, "whatsapp", value)
    /**
     * Add_Cash checks a limit only when its stored text is non-empty.
     */
    fun getMaxDeposite(context: Context) = get(context, "max_deposit")
    fun setMaxDeposite(context: Context, value: String) = set(context, "max_deposit", value)
    fun getMinDeposite(context: Context) = get(context, "min_deposit")
    fun setMinDeposite(context: Context, value: String) = set(context, "min_deposit", value)
    // Withdraw_Cash parses these as HH:mm:ss on creation: until the account check has stored the
    // real window, the whole day counts as open.
    fun getWithdrawOpenTime(context: Context) = get(context, "withdraw_opentime", "00:00:00")
    fun setWithdrawOpenTime(context: Context, value: String) = set(context, "withdraw_opentime", value)
    fun getWithdrawCloseTime(context: Context) = get(context, "withdraw_closetime", "23:59:59")
    fun setWithdrawCloseTime(context: Context, value: String) = set(context, "withdraw_closetime", value)

    /**
     * Only setters exist here for these game keys; each write replaces the previous game's value.
     */
    fun setOpenTime(context: Context, value: String) = set(context, "open_time", value)
    fun setOpen_Result_Status(context: Context, value: String) = set(context, "open_result_status", value)
    fun setClose_Result_Status(context: Context, value: String) = set(context, "close_result_status", value)
    fun setGameId(context: Context, value: String) = set(context, "gameid", value)

    /**
     * Withdrawal payment details; the phone number is stored under the plain key "phone".
     */
    fun getPaymentType(context: Context) = get(context, "payment_type")
    fun setPaymentType(context: Context, value: String) = set(context, "payment_type", value)
    fun getUpiId(context: Context) = get(context, "upi_id")
    fun setUpiId(context: Context, value: String) = set(context, "upi_id", value)
    fun getPhoneWithdraw(context: Context) = get(context, "phone")
    fun setPhoneWithdraw(context: Context, value: String) = set(context, "phone", value)
    fun getPhoneWithdrtype(context: Context) = get(context, "phone_apptype")
    fun setPhoneWithdrtype(context: Context, value: String) = set(context, "phone_apptype", value)
    fun getBankAccountNumber(context: Context) = get(context, "account_number")
    fun setBankAccountNumber(context: Context, value: String) = set(context, "account_number", value)
    fun getBankAccountHolderName(context: Context) = get(context, "account_name")
    fun setBankAccountHolderName(context: Context, value: String) = set(context, "account_name", value)
    fun getBankAccountIFSCCode(context: Context) = get(context, "bank_ifsccode")
    fun setBankAccountIFSCCode(context: Context, value: String) = set(context, "bank_ifsccode", value)
    fun getBankAccountName(context: Context) = get(context, "bank_name")
    fun setBankAccountName(context: Context, value: String) = set(context, "bank_name", value)
}
