/*
 * Sets its own layout in onCreate, so subclasses get the bar without any setup of their own.
 */
package com.pelravia.matkanumbersapp.Utils

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.pelravia.matkanumbersapp.R

/**
 * A screen that shows the app's top bar: its title (the activity's label unless the screen sets
 * one) and a back button that finishes it.
 */
open class TopBarActivity : BaseActivity() {

    /**
     * Public and assigned in onCreate, so subclasses may write it only after super.onCreate.
     */
    lateinit var textView: TextView
    private lateinit var backbtn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_bar)
        textView = findViewById(R.id.textView)
        backbtn = findViewById(R.id.backbtn)
        textView.text = title
        // Back simply finishes, returning to whichever screen started this one.
        backbtn.setOnClickListener { finish() }
    }
}
