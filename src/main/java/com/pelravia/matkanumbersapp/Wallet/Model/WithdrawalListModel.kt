/*
 * Holds one withdrawal entry; every field, including amount, status, date and time, stays a
 * String.
 */
package com.pelravia.matkanumbersapp.Wallet.Model

class WithdrawalListModel(
    val id: String,
    val withdrawal_id: String,
    val withdraw_amount: String,
    val withdraw_status: String,
    val payment_note: String,
    val withdraw_date: String,
    val withdraw_time: String
)
