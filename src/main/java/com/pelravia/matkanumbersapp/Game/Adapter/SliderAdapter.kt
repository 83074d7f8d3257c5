/*
 * Feeds the image slider from a fixed banner list. Each bind starts a background download of its
 * banner and points the slide's tap at the banner's link.
 */
package com.pelravia.matkanumbersapp.Game.Adapter

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pelravia.matkanumbersapp.Game.Model.ImageSliderModel
import com.pelravia.matkanumbersapp.R
import com.smarteist.autoimageslider.SliderViewAdapter

import java.net.URL
import kotlin.concurrent.thread

/**
 * One slide per banner: the image loaded from its URL; a tap opens its redirect_link.
 */
class SliderAdapter(private val sliderimglist: List<ImageSliderModel>) : SliderViewAdapter<SliderAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val sliderimg: ImageView = itemView.findViewById(R.id.sliderimg)
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_slider, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = sliderimglist[position]
        // Image views may only change on the main thread, so the decoded bitmap is posted back
        // through this handler.
        val main = Handler(Looper.getMainLooper())
        // Starts a new thread on every bind, so a rebind begins another download instead of
        // reusing the first one.
        thread {
            val bitmap = try {
                URL(data.banner).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                // Any failure while opening or decoding gives null, and the slide keeps whatever
                // image it already showed.
                null
            }
            if (bitmap != null) main.post { holder.sliderimg.setImageBitmap(bitmap) }
        }
        holder.itemView.setOnClickListener {
            // ACTION_VIEW lets the system choose an app for the link, such as a browser for a web
            // address.
            it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.redirect_link)))
        }
    }

    override fun getCount(): Int {
        return sliderimglist.size
    }
}
