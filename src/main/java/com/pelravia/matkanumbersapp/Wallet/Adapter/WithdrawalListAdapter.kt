/*
 * Shows withdrawal requests as rows, each with a '#'-prefixed id, the payment note, the amount
 * with a minus sign, the date and time, and a status badge. Binding reads the list given at
 * construction by position. The badge's text and background come only from the status value, so a
 * new status needs its own branch in onBindViewHolder to get a badge.
 */
package com.pelravia.matkanumbersapp.Wallet.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelravia.matkanumbersapp.R
import com.pelravia.matkanumbersapp.Wallet.Model.WithdrawalListModel

class WithdrawalListAdapter (private val withdrawallist : List<WithdrawalListModel>) : RecyclerView.Adapter<WithdrawalListAdapter.ViewHolder>() {

    /**
     * The date view is found by the bid_date id from the layout, but it is filled from
     * withdraw_date and withdraw_time.
     */
    class ViewHolder (ItemView : View) : RecyclerView.ViewHolder(ItemView) {
        val id : TextView = itemView.findViewById(R.id.id)
        val status : TextView = itemView.findViewById(R.id.status)
        val point : TextView = itemView.findViewById(R.id.point)
        val date : TextView = itemView.findViewById(R.id.bid_date)
        val number : TextView = itemView.findViewById(R.id.number)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_wallet_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = withdrawallist[position]
        holder.id.text = "#"+data.withdrawal_id
        holder.number.text = data.payment_note
        // No space follows the minus here, unlike in the history rows, so an amount of 500 shows
        // as -500.
        holder.point.text = "-"+data.withdraw_amount
        holder.date.text = data.withdraw_date+" "+data.withdraw_time
        // Status values are matched exactly in lowercase. Only "approved", "pending" and
        // "rejected" set the badge text and colour; any other leaves it blank, as on a new row.
        if (data.withdraw_status.equals("approved")){
            // The colour is resolved through the number view's resources; every view in the row
            // shares the same context, so which view supplies them does not change the result.
            holder.status.setBackgroundColor(holder.number.resources.getColor(R.color.green))
            holder.status.text = "Approved"
        }else if (data.withdraw_status.equals("pending")){
            holder.status.setBackgroundColor(holder.number.resources.getColor(R.color.yellow))
            holder.status.text = "Pending"
        }else if (data.withdraw_status.equals("rejected")){
            holder.status.setBackgroundColor(holder.number.resources.getColor(R.color.red))
            holder.status.text = "Rejected"
        }else{
            holder.status.background = null
            holder.status.text = ""
        }

    }

    override fun getItemCount(): Int {
        return withdrawallist.size
    }






}
