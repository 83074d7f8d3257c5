/*
 * Shows every wallet history entry as a row in a RecyclerView, reading from the list given at
 * construction. Each row shows the transaction note, the amount, the date and time joined by a
 * space, and the reference. The amount's sign and colour depend on the transaction type, and types
 * other than credit and debit stay unsigned.
 */
package com.pelravia.matkanumbersapp.Wallet.Adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.Wallet.Model.HistoryModel

class AllHistoryAdapter(private val historylist : List<HistoryModel>) : RecyclerView.Adapter<AllHistoryAdapter.ViewHolder>() {



    /**
     * Looks up the four text views once per inflated row so that each later bind can reuse them;
     * the inflated layout must contain views with these ids.
     */
    class ViewHolder (ItemView: View) : RecyclerView.ViewHolder(ItemView) {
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
        // point first gets the bare amount in the plain colour. Only credit and debit rows then
        // overwrite it with a sign and colour.
        holder.heading.text = data.trxn_note
        holder.point.text = data.amount
        holder.point.setTextColor(holder.point.resources.getColor(R.color.text))
        if (data.trxn_type.equals("credit")){
            holder.point.text = "+ "+ data.amount
            holder.point.setTextColor(Color.parseColor("#37b64b"))
        }else if (data.trxn_type.equals("debit")){
            holder.point.text = "- "+ data.amount
            holder.point.setTextColor(Color.parseColor("#c1282d"))
        }

        // Date and time are joined with exactly one space, so an empty bid_time still leaves a
        // trailing space after the date.
        holder.date.text = data.bid_date+" "+data.bid_time
        holder.ref.text = data.txn_ref

    }

    override fun getItemCount(): Int {
        return  historylist.size
    }

}
