package com.pelravia.matkanumbersapp.Dashboard.Model

/**
 * One game of the GameList reply, in the order the dashboard reads its keys.
 */
class DashboardModel(
    val gameid: String,
    val gamename: String,
    val name_hindi: String,
    val open_time: String,
    val opentime_label: String,
    val close_time: String,
    val closetime_label: String,
    val game_status: String,
    val market_status: String,
    val result: String,
    val open_result_status: String,
    val close_result_status: String,
    val chart_url: String
)
