/*
 * Drives the MoreApps web page under Robolectric, both as an overlay view added to the Activity
 * from AndroidHost.start and as MoreAppsActivity. The tests call its JavaScript bridge methods
 * through DWebView.call. An app counts as installed once install registers it with the shadow
 * package manager. nextStartedActivity reveals what the page launched. Each test starts from a new
 * host and a set-up activity made in start. js idles the main looper after every call, so posted
 * work has run before any assertion.
 */
package kr.co.sysavan.moreapps

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unityexample.AndroidHost
import wendu.dsbridge.clone.DWebView
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MoreAppsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The main looper's shadow; idle and idleFor run posted and delayed work on demand.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private lateinit var unity: Activity
    private lateinit var page: ActivityController<MoreAppsActivity>
    /**
     * A getter, so it always looks up the web view of the current page.
     */
    private val web get() = page.get().findViewById<DWebView>(R.id.dwebview)

    @Before
    fun start() {
        unity = AndroidHost.start()
        page = Robolectric.buildActivity(MoreAppsActivity::class.java).setup()
    }

    /**
     * The bridge answers with a JSON object whose data field holds the result. opt returns null
     * when that field is absent. The looper is idled after each call.
     */
    private fun js(method: String, arg: String? = null) = JSONObject(web.call(method, arg)).also { looper.idle() }.opt("data")

    /**
     * Adds an activity in pkg with a default VIEW filter for the scheme, and for the host when one
     * is given, so a matching Intent resolves to it.
     */
    private fun install(pkg: String, scheme: String, host: String? = null) = ComponentName(pkg, "Main").let {
        shadowOf(app.packageManager).addActivityIfNotPresent(it)
        shadowOf(app.packageManager).addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme); host?.let { h -> addDataAuthority(h, null) }
        })
    }

    /**
     * Pops the next Intent started from the application, or null if none was started. Two calls in
     * a row therefore check for exactly one launch.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.data?.toString()

    @Test
    fun showMoreAppsViewLoadsTaggedUrlAndBackOrCloseDismisses() {
        val closed = mutableListOf<MoreAppsNextActionData?>()
        val content = unity.findViewById<ViewGroup>(android.R.id.content)
        for (close in listOf<(MoreAppsView) -> Unit>(
            { unity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); looper.idle(); assertEquals(0, closed.size)
              unity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) },
            { it.findViewById<View>(R.id.close).performClick() })) {
            // The handler records the action that each close reports. Both ways of closing here
            // report null.
            val view = MoreApps.showMoreAppsView(unity, onCloseMoreAppsHandler = { _, action -> closed += action })
            looper.idle()
            // The overlay is added as the last child of the host's content frame.
            assertEquals(view, content.getChildAt(content.childCount - 1))
            // The overlay adds a query to the production URL: the package name as utm_source and
            // app_google as utm_medium.
            assertEquals("${MoreApps.MOREAPPS_URL_PRODUCTION}?utm_source=${app.packageName}&utm_medium=app_google",
                shadowOf(view.findViewById<DWebView>(R.id.dwebview)).lastLoadedUrl)
            close(view)
            looper.idle()
            assertNull(view.parent)
            // Exactly one null action is recorded per close. The list is cleared for the next
            // round.
            assertEquals(listOf(null), closed.toList().also { closed.clear() })
            // Closing the overlay leaves the host Activity running.
            assertFalse(unity.isFinishing)
        }
    }

    @Test
    fun suspendFormReturnsTheChosenActionOrNull() {
        val content = unity.findViewById<ViewGroup>(android.R.id.content)
        for ((close, expected) in listOf<Pair<(MoreAppsView) -> Any, String?>>(
            { v: MoreAppsView -> v.findViewById<DWebView>(R.id.dwebview).call("closePage", "\"home\"") } to "home",
            { v: MoreAppsView -> v.findViewById<View>(R.id.close).performClick() } to null)) {
            // The Unconfined dispatcher runs the suspend call on this thread up to its first
            // suspension, so the view exists once the looper has idled.
            val result = CoroutineScope(Dispatchers.Unconfined).async { MoreApps.showMoreAppsView(unity, showKidsLockDelegate = null) }
            looper.idle()
            close(content.getChildAt(content.childCount - 1) as MoreAppsView)
            looper.idle()
            // Completion is checked before await, so runBlocking only reads a result that is
            // already there and cannot hang.
            assertTrue(result.isCompleted)
            assertEquals(expected, runBlocking { result.await() }?.keyvalues?.getString("action"))
        }
    }

    @Test
    fun activityShowsProductionPageAndFinishesWithTheAction() {
        // The activity loads the bare production URL, without the query that the overlay adds.
        assertEquals(MoreApps.MOREAPPS_URL_PRODUCTION, shadowOf(web).lastLoadedUrl)
        // closePage answers true to the page. The object's fields come back as strings in the
        // nextAction bundle.
        assertEquals(true, js("closePage", """{"action":"open","id":"7"}"""))
        val result = shadowOf(page.get()).resultIntent.getBundleExtra("nextAction")!!
        assertEquals(listOf("open", "7"), listOf(result.getString("action"), result.getString("id")))
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).resultCode)
        assertTrue(page.get().isFinishing)

        // A second activity, closed with its button, finishes with RESULT_CANCELED and no data.
        val other = Robolectric.buildActivity(MoreAppsActivity::class.java).setup().get()
        other.findViewById<View>(R.id.close).performClick()
        looper.idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
        assertTrue(other.isFinishing)
    }

    @Test
    fun hostSystemInfo() {
        // associateWith over all keys makes any extra or missing key fail against the six expected
        // ones.
        val info = js("getHostSystemInfo") as JSONObject
        assertEquals(mapOf("market" to "google", "os" to "android", "os_version" to Build.VERSION.RELEASE, "model" to Build.MODEL,
            "app_bundle_or_pkg" to app.packageName, "app_version" to app.packageManager.getPackageInfo(app.packageName, 0).versionName),
            info.keys().asSequence().associateWith { info.get(it) })
    }

    @Test
    fun checkAppInstalledTriesSchemeWithAndWithoutApiHostAndMarketVariant() {
        install("a.plain", "plain")
        install("a.hosted", "hosted", "api")
        // A scheme matches an app with or without the api host, and a trailing :// is accepted.
        // When google_url_scheme is present it is checked instead of url_scheme. An empty scheme
        // or a bare string argument gives false.
        val cases = mapOf("""{"url_scheme":"plain"}""" to true, """{"url_scheme":"hosted"}""" to true,
            """{"url_scheme":"hosted://"}""" to true, """{"url_scheme":"none","google_url_scheme":"plain"}""" to true,
            """{"url_scheme":"plain","google_url_scheme":"none"}""" to false, """{"url_scheme":""}""" to false, "\"plain\"" to false)
        // mapValues runs every case through the bridge, so one failure shows all mismatches
        // together.
        assertEquals(cases, cases.mapValues { js("checkAppInstalled", it.key) })
    }

    @Test
    fun installOrLaunchAppAsksKidsLockOnceThenLaunchesOrOpensStoreAndRefreshesOnResume() {
        val asked = mutableListOf<String>()
        var pass = false
        (page.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as MoreAppsView).showKidsLockDelegate = object : MoreAppsView.ShowKidsLockDelegate {
            override fun showKidsLockForMoreApps(moreAppsView: MoreAppsView, method: String, onSuccess: Runnable, onFail: Runnable) {
                asked += method
                (if (pass) onSuccess else onFail).run()
            }
        }
        install("a.plain", "plain")
        install("store", "market")
        val game = """{"url_scheme":"plain","store_id":"a.plain"}"""
        val wait = { looper.idleFor(Duration.ofSeconds(2)) }
        // The kids lock fails, so nothing is launched.
        js("installOrLaunchApp", game)
        assertNull(started())
        // Two seconds of looper time pass before the next call is made.
        wait(); pass = true
        js("installOrLaunchApp", game)
        js("installOrLaunchApp", game)
        // With the lock passed, the installed app is launched through its scheme.
        assertEquals("plain://", started())
        // The repeat made without waiting launched nothing and did not ask again.
        assertNull(started())
        wait()
        val other = """{"url_scheme":"other","store_id":"b.other"}"""
        // An app that is not installed opens its store page. The package name and the moreapps
        // medium are URL-encoded into the referrer.
        val store = "market://details?id=b.other&referrer=utm_source%3D${app.packageName}%26utm_medium%3Dmoreapps"
        // Pauses and then resumes the process lifecycle, as when the user comes back from the
        // store.
        val resume = { (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).run { handleLifecycleEvent(Lifecycle.Event.ON_PAUSE); handleLifecycleEvent(Lifecycle.Event.ON_RESUME) } }
        js("installOrLaunchApp", other)
        assertEquals(store, started())
        resume()
        // The app is still not installed on return, so no JavaScript is run.
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        wait()
        js("installOrLaunchApp", other)
        assertEquals(store, started())
        // Only the first two calls asked. After one passed lock, later calls go straight through.
        assertEquals(listOf("installOrLaunchApp", "installOrLaunchApp"), asked)
        install("b.other", "other")
        resume()
        // Once the app is installed, resuming calls window.refreshApp with the game's JSON. The &&
        // guard keeps a page without that function from throwing.
        assertEquals("window.refreshApp&&window.refreshApp(${JSONObject(other)})", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun openUrlLaunchesIt() {
        install("browser", "https")
        // The argument is a JSON string, so it carries quotes.
        js("openUrl", "\"https://example.com/x\"")
        assertEquals("https://example.com/x", started())
    }

    @Test
    fun mainFrameErrorShowsErrorLayoutAndRetryReloads() {
        // A dynamic proxy makes the request: getUrl returns the production URL and every other
        // method, isForMainFrame included, returns mainFrame.
        val request = { mainFrame: Boolean -> Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "getUrl") Uri.parse(MoreApps.MOREAPPS_URL_PRODUCTION) else mainFrame } as WebResourceRequest }
        val error = page.get().findViewById<View>(R.id.network_error_layout)
        // A sub-resource error with no error object leaves the page as it was.
        shadowOf(web).webViewClient.onReceivedError(web, request(false), null)
        assertEquals(View.GONE, error.visibility)
        assertEquals(MoreApps.MOREAPPS_URL_PRODUCTION, shadowOf(web).lastLoadedUrl)
        val offline = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        // A main-frame error shows the error layout and blanks the web view with about:blank.
        shadowOf(web).webViewClient.onReceivedError(web, request(true), offline)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
        // Retry loads the production URL again.
        page.get().findViewById<View>(R.id.retry).performClick()
        assertEquals(MoreApps.MOREAPPS_URL_PRODUCTION, shadowOf(web).lastLoadedUrl)
    }
}
