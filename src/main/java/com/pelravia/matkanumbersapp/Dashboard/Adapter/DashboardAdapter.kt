/*
 * Binds a fixed list of DashboardModel games into item_dashboard rows and reports taps to the
 * senddata listener that the hosting screen passes in. Each bind writes the game's name, result,
 * labelled open and close times and market status. It then sets two listeners that hand over the
 * same model and bind-time position, so the host decides what a tile tap or chart tap opens.
 */
package com.pelravia.matkanumbersapp.Dashboard.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelravia.matkanumbersapp.Dashboard.Model.DashboardModel
import com.pelravia.matkanumbersapp.R

/**
 * One tile per game. A tap on the tile goes to DashItemClick.Dashdata, a tap on its chart to
 * DashItemClick.Dashchart.
 */
class DashboardAdapter(private val context: Context, internal var DashItemClick: senddata, private val dashboardlist: List<DashboardModel>) : RecyclerView.Adapter<DashboardAdapter.ViewHolder>() {

    /**
     * Looks up the six views once per inflated row, so later binds reuse them instead of searching
     * the view tree again.
     */
    class ViewHolder (ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val gamename : TextView = itemView.findViewById(R.id.gamename)
        val result : TextView = itemView.findViewById(R.id.result)
        val opentime : TextView = itemView.findViewById(R.id.opentime)
        val closetime : TextView = itemView.findViewById(R.id.closetime)
        val marketstatus : TextView = itemView.findViewById(R.id.marketstatus)
        val chartimg : ImageView = itemView.findViewById(R.id.chartimg)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_dashboard, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dashboardlist[position]
        holder.gamename.text = data.gamename
        holder.result.text = data.result
        holder.opentime.text = "Open " + data.opentime_label
        holder.closetime.text = "Close " + data.closetime_label
        holder.marketstatus.text = data.market_status
        // Both listeners are replaced on every bind, so a recycled row always reports the game it
        // currently shows, never an earlier one.
        holder.itemView.setOnClickListener {
            DashItemClick.Dashdata(data, position)
        }
        holder.chartimg.setOnClickListener {
            DashItemClick.Dashchart(data, position)
        }
    }

    override fun getItemCount(): Int {
        return dashboardlist.size
    }

    /**
     * Callback that receives the tapped game and its position.
     */
    interface senddata {
        fun Dashdata(itemviewmodel: DashboardModel, pos: Int)
        fun Dashchart(itemviewmodel: DashboardModel, pos: Int)
    }
}
