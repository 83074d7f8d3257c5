package com.pelravia.matkanumbersapp.Wallet.Model

/**
 * One wallet transaction; trxn_type is "credit" or "debit".
 */
class HistoryModel(
    val trxn_note: String,
    val amount: String,
    val trxn_type: String,
    val bid_date: String,
    val bid_time: String,
    val txn_ref: String
)
