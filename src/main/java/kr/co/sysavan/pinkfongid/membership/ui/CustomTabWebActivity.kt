package kr.co.sysavan.pinkfongid.membership.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import kr.co.sysavan.kidslock.KidsLock

/**
 * Shows a web page (terms, notices, a banner's link) inside the app.
 */
class CustomTabWebActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_URL = "url"

        /**
         * Opens the page only after the parental gate is passed. Without an activity it does
         * nothing.
         */
        fun showKidsLockAndStart(url: String, activity: Activity?) {
            if (activity == null) return
            KidsLock(activity, {
                activity.startActivity(
                    Intent(activity, CustomTabWebActivity::class.java).putExtra(EXTRA_URL, url)
                )
            }).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this).apply {
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
        }
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: return)
    }
}
