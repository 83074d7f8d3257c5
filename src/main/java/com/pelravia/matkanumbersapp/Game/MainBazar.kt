/*
 * Market screen for one game, titled with the name of the tapped game.
 */
package com.pelravia.matkanumbersapp.Game

import android.os.Bundle

import com.pelravia.matkanumbersapp.Utils.TopBarActivity

/**
 * The market of the tapped game tile: its name comes in the "GameName" extra, the rest of the
 * game's values in SharedPrefUtils.
 */
class MainBazar : TopBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come after super.onCreate, which assigns textView and writes the label first.
        textView.text = intent.getStringExtra("GameName")
    }
}
