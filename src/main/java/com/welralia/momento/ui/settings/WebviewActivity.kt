package com.welralia.momento.ui.settings

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.webkit.WebView
import com.welralia.momento.R

/**
 * Shows a web page: EXTRA_TITLE in the toolbar and EXTRA_URL in a WebView.
 */
class WebviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = intent.getCharSequenceExtra("EXTRA_TITLE")
        findViewById<WebView>(R.id.webview).loadUrl(intent.getStringExtra("EXTRA_URL"))
    }
}
