/*
 * Shows a list of suggested point values and reports each tap back through the SugestPoint
 * callback that the caller passes in. The callback receives the tapped model and the position it
 * had when the row was bound.
 */
package com.pelravia.matkanumbersapp.Wallet.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.Wallet.Model.SuggestPointModel

class SuggestPointAdapter (internal var SuggestItemClick : SugestPoint ,private val suggestpointlist : List<SuggestPointModel>) : RecyclerView.Adapter<SuggestPointAdapter.ViewHolder>() {

    class ViewHolder (ItemView : View) : RecyclerView.ViewHolder(ItemView) {
        val pointtv : TextView = itemView.findViewById(R.id.pointtv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.suggestpoint_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = suggestpointlist[position]

        holder.pointtv.text = data.points

        // Each bind replaces the old listener, so a recycled row reports its latest item. The
        // callback property is read when the tap happens, so reassigning SuggestItemClick also
        // affects rows already on screen.
        holder.itemView.setOnClickListener {
            SuggestItemClick.SuggestPointClick(data,position)
        }

    }

    override fun getItemCount(): Int {
        return suggestpointlist.size
    }

    interface SugestPoint {
        fun SuggestPointClick(itemviewmodel: SuggestPointModel, pos: Int)
    }

}
