/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled. The toolbar takes
 * its title from each finished page, and its navigation button acts as back. Links whose scheme is
 * neither http nor https are handed to other apps instead of being loaded.
 */
package com.xyz.universalaccelerator

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import butterknife.BindView
import butterknife.ButterKnife

import com.gh.universalaccelerator.R
import com.xyz.universalaccelerator.abs.BaseActivity

class WebViewActivity : BaseActivity() {

    @BindView(R.id.web_view) lateinit var mWebView: WebView
    @BindView(R.id.toolbar) lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Binding must follow setContentView so the lateinit views exist before they are used
        // below.
        ButterKnife.bind(this)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        val url = intent.getStringExtra("url")
        val webSettings = mWebView.settings
        //设置webVIew支持Js代码
        webSettings.javaScriptEnabled = true
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // This runs after every finished load, so the title follows in-page navigation.
                toolbar.title = view.title
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                try {
                    val uri = Uri.parse(url)
                    val scheme: String? = uri.scheme
                    // Non-http(s) links are handed to other apps
                    if (!"https".equals(scheme, true) && !"http".equals(scheme, true)) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = uri
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        view?.context?.startActivity(intent)
                        // Returning true stops the WebView from trying to load the link itself.
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        mWebView.loadUrl(url)
    }
}
