/*
 * Lists only the credit entries from a wallet history list, using the same row layout as the full
 * history. The item count is the size of the whole list, so every entry still gets a position.
 * Entries that are not credit are still bound, but their ll container is set GONE.
 */
package com.pelravia.matkanumbersapp.Wallet.Adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.Wallet.Model.HistoryModel

class DepositeHistoryAdapter (private val historylist : List<HistoryModel>) : RecyclerView.Adapter<DepositeHistoryAdapter.ViewHolder>() {

    class ViewHolder (ItemView: View) : RecyclerView.ViewHolder(ItemView) {

        val linearLayout : LinearLayout = itemView.findViewById(R.id.ll)
        val heading : TextView = itemView.findViewById(R.id.heading)
        val point : TextView = itemView.findViewById(R.id.point)
        val date : TextView = itemView.findViewById(R.id.date)
        val ref : TextView = itemView.findViewById(R.id.ref)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_history_all, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = historylist[position]

         // The match is exact and case-sensitive, so a type of "Credit" counts as non-credit and
         // its row is collapsed.
         if (data.trxn_type.equals("credit")){
             // recycled holders may have been hidden by a non-credit row
             holder.linearLayout.visibility = View.VISIBLE
             holder.heading.text = data.trxn_note
             holder.point.text = "+ "+ data.amount
             holder.point.setTextColor(Color.parseColor("#37b64b"))
             holder.date.text = data.bid_date+" "+data.bid_time
             holder.ref.text = data.txn_ref
         }
        else{
             // Only the visibility changes here, so the hidden row keeps whatever texts an earlier
             // binding left in it; they are replaced only when a credit entry binds this holder
             // again.
             holder.linearLayout.visibility = View.GONE
         }


    }

    override fun getItemCount(): Int {
        return  historylist.size
    }
}
