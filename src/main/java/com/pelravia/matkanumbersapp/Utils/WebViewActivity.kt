/*
 * Loads one address, passed in by the caller, into the layout's WebView.
 */
package com.pelravia.matkanumbersapp.Utils

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.pelravia.matkanumbersapp.R

/**
 * Shows the page whose address comes in the "chart_url" extra.
 */
class WebViewActivity : BaseActivity() {

    private lateinit var webview: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webview = findViewById(R.id.webview)
        // With a WebViewClient set, links followed on the page load in this WebView rather than in
        // another app.
        webview.webViewClient = WebViewClient()
        webview.loadUrl(intent.getStringExtra("chart_url") ?: "")
    }
}
