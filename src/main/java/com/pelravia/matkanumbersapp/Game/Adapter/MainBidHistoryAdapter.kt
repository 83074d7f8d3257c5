/*
 * Turns a fixed list of MainBidHistoryModel bids into item_bid_history rows, with one view lookup
 * per row and plain text writes on each bind; bid_id is carried but not shown.
 */
package com.pelravia.matkanumbersapp.Game.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelravia.matkanumbersapp.Game.Model.MainBidHistoryModel
import com.pelravia.matkanumbersapp.R

/**
 * One row per bid: its text, amount, reference and date and time.
 */
class MainBidHistoryAdapter(private val bidlist : List<MainBidHistoryModel>) : RecyclerView.Adapter<MainBidHistoryAdapter.ViewHolder>() {

    class ViewHolder (ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val bidtext : TextView = itemView.findViewById(R.id.bidtext)
        val bidamount : TextView = itemView.findViewById(R.id.bidamount)
        val bidref : TextView = itemView.findViewById(R.id.bidref)
        val biddatetime : TextView = itemView.findViewById(R.id.biddatetime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates from the parent's context, so the adapter needs no Context of its own.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bid_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = bidlist[position]
        holder.bidtext.text = data.bid_text
        holder.bidamount.text = data.bid_amount
        // Prefixes the reference, so a bid_refid of "R1" shows as "Ref R1".
        holder.bidref.text = "Ref " + data.bid_refid
        // Joins the two fields with one space, so "D" and "T" give "D T"; bid_datetime is not used
        // here.
        holder.biddatetime.text = data.bid_date + " " + data.bid_time
    }

    override fun getItemCount(): Int {
        return bidlist.size
    }
}
