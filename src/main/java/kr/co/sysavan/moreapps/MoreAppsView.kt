/*
 * Hosts a web page that lists other apps inside a DWebView, with a close button, a progress bar
 * and a network-error panel whose retry reloads startUrl. The page calls JsApi through the bridge
 * to read host info, check whether apps are installed, launch an app or its store page, open URLs,
 * and close the view. Taps on those bridge actions share one time-lapse guard, and each waits for
 * the kids lock (when a delegate is set) until it has passed once. Attaching loads startUrl and
 * watches the process lifecycle, so that after a store page opens, the next resume rechecks the
 * app and tells the page through "refreshApp".
 */
package kr.co.sysavan.moreapps

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kr.co.sysavan.moreapps.databinding.MoreappsViewBinding
import kr.co.sysavan.sscore.SSMarket
import kr.co.sysavan.sscore.SSShared
import kr.co.sysavan.sscore.SSTimeLapseChecker
import kr.co.sysavan.sscore.ktx.canLaunch
import kr.co.sysavan.sscore.ktx.isMyUrlScheme
import kr.co.sysavan.sscore.ktx.launch
import kr.co.sysavan.sscore.ktx.packageInfo
import kr.co.sysavan.sscore.support.ui.hasLeftTopCutoutHole
import org.json.JSONObject
import wendu.dsbridge.clone.DWebView

/**
 * Each of the three constructors repeats the same setup. startUrl should be set before the view is
 * attached, because onAttachedToWindow loads it.
 */
class MoreAppsView : ConstraintLayout {

    /**
     * When a handler is set, closing is left to it and the view does not remove itself. The close
     * button passes a null nextAction.
     */
    fun interface OnCloseMoreAppsHandler {
        fun onCloseMoreApps(view: MoreAppsView, nextAction: MoreAppsNextActionData?)
    }
    /**
     * A null value makes finishMoreApps fall back to dismiss().
     */
    var onCloseMoreAppsHandler: OnCloseMoreAppsHandler? = null
        private set

    fun setOnCloseMoreAppsHandler(handler: OnCloseMoreAppsHandler?) { onCloseMoreAppsHandler = handler }

    /**
     * The implementation must call onSuccess for the pending action to run. onFail only returns
     * focus to this view, so the lock is asked for again on the next action.
     */
    interface ShowKidsLockDelegate {
        fun showKidsLockForMoreApps(moreAppsView: MoreAppsView, method: String, onSuccess: Runnable, onFail: Runnable)
    }

    /**
     * When null, showKidsLockIfFirst runs every action at once, with no lock.
     */
    var showKidsLockDelegate: ShowKidsLockDelegate? = null

    /**
     * One timestamp is shared by installOrLaunchApp, openUrl and closePage, so a tap on any of
     * them blocks all three until DOUBLE_CLICK_INTERVAL has elapsed.
     */
    private val clickTimeLapse = SSTimeLapseChecker()
    private val jsApi = JsApi()
    private val binding: MoreappsViewBinding
    /**
     * Set only after a store page was opened successfully. It is read and cleared by the next
     * process onResume.
     */
    private var checkAppInfoOnResume: JSONObject? = null
    private val activityOnResumeChecker = ActivityOnResumeChecker()
    private val ssmarket = SSMarket.myMarket
    /**
     * Cleared only by a successful kids lock, so a failed or cancelled lock keeps asking.
     */
    private var needKidsLock = true
    /**
     * Loaded on every attach and by the retry button.
     */
    var startUrl: String = ""

    constructor(context: Context) : super(context) {
        // Needed so the requestFocus calls after the kids lock can take focus in touch mode.
        isFocusableInTouchMode = true
        binding = MoreappsViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.close.setOnClickListener {
            finishMoreApps(null)
        }
        binding.networkErrorLayout.visibility = View.GONE
        binding.dwebview.also {
            it.setWebViewClient(object : WebViewClient() {
                // Returning false lets the WebView itself load every navigation, including links
                // to other hosts.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // The about:blank load started by onReceivedError also triggers this callback.
                    // Skipping it keeps the error panel visible.
                    if (url != "about:blank")
                        binding.networkErrorLayout.visibility = View.GONE
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Sub-resource failures are ignored. A null request is treated as a main-frame
                    // failure.
                    if (request?.isForMainFrame == false) return
                    // Replaces the WebView's own error page with a blank page behind the error
                    // panel.
                    binding.dwebview.loadUrl("about:blank")
                    binding.networkErrorLayout.visibility = View.VISIBLE
                }
            })
            // Registered with a null namespace, so the page calls the JsApi methods by their plain
            // names.
            it.addJavascriptObject(jsApi, null)
            it.setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // A finished load resets the bar to empty: 40 shows 40, but 100 shows 0.
                    binding.progressBar.progress = if (newProgress == 100) 0 else newProgress
                }
            })
        }
        binding.retry.setOnClickListener {
            // Reloads startUrl rather than the current page, because the current page is
            // about:blank after an error.
            binding.dwebview.loadUrl(startUrl)
        }
        // toolbarLayout에서 왼쪽 top에 cut out이 있으면 겹치지 않도록 패딩을 추가한다.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbarLayout) { v, windowInsets ->
            windowInsets.displayCutout?.also {
                // Only the left padding changes: it takes safeInsetLeft when the cutout is at the
                // top left. The else branch puts it back to 0, for example after the cutout moves
                // away on rotation.
                if (hasLeftTopCutoutHole(it, context)) {
                    v.setPadding(it.safeInsetLeft, v.paddingTop, v.paddingRight, v.paddingBottom)
                } else {
                    // To RESET padding
                    v.setPadding(0, v.paddingTop, v.paddingRight, v.paddingBottom)
                }
            }
            // Insets are returned unconsumed, so the toolbar's children still receive them.
            windowInsets
        }
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isFocusableInTouchMode = true
        binding = MoreappsViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.close.setOnClickListener {
            finishMoreApps(null)
        }
        binding.networkErrorLayout.visibility = View.GONE
        binding.dwebview.also {
            it.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    if (url != "about:blank")
                        binding.networkErrorLayout.visibility = View.GONE
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    if (request?.isForMainFrame == false) return
                    binding.dwebview.loadUrl("about:blank")
                    binding.networkErrorLayout.visibility = View.VISIBLE
                }
            })
            it.addJavascriptObject(jsApi, null)
            it.setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    binding.progressBar.progress = if (newProgress == 100) 0 else newProgress
                }
            })
        }
        binding.retry.setOnClickListener {
            binding.dwebview.loadUrl(startUrl)
        }
        // toolbarLayout에서 왼쪽 top에 cut out이 있으면 겹치지 않도록 패딩을 추가한다.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbarLayout) { v, windowInsets ->
            windowInsets.displayCutout?.also {
                if (hasLeftTopCutoutHole(it, context)) {
                    v.setPadding(it.safeInsetLeft, v.paddingTop, v.paddingRight, v.paddingBottom)
                } else {
                    // To RESET padding
                    v.setPadding(0, v.paddingTop, v.paddingRight, v.paddingBottom)
                }
            }
            windowInsets
        }
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        isFocusableInTouchMode = true
        binding = MoreappsViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.close.setOnClickListener {
            finishMoreApps(null)
        }
        binding.networkErrorLayout.visibility = View.GONE
        binding.dwebview.also {
            it.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    if (url != "about:blank")
                        binding.networkErrorLayout.visibility = View.GONE
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    if (request?.isForMainFrame == false) return
                    binding.dwebview.loadUrl("about:blank")
                    binding.networkErrorLayout.visibility = View.VISIBLE
                }
            })
            it.addJavascriptObject(jsApi, null)
            it.setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    binding.progressBar.progress = if (newProgress == 100) 0 else newProgress
                }
            })
        }
        binding.retry.setOnClickListener {
            binding.dwebview.loadUrl(startUrl)
        }
        // toolbarLayout에서 왼쪽 top에 cut out이 있으면 겹치지 않도록 패딩을 추가한다.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbarLayout) { v, windowInsets ->
            windowInsets.displayCutout?.also {
                if (hasLeftTopCutoutHole(it, context)) {
                    v.setPadding(it.safeInsetLeft, v.paddingTop, v.paddingRight, v.paddingBottom)
                } else {
                    // To RESET padding
                    v.setPadding(0, v.paddingTop, v.paddingRight, v.paddingBottom)
                }
            }
            windowInsets
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        MoreApps.logger.debug("onAttachedToWindow")
        // Observes the whole process rather than one activity, so onResume fires when the app
        // returns from the store. The observer is removed again on detach.
        ProcessLifecycleOwner.get().lifecycle.addObserver(activityOnResumeChecker)
        // Each attach reloads the page from startUrl, so a view that is re-attached starts over.
        binding.dwebview.loadUrl(startUrl)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MoreApps.logger.debug("onDetachedFromWindow")
        ProcessLifecycleOwner.get().lifecycle.removeObserver(activityOnResumeChecker)
    }

    /**
     * Does nothing when the view has no parent, or when the parent is not a ViewGroup.
     */
    fun dismiss() {
        parent?.let {
            (it as? ViewGroup)?.removeView(this)
        }
    }

    fun finishMoreApps(nextAction: MoreAppsNextActionData?) {
        // JavascriptInterface methods are called off the UI thread. Posting moves the close, and
        // any view removal, onto the UI thread.
        post {
            // The handler returns Unit, which is not null, so dismiss() runs only when no handler
            // is set.
            onCloseMoreAppsHandler?.onCloseMoreApps(this, nextAction) ?: run { dismiss() }
        }
    }

    /**
     * Posted to the UI thread so that the delegate can show its UI. For example, the first tap
     * with a delegate shows the lock; after onSuccess, later taps run completeBlock directly.
     */
    fun showKidsLockIfFirst(methodName: String, completeBlock: Runnable) {
        post {
            showKidsLockDelegate?.let {
                if (needKidsLock) {
                    it.showKidsLockForMoreApps(this, methodName, {
                        needKidsLock = false
                        requestFocus()
                        completeBlock.run()
                    }, {
                        requestFocus()
                    })
                    // Leaves without running completeBlock, which now runs only from the onSuccess
                    // callback.
                    return@post
                }
            }
            // Reached when no delegate is set or the lock has already passed.
            completeBlock.run()
        }
    }

    inner class JsApi {
        /**
         * Prefers the market-specific key over the plain one. For key "store_id" it returns
         * "<market>_store_id" if present, else "store_id", else an empty string.
         */
        private fun getValueFromAppInfo(appInfo: JSONObject, key: String): String {
            return appInfo.optString(key).let { fallback ->
                appInfo.optString("${ssmarket.value}_${key}", fallback)
            }
        }

        // Appends "://" (or "://api" when tryAddHost) to a bare url scheme.
        fun JSONObject.getUrlSchemeFromAppInfo(tryAddHost: Boolean): String {
            var scheme = getValueFromAppInfo(this, "url_scheme")
            if (scheme.isBlank()) {
                return ""
            }
            if (!scheme.contains("://")) {
                scheme += if (tryAddHost) "://api" else "://"
            } else if (scheme.endsWith("://") && tryAddHost) {
                scheme += "api"
            }
            return scheme
        }

        @JavascriptInterface
        fun getHostSystemInfo(msg: Any?): JSONObject {
            // Reads versionName from the application context's package info.
            val appVersion: String = SSShared.appctx.packageInfo.versionName
            return JSONObject().apply {
                put("market", ssmarket.value)
                put("os", "android")
                put("os_version", Build.VERSION.RELEASE.toString())
                put("model", Build.MODEL)
                put("app_bundle_or_pkg", context.packageName)
                put("app_version", appVersion)
            }
        }

        // IN PROGRESS : 고려해야할 상황이 있다. 일반적으로 URL Scheme에는 ://가 포함되어 있지만, 예외 케이스가 있다. 일단 무시하자!
        @JavascriptInterface
        fun checkAppInstalled(appInfo: Any): Boolean {
            // A non-JSONObject argument, or any exception, gives false. Both scheme forms are
            // tried; the sequence is lazy, so any() stops at the first launchable one.
            return runCatching {
                val appInfo = appInfo as JSONObject
                sequenceOf(false, true)
                    .map { tryAddHost ->
                        val scheme =
                            appInfo.getUrlSchemeFromAppInfo(tryAddHost = tryAddHost)
                        val uri = Uri.parse(scheme)
                        uri.canLaunch()
                    }
                    .filter { it }
                    .any()
            }.getOrDefault(false)
        }

        @JavascriptInterface
        fun installOrLaunchApp(appInfo: Any) {
            // The timer is reset before the lock is shown, so a second tap while the lock is up is
            // also ignored.
            if (!clickTimeLapse.isElapsed(DOUBLE_CLICK_INTERVAL)) {
                return
            }
            clickTimeLapse.resetByNow()
            showKidsLockIfFirst("installOrLaunchApp") {
                (appInfo as? JSONObject ?: return@showKidsLockIfFirst).let { appInfo ->
                    // 1. 런치 가능한 케이스면 일단 런치부터.
                    val launchableUri = sequenceOf(false, true)
                        .map { tryAddHost ->
                            appInfo.getUrlSchemeFromAppInfo(tryAddHost = tryAddHost)
                        }
                        .filter { it.isNotBlank() }
                        .map { scheme -> Uri.parse(scheme) }
                        .filter {
                            it.canLaunch()
                        }
                        .firstOrNull()
                    // If the launchable scheme belongs to this app, nothing happens, and the store
                    // page is not shown either.
                    if (launchableUri?.isMyUrlScheme() == true) {
                        return@showKidsLockIfFirst
                    }
                    // If the launch fails, control falls through to the store page.
                    if (launchableUri?.launch() == true) {
                        return@showKidsLockIfFirst
                    }

                    // 2. 앱 페이지 보여줘야하는 케이스.
                    val store_id = getValueFromAppInfo(appInfo, "store_id")
                    // With no store_id and no launchable scheme, the tap does nothing.
                    if (store_id.isNotBlank()) {
                        val utmParams = SSMarket.UTMParams().also {
                            it.utmSource = SSMarket.UTMParams.utmSourceFromPackageName
                            it.utmMedium = "moreapps"
                        }
                        // appInfo is remembered only when the market opened, so the next resume
                        // can check whether the app was installed.
                        checkAppInfoOnResume =
                            if (SSMarket.launchMarketAndOpenAppPage(
                                    ssmarket,
                                    store_id,
                                    true,
                                    utmParams
                                )
                            ) appInfo else null
                    }
                }
            }
        }

        @JavascriptInterface
        fun openUrl(targetUrl: Any?) {
            // The timer is reset right after the lock is posted, so it does not wait for the lock
            // result.
            if (clickTimeLapse.isElapsed(DOUBLE_CLICK_INTERVAL)) {
                showKidsLockIfFirst("openUrl") {
                    val url = targetUrl as String
                    val uri = Uri.parse(url)
                    uri.launch()
                }
                clickTimeLapse.resetByNow()
            }
        }

        @JavascriptInterface
        fun closePage(nextAction: Any?): Boolean {
            var ret = false
            // Returns false when the tap falls inside the interval, so the page can tell the close
            // was ignored.
            if (clickTimeLapse.isElapsed(DOUBLE_CLICK_INTERVAL)) {
                MoreApps.logger.debug("closePage $nextAction")
                ret = true
                val b = when (nextAction) {
                    is JSONObject -> Bundle().apply {
                        // Every value is read with getString, so numbers and booleans reach the
                        // Bundle as strings.
                        nextAction.keys().forEach { key ->
                            putString(key, nextAction.getString(key))
                        }
                    }
                    is String -> Bundle().apply {
                        // A bare string becomes the "action" entry.
                        putString("action", nextAction)
                    }
                    else -> null
                }
                // A null argument, or any other type, closes the view with a null nextAction.
                finishMoreApps(b?.let { MoreAppsNextActionData(it) })
                clickTimeLapse.resetByNow()
            }
            return ret
        }
    }

    inner class ActivityOnResumeChecker : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            // Checked once per store visit: the pending info is cleared whether or not the app is
            // now installed. "refreshApp" receives the same appInfo only when the app can now be
            // launched.
            if (checkAppInfoOnResume != null) {
                if (jsApi.checkAppInstalled(checkAppInfoOnResume!!)) {
                    binding.dwebview.callHandler("refreshApp", arrayOf<Any>(checkAppInfoOnResume!!))
                }
                checkAppInfoOnResume = null
            }
        }
    }

    companion object {
        /**
         * The time-lapse guard used by every JsApi action that acts on a tap.
         */
        private const val DOUBLE_CLICK_INTERVAL = 2.0f
    }
}
