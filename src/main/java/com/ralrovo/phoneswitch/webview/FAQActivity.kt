/*
 * Shows a FAQ web page in a WebView and sets a stored flag when the user leaves through the
 * send-data text. onCreate sets up the toolbar, reads the URL from the launching intent,
 * configures the WebView and gives it a FaqWebViewClient that hides the progress bar when loading
 * ends or fails. The up arrow only closes the screen. onClick dereferences preferences with !!, so
 * it relies on onCreate having assigned it first.
 */
package com.ralrovo.phoneswitch.webview

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView


import com.google.android.material.appbar.MaterialToolbar
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.BaseActivity
import com.ralrovo.phoneswitch.util.PreferenceHelper

class FAQActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned once in onCreate and read only by onClick.
     */
    var preferences: PreferenceHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.faq_layout)

        val myToolBar = findViewById<MaterialToolbar>(R.id.mToolbar)
        setSupportActionBar(myToolBar)
        if (supportActionBar != null) {
            myToolBar.setTitleTextColor(
                this@FAQActivity.getResources().getColor(R.color.white_inapp)
            )
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        preferences = PreferenceHelper(this@FAQActivity)

        // The launching intent must carry this extra, because the !! below throws when it is null.
        val faqUrl = intent.getStringExtra("FAQ_LINK_KEY")
        val webView = findViewById<WebView>(R.id.faq_webView)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().builtInZoomControls = true
        webView.getSettings().domStorageEnabled = true
        webView.getSettings().displayZoomControls = false

        // The client is attached before loadUrl so the first page's finish or error callback
        // reaches it and hides the progress bar.
        webView.webViewClient = FaqWebViewClient(this@FAQActivity, progressBar);
        webView.loadUrl(faqUrl!!)

        findViewById<TextView>(R.id.txt_send_data).setOnClickListener(this)

    }

    /**
     * The activity argument is not kept; only the progress bar is stored for the callbacks.
     */
    class FaqWebViewClient(activity: Activity, val progressBar: ProgressBar) :
        WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            println("NavWebViewClient.onPageFinished finishhh")
            progressBar.visibility = View.GONE
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?,
        ) {
            // WebView can report errors for sub-resources as well as the main page, so the bar may
            // be hidden before the page finishes.
            progressBar.visibility = View.GONE
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpAuthRequest(
            view: WebView,
            handler: HttpAuthHandler,
            host: String,
            realm: String,
        ) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        // Returning true marks up navigation as handled once finish has been requested.
        return true
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.txt_send_data -> {
                // Remember that the FAQ query button was pressed, then close
                val editor = preferences!!.editor
                editor.putBoolean("FaqQuaryButtonClick", true)
                // The flag is committed before finish so it is written before the screen closes.
                editor.commit()
                finish()
            }

        }
    }
}
