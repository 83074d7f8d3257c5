/*
 * Gives subclasses two one-call helpers that each pick a bar colour and share one builder.
 */
package com.pelravia.matkanumbersapp.Utils

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.pelravia.matkanumbersapp.R

/**
 * Base of every screen: a message bar in red for failures and in green for successes.
 */
open class BaseActivity : AppCompatActivity() {

    fun showSnackBarRed(message: String) = showSnackBar(message, R.color.red)

    fun showSnackBarGreen(message: String) = showSnackBar(message, R.color.green)

    /**
     * color is a colour resource id, turned into an actual colour value by getColor.
     */
    private fun showSnackBar(message: String, color: Int) {
        // The platform content frame exists in every activity, so the bar works whatever layout a
        // subclass set.
        val root: View = findViewById(android.R.id.content)
        Snackbar.make(root, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(getColor(color))
            .setTextColor(getColor(R.color.white))
            .show()
    }
}
