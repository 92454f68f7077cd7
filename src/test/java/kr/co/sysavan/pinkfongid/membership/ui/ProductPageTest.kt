/*
 * Drives the membership product page end to end under Robolectric. Each test boots a host activity
 * through AndroidHost, initializes MembershipManager with a chosen server and market, opens the
 * membership activity and settles the main looper before reading views. Product rows are read by
 * creating and binding a fresh view holder for every adapter position. Purchases are simulated by
 * signing a JSON receipt with a new RSA key, installing its public half in Security, and recording
 * it with GooglePlayBilling. The server address lives in a system property: closeServer points it
 * at a port where nothing listens to force network failures, and live keeps the working address so
 * a test can restore it.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.app.Dialog
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import billing.GooglePlayBilling
import com.google.gson.JsonParser
import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.NavigationHeader
import kr.co.sysavan.pinkfongid.membership.ui.dialog.DialogDetailImages
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductViewModelImpl
import kr.co.sysavan.pinkfongid.membership.ui.view.handleHeaderClick
import kr.co.sysavan.pinkfongid.membership_google.Security
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unityexample.AndroidHost
import java.net.InetAddress
import java.net.ServerSocket
import java.security.KeyPairGenerator
import java.security.Signature
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ProductPageTest {
    /**
     * The two server configurations the tests switch between; open uses interactive unless told
     * otherwise, and several tests loop over both.
     */
    private val interactive = Config.Server.Interactive(true, 10000, 1)
    private val ptv = Config.Server.Pinkfongtv(true, 10000, 1)
    /**
     * A getter, not a stored value, so after every open or navigation it resolves to whichever
     * activity AndroidHost reports on top; the cast fails if that activity is not a
     * FragmentActivity.
     */
    private val page get() = AndroidHost.top as FragmentActivity
    /**
     * Filled by open from the SERVER property so a test that redirects it with closeServer can put
     * the working address back.
     */
    private lateinit var live: String

    /**
     * The order matters. The host is started and billing reset before MembershipManager.init, and
     * the session is logged out so each test starts signed out. live is read before before() runs,
     * so a before that calls closeServer cannot overwrite the saved address. before runs ahead of
     * startMembershipActivity so a sign-in or a dead server is in place for the page's first load,
     * and settle lets that load finish.
     */
    private fun open(server: Config.Server = interactive, market: Config.Market = Config.Market.Google, before: () -> Unit = {}) {
        val unity = AndroidHost.start()
        live = System.getProperty(SERVER)
        GooglePlayBilling.reset()
        MembershipManager.init(unity, Config.newBuilder().setServer(server).setMarket(market).build())
        MembershipManager.getPinkfongId().logoutAsync(true) {}
        before()
        MembershipManager.startMembershipActivity(unity, BaseProductActivity.REQUEST_MEMBERSHIP)
        AndroidHost.settle()
    }

    /**
     * Binds an ephemeral loopback port and stores its URL, then use closes the socket, so later
     * requests go to a port nothing listens on and fail to connect.
     */
    private fun closeServer() = System.setProperty(SERVER, ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { "http://127.0.0.1:${it.localPort}/" })

    /**
     * Used as open's before hook so the session is signed in before the page starts.
     */
    private fun signIn() = MembershipManager.getPinkfongId().loginAsync(null) {}

    /**
     * Each call makes a new 1024-bit key pair and replaces Security's public key with it, so the
     * SHA1withRSA signature made below verifies over exactly the JSON bytes that are recorded.
     */
    private fun pay(sku: String) {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        Security.BASE_64_ENCODED_PUBLIC_KEY = Base64.getEncoder().encodeToString(keys.public.encoded)
        // The purchase token is derived from the sku, so paying for the same sku twice yields the
        // same token.
        val json = """{"productId":"$sku","purchaseToken":"token-$sku"}"""
        val signature = Signature.getInstance("SHA1withRSA").run { initSign(keys.private); update(json.toByteArray()); sign() }
        GooglePlayBilling.recordPaidPurchase(json, Base64.getEncoder().encodeToString(signature))
    }

    /**
     * Builds one holder per adapter position with createViewHolder and bindViewHolder instead of
     * reading the RecyclerView's children, so rows that would be off screen are included. The list
     * is rebuilt on every call and reflects the adapter's current data; the !! fails the test if
     * no adapter is set yet.
     */
    private fun holders(): List<RecyclerView.ViewHolder> {
        val list = page.findViewById<RecyclerView>(R.id.product_list)
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) } }
    }

    /**
     * Holder classes are how loading, failed and loaded rows are told apart.
     */
    private fun kinds() = holders().map { it::class }
    /**
     * mapNotNull skips holders without a title view, such as the loading and failed placeholders.
     */
    private fun titles() = holders().mapNotNull { it.itemView.findViewById<TextView>(R.id.title)?.text?.toString() }
    /**
     * first throws when no bound row has exactly this title.
     */
    private fun row(title: String) = holders().map { it.itemView }.first { it.findViewById<TextView>(R.id.title)?.text == title }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The tests read child 0 as the struck-through original price and child 1 as the discount
     * rate.
     */
    private fun View.original(child: Int) = findViewById<ViewGroup>(R.id.original_price_area).getChildAt(child) as TextView

    /**
     * The row is a detached holder built by holders, so the click reaches the page only through
     * listeners the adapter set while binding.
     */
    private fun tap(title: String) {
        row(title).findViewById<View>(R.id.purchase_able_touch_area).performClick()
        AndroidHost.settle()
    }

    private fun click(id: Int) {
        page.findViewById<View>(id).performClick()
        AndroidHost.settle()
    }

    /**
     * android.R.id.message is the text view AlertDialog uses for its message.
     */
    private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * button1 is the AlertDialog positive button.
     */
    private fun Dialog.press() {
        findViewById<View>(android.R.id.button1).performClick()
        AndroidHost.settle()
    }

    /**
     * True only when the most recent AlertDialog exists and is still showing, so an earlier dialog
     * that was dismissed counts as not shown.
     */
    private fun kidsLockShown() = ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true

    /**
     * Solves the multiplication prompt in the latest alert dialog. For example, "3 × 7" gives 21,
     * which is typed into the dialog's EditText; with pass false it types "0" instead. The
     * positive button is then pressed. The regex takes one digit on each side of "×", and the !!
     * fails the test when the message has no such pair.
     */
    private fun kidsLock(pass: Boolean = true) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val (a, b) = Regex("(\\d) × (\\d)").find(dialog.message())!!.destructured
        (shadowOf(dialog).view as EditText).setText(if (pass) "${a.toInt() * b.toInt()}" else "0")
        dialog.press()
    }

    @Test
    fun pageShowsLoadingRowsThenProductsWithPricesAndNotices() {
        open()
        // refreshPage runs after the first load has settled; until the next settle the adapter
        // holds three loading placeholders.
        ViewModelProvider(page)[ProductViewModelImpl::class.java].refreshPage()
        assertEquals(List(3) { ProductListAdapter.LoadingProductViewHolder::class }, kinds())
        AndroidHost.settle()
        row("All Songs").run {
            assertEquals("$2.99", text(R.id.sale_price_text))
            assertEquals("$4.99", original(0).text)
            assertTrue(original(0).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
            // 40% matches (4.99 - 2.99) / 4.99 ≈ 40.1%, dropped to a whole percent.
            assertEquals("40%", original(1).text)
            assertTrue(shown(R.id.badge_img))
            assertFalse(shown(R.id.stamp) || shown(R.id.price_per_month))
        }
        row("Total Membership 1 Month").run {
            assertEquals("$7.99 / 1 month", text(R.id.sale_price_text))
            assertFalse(shown(R.id.price_per_month) || shown(R.id.original_price_area))
        }
        row("Total Membership 1 Year").run {
            assertEquals("$59.99 / 1 year", text(R.id.sale_price_text))
            // $95.88 is 12 × $7.99, and 37% is (95.88 - 59.99) / 95.88 ≈ 37.4%. The per-month text
            // is 59.99 / 12 ≈ 4.999, shown as "$5".
            assertEquals("$95.88 37%", original(0).text.toString() + " " + original(1).text)
            assertEquals("$5/1 month", text(R.id.price_per_month))
        }
        row("All Stories").run {
            assertEquals("Coming soon", text(R.id.sale_price_text))
            assertFalse(shown(R.id.badge_img))
        }
        // The expected notices are each notice's title followed by its description, in JSON order,
        // read from the same resource the server serves. notices_area must hold exactly those
        // TextViews.
        val json = javaClass.getResourceAsStream("/membership_interactive.json")!!.reader().use { JsonParser.parseReader(it) }
        val notices = json.asJsonObject["notices"].asJsonArray.flatMap { listOf(it.asJsonObject["title"].asString, it.asJsonObject["description"].asString) }
        assertEquals(notices, page.findViewById<ViewGroup>(R.id.notices_area).children.filterIsInstance<TextView>().map { it.text.toString() }.toList())
    }

    @Test
    fun pricesComeFromTheStoreOfThePinkfongtvPageAndOfAmazon() {
        // On the ptv page, $59.88 is 12 × $4.99 and 33% is (59.88 - 39.99) / 59.88 ≈ 33.2%. No
        // per-month price is shown there.
        open(ptv)
        row("TV Membership 1 Year").run {
            assertEquals("$39.99 / 1 year", text(R.id.sale_price_text))
            assertEquals("$59.88 33%", original(0).text.toString() + " " + original(1).text)
            assertFalse(shown(R.id.price_per_month))
        }
        assertEquals("$4.99 / 1 month", row("TV Membership 1 Month").text(R.id.sale_price_text))
        // With the Amazon market, All Songs shows its full price. The yearly row keeps its
        // per-month text but shows no original price area.
        open(market = Config.Market.Amazon(true))
        assertEquals("$4.99", row("All Songs").text(R.id.sale_price_text))
        assertEquals("$7.99 / 1 month", row("Total Membership 1 Month").text(R.id.sale_price_text))
        row("Total Membership 1 Year").run {
            assertEquals("$59.99 / 1 year", text(R.id.sale_price_text))
            assertEquals("$5/1 month", text(R.id.price_per_month))
            assertFalse(shown(R.id.original_price_area))
        }
    }

    @Test
    fun failedLoadShowsFailedRowsAndAnErrorDialogWhoseRetryRestores() {
        // closeServer runs as the before hook, so the very first load fails and leaves three
        // failed placeholders plus an error dialog.
        open { closeServer() }
        assertEquals(List(3) { ProductListAdapter.FailedProductViewHolder::class }, kinds())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(page.getString(R.string.membership_network_error), dialog.message())
        // The working address is restored before retry is pressed, so the retry succeeds and
        // replaces the three placeholders with four loaded rows.
        System.setProperty(SERVER, live)
        dialog.press()
        assertEquals(List(4) { ProductListAdapter.ProductViewHolder::class }, kinds())
    }

    @Test
    fun aBuyableProductAsksKidsLockThenTheStore() {
        open()
        // Nothing is paid yet: after the kids lock the purchase ends with no toast, no new dialog
        // and no stamp.
        tap("All Songs")
        kidsLock()
        assertEquals(0, ShadowToast.shownToastCount())
        // The latest dialog of any kind is still the kids lock alert, so the purchase step opened
        // no other dialog.
        assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog())
        assertFalse(row("All Songs").shown(R.id.stamp))
        // Once a paid purchase for the row's sku is recorded, the same tap and kids lock mark the
        // row as owned.
        pay("nc_songs_sale")
        tap("All Songs")
        kidsLock()
        assertTrue(row("All Songs").shown(R.id.stamp))
    }

    @Test
    fun aSubscriptionNeedsSignInThenBuys() {
        // A subscription asks for sign-in before the kids lock. Pressing the dialog's button signs
        // in, and then the kids lock and purchase follow.
        open()
        pay("total_subs_1m")
        tap("Total Membership 1 Month")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(page.getString(R.string.membership_need_login), dialog.message())
        dialog.press()
        assertTrue(MembershipManager.getPinkfongId().isLoggedIn)
        kidsLock()
        assertTrue(row("Total Membership 1 Month").shown(R.id.stamp))
    }

    @Test
    fun aPlanChangeAsksFirst() {
        // Signed in before the page starts. After paying for the monthly plan, restore makes the
        // page know it is owned, so tapping the yearly plan asks to change plans. The kids lock
        // appears only after the change is confirmed.
        open { signIn() }
        pay("total_subs_1m")
        click(R.id.restore_btn)
        tap("Total Membership 1 Year")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Change your current plan to Total Membership 1 Year?", dialog.message())
        assertFalse(kidsLockShown())
        dialog.press()
        assertTrue(kidsLockShown())
    }

    @Test
    fun aStateThatForbidsBuyingShowsItsMessageByPrecedence() {
        open()
        // Mutates the product held in the view model's current list. Flags are set cumulatively in
        // list order, so each message must win over every flag set before it; this is what the
        // list order checks.
        val songs = ViewModelProvider(page)[ProductViewModelImpl::class.java].productList.value!!.first { it.product.title == "All Songs" }.product
        with(songs) {
            listOf({ isSubscribed = true } to R.string.purchased_nc_item_btn,
                { isBindingByOtherId = true } to R.string.membership_bound_to_other_id,
                { isSubscribedFromOtherStores = true } to R.string.purchased_from_other_store_btn,
                { isScheduledSale = true } to R.string.schedule_for_sale_btn,
                { isNotSupportedCountry = true } to R.string.membership_item_unavailable)
        }.forEach { (state, message) ->
            state()
            tap("All Songs")
            assertEquals(page.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // None of these states reaches the kids lock.
        assertFalse(kidsLockShown())
    }

    @Test
    fun restoreSyncsTheStoreAndRefreshesThePage() {
        open()
        // Recording a payment alone does not stamp the row; restore syncs with the store and the
        // refreshed page shows the stamp.
        pay("nc_songs_sale")
        assertFalse(row("All Songs").shown(R.id.stamp))
        click(R.id.restore_btn)
        assertTrue(row("All Songs").shown(R.id.stamp))
    }

    @Test
    fun restoreErrorOffersRetryUntilTheRetryCountIsPassed() {
        for (server in listOf(interactive, ptv)) {
            open(server)
            // The page loads normally, and only then is the server cut off, so it is restore that
            // fails. After one failed retry from the error dialog, the next dialog carries
            // membership_retry_over.
            closeServer()
            click(R.id.restore_btn)
            ShadowDialog.getLatestDialog().run {
                assertEquals(page.getString(R.string.membership_network_error), message())
                press()
            }
            assertEquals(page.getString(R.string.membership_retry_over), ShadowDialog.getLatestDialog().message())
        }
    }

    @Test
    fun detailBannerOpensImagesThatScrollAndClose() {
        open()
        click(R.id.header)
        // single fails unless exactly one DialogDetailImages fragment is attached.
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<DialogDetailImages>().single()
        // children.map gives a lazy sequence, so the drawables are read only at toList on the
        // assertion below, after the pager has advanced.
        val indicators = dialog.requireView().findViewById<ViewGroup>(R.id.indicator_area).children.map { shadowOf((it as ImageView).drawable).createdFromResId }
        // Advances the main looper clock by five seconds, running the delayed tasks that fall due,
        // which moves the pager to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, dialog.requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertEquals(listOf(R.drawable.detail_image_indicator_off, R.drawable.detail_image_indicator_on), indicators.toList())
        dialog.requireView().findViewById<View>(R.id.close_btn).performClick()
        AndroidHost.settle()
        assertTrue(page.supportFragmentManager.fragments.none { it is DialogDetailImages })
    }

    @Test
    fun linksOpenInTheWebPageAfterKidsLock() {
        // Each server maps to (view id, URL string resource) pairs. mapOf keeps insertion order,
        // so ptv is visited last.
        val links = mapOf(
            interactive to listOf(R.id.pinkfong_service_tos to R.string.pinkfong_total_service_tos_url,
                R.id.pinkfong_app_tos to R.string.interactive_app_tos_url, R.id.privacy_tos to R.string.privacy_tos_url),
            ptv to listOf(R.id.tos_btn to R.string.pinkfongtv_notice_url, R.id.pinkfong_service_tos to R.string.pinkfong_total_service_tos_url,
                R.id.pinkfongtv_tos to R.string.pinkfongtv_tos_url, R.id.privacy_tos to R.string.privacy_tos_url,
                R.id.pinkfong_store_img to R.string.pinkfong_store_url)
        )
        // Passes the kids lock and expects the top activity to be CustomTabWebActivity, whose
        // content root's first child is a WebView that loaded url. It then finishes that activity
        // and settles so the product page is on top again.
        fun opens(url: String) {
            kidsLock()
            val web = AndroidHost.top as CustomTabWebActivity
            assertEquals(url, shadowOf(web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)
            web.finish()
            AndroidHost.settle()
        }
        for ((server, views) in links) {
            open(server)
            // A wrong answer must leave the product page on top.
            click(R.id.privacy_tos)
            kidsLock(pass = false)
            assertFalse(AndroidHost.top is CustomTabWebActivity)
            for ((view, url) in views) {
                click(view)
                opens(page.getString(url))
            }
        }
        // Runs on the page left by the last loop iteration, the ptv page. An External header link
        // also goes through the kids lock into the web page.
        page.handleHeaderClick(NavigationHeader(null, NavigationHeader.Kind.External.value, "https://event.example/"))
        opens("https://event.example/")
    }

    @Test
    fun hiddenAreaSwitchesPreLiveAndReloads() {
        // Each page has a pre-live title that is absent until the hidden menu is used.
        for ((server, preLive) in listOf(interactive to "All Games", ptv to "TV Membership 6 Months")) {
            open(server)
            // Four clicks open no new dialog; the fifth opens an AlertDialog, which the identity
            // check below confirms.
            repeat(4) { click(R.id.hidden_area) }
            val before = ShadowDialog.getLatestDialog()
            click(R.id.hidden_area)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(before !== dialog && preLive !in titles())
            // Picks position 0 of the dialog's list, which reloads the page with the pre-live
            // products.
            dialog.listView.performItemClick(null, 0, 0)
            AndroidHost.settle()
            assertTrue(preLive in titles())
        }
    }

    @Test
    fun backFinishesWithResultCode103() {
        for (server in listOf(interactive, ptv)) {
            open(server)
            // Captured before clicking because page is a getter and would return whatever is on
            // top after the finish.
            val activity = page
            click(R.id.back)
            assertTrue(activity.isFinishing)
            // Both pages finish with result code 103 on back.
            assertEquals(103, shadowOf(activity).resultCode)
        }
    }

    private companion object {
        /**
         * The system property holding the server address; open reads it and closeServer overwrites
         * it.
         */
        const val SERVER = "pinkfongid.membership.server"
    }
}
