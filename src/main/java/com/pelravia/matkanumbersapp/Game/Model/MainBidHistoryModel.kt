/*
 * One placed bid as text fields, shown in history rows by MainBidHistoryAdapter.
 */
package com.pelravia.matkanumbersapp.Game.Model

class MainBidHistoryModel(
    val bid_id: String,
    val bid_text: String,
    val bid_amount: String,
    val bid_refid: String,
    val bid_date: String,
    val bid_time: String,
    val bid_datetime: String
)
