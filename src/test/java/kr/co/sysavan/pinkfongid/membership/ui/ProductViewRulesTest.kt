/*
 * Checks the product row views in isolation. Each test builds a ProductBundle around a hand-made
 * Product, applies state flags through a lambda, passes it to one view's setProduct, and reads
 * back text, color, visibility or drawable resource. The google, interactive and ptv helpers
 * supply defaults: a $59.99 yearly Google subscription for interactive and a $4.99 monthly one for
 * ptv. Each case then names only what differs. The table-driven cases put flag combinations and
 * login states side by side, so the precedence between them shows in the expected values.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import org.robolectric.RuntimeEnvironment
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail
import kr.co.sysavan.pinkfongid.membership.ui.view.BadgeImageView
import kr.co.sysavan.pinkfongid.membership.ui.view.NoticeArea
import kr.co.sysavan.pinkfongid.membership.ui.view.OriginalPriceArea
import kr.co.sysavan.pinkfongid.membership.ui.view.SalePricePerMonthTextView
import kr.co.sysavan.pinkfongid.membership.ui.view.SalePriceTextView
import kr.co.sysavan.pinkfongid.membership.ui.view.StampView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductViewRulesTest {
    /**
     * The Robolectric application context, used to build the views and to resolve colors and
     * strings.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The price is given in micros. A null period makes the detail an "inapp" type and any period
     * makes it "subs"; for example, google(2_990_000, "$2.99", null) is a one-time $2.99 item.
     */
    private fun google(micros: Long, price: String = "$59.99", period: String? = "P1Y", currency: String = "USD") =
        ProductDetail.Google(price, micros, currency, "sku", period, "", if (period == null) "inapp" else "subs")

    /**
     * state runs inside apply after both details are set, so flags land on the same Product the
     * view sees. loggedIn is stored on the bundle, not on the product.
     */
    private fun interactive(
        type: String = Product.TOTAL_SUBS, sale: ProductDetail? = google(59_990_000), original: ProductDetail? = null,
        badge: String? = "sale", period: String? = null, loggedIn: Boolean = true, state: Product.() -> Unit = {}
    ) = ProductBundle.Interactive(Product.Interactive("v", "t", type, badge, inApp = InApp("sku"), subscriptionPeriod = period)
        .apply { saleDetail = sale; originalDetail = original; state() }, loggedIn)

    /**
     * The sale detail is always $4.99 monthly. inApp may be null to model a product that has no
     * store item.
     */
    private fun ptv(type: String = "ptv_subs", inApp: InApp? = InApp("sku"), loggedIn: Boolean = true, state: Product.() -> Unit = {}) =
        ProductBundle.Ptv(Product.Ptv("v", "t", type, inApp = inApp).apply { saleDetail = google(4_990_000, "$4.99", "P1M"); state() }, loggedIn)

    @Test
    fun salePriceTextAndThemeFollowTheProductState() {
        val pink = context.getColor(R.color.colorHotPink2)
        val white = context.getColor(R.color.white)
        val year = "$59.99 / 1 year"
        // Each case pairs the expected text with its color. A scheduled sale or an unsupported
        // country overrides isSubscribed with "Coming soon" in white. Binding by another id turns
        // the pink back to white for a total subscription. For an nc_item it does so only while
        // logged in; logged out it stays pink.
        listOf(
            interactive() to (year to white),
            interactive { isSubscribed = true } to (year to pink),
            interactive { isReadyForDownUpGrade = true } to (year to pink),
            interactive { isSubscribedFromOtherStores = true } to ("Bought in another store" to pink),
            interactive { isReadyForDownUpGradeFromOtherStore = true } to ("Bought in another store" to pink),
            interactive { isScheduledSale = true; isSubscribed = true } to ("Coming soon" to white),
            interactive { isNotSupportedCountry = true } to ("Coming soon" to white),
            interactive { isSubscribed = true; isBindingTotalSubsByOtherId = true } to (year to white),
            interactive("nc_item", google(2_990_000, "$2.99", null)) { isSubscribed = true } to ("$2.99" to pink),
            interactive("nc_item", google(2_990_000, "$2.99", null)) { isSubscribed = true; isBindingByOtherId = true } to ("$2.99" to white),
            interactive("nc_item", google(2_990_000, "$2.99", null), loggedIn = false) { isSubscribed = true; isBindingByOtherId = true } to ("$2.99" to pink),
            interactive(sale = ProductDetail.Amazon("sku", "$7.99", "SUBSCRIPTION"), period = "1month") to ("$7.99 / 1 month" to white),
            ptv() to ("$4.99 / 1 month" to white),
            ptv(inApp = null) { isBindingByCurrentId = true } to ("Subscribed" to pink),
            ptv(inApp = null, loggedIn = false) { isSubscribedFromOtherStores = true } to ("Bought in another store" to white),
            ptv(Product.TOTAL_SUBS, null) { isBindingTotalSubsByOtherId = true; isBindingTotalSubsByCurrentId = true } to ("Subscribed" to white),
            ptv(Product.TOTAL_SUBS, null) { isBindingTotalSubsByCurrentId = true } to ("Subscribed" to pink)
        ).forEach { (bundle, expected) ->
            val view = SalePriceTextView(context).apply { setProduct(bundle) }
            // The product's toString is the failure message, so a failing case names itself.
            assertEquals(bundle.product.toString(), expected, view.text.toString() to view.currentTextColor)
        }
    }

    @Test
    fun discountRateShowsOnlyFrom1To100Percent() {
        // Builds a bundle with both Google details and asks it for the discount rate, which is
        // null when no rate is shown.
        fun rate(sale: Long, original: Long, state: Product.() -> Unit = {}) =
            interactive(sale = google(sale), original = google(original), state = state).checkDiscountRate()
        assertEquals(25, rate(7_500_000, 10_000_000))
        // 2 against 3 is a 33.3% discount, shown as 33.
        assertEquals(33, rate(2, 3))
        assertEquals(100, rate(0, 10))
        // The elvis chain passes only if every call returns null. The cases are: equal prices, a
        // sale above the original, a zero original, and an otherwise 90% discount during a
        // scheduled sale.
        assertNull(rate(10, 10) ?: rate(11, 10) ?: rate(1, 0) ?: rate(1, 10) { isScheduledSale = true })
        // An Amazon sale against a Google original gives no rate.
        assertNull(interactive(sale = ProductDetail.Amazon("a", "$1", "SUBSCRIPTION"), original = google(10)).checkDiscountRate())

        // Returns the container's visibility followed by each child's, so the four-entry lists
        // below cover three children.
        fun area(bundle: ProductBundle<*>) = OriginalPriceArea(context).apply { setProduct(bundle) }
            .let { listOf(it.visibility) + it.children.map { child -> child.visibility } }
        val visible = listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE)
        assertEquals(visible, area(interactive(sale = google(7_500_000), original = google(10_000_000))))
        // With the sale above the original, the container and the first child stay visible and the
        // other two children are gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), area(interactive(sale = google(11), original = google(10))))
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.GONE, View.GONE), area(interactive(original = google(1)) { isScheduledSale = true }))
        // The container is invisible for an unsupported country. The default interactive bundle,
        // which has no original detail, is also invisible.
        assertEquals(View.INVISIBLE, area(interactive(original = google(1)) { isNotSupportedCountry = true })[0])
        assertEquals(View.INVISIBLE, area(interactive())[0])
    }

    @Test
    fun pricePerMonthShowsOnlyForTotalSubscriptionsLongerThanAMonth() {
        // Returns the text only while the view is visible, so null means hidden.
        fun perMonth(bundle: ProductBundle<*>) =
            SalePricePerMonthTextView(context).apply { setProduct(bundle) }.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
        // 119.88 / 12 = 9.99 over the default P1Y period.
        assertEquals("$9.99/1 month", perMonth(interactive(sale = google(119_880_000, "$119.88"))))
        // 30.00 / 6 = 5, shown without decimals.
        assertEquals("$5/1 month", perMonth(interactive(sale = google(30_000_000, "$30.00", "P6M"))))
        assertEquals("9.99€/1 month", perMonth(interactive(sale = google(119_880_000, "119,88 €", currency = "EUR"))))
        // The Amazon period "1year" gives 29.99 / 12 ≈ 2.499, shown as "$2.5".
        assertEquals("$2.5/1 month", perMonth(interactive(sale = ProductDetail.Amazon("a", "$29.99", "SUBSCRIPTION"), period = "1year")))
        // Hidden for monthly and weekly periods, Amazon monthly, a non-subscription type, a
        // missing sale detail, a scheduled sale, a purchase from another store, and any ptv
        // bundle.
        listOf(
            interactive(sale = google(7_990_000, "$7.99", "P1M")),
            interactive(sale = google(7_990_000, "$7.99", "P1W")),
            interactive(sale = ProductDetail.Amazon("a", "$7.99", "SUBSCRIPTION"), period = "1month"),
            interactive("nc_item"),
            interactive(sale = null),
            interactive { isScheduledSale = true },
            interactive { isSubscribedFromOtherStores = true },
            ptv()
        ).forEach { assertNull(it.product.toString(), perMonth(it)) }
        // A view first hidden by a null sale must become visible again when rebound, so setProduct
        // has to reset the visibility on every call.
        val reused = SalePricePerMonthTextView(context).apply { setProduct(interactive(sale = null)) }
        assertEquals(View.VISIBLE, reused.apply { setProduct(interactive(sale = google(119_880_000, "$119.88"))) }.visibility)
    }

    @Test
    fun badgeShowsTheKnownBadgeOfAProductNotYetOwnedAndStampTheOwnedOne() {
        // Returns the drawable resource only while the badge is visible.
        fun badge(bundle: ProductBundle<*>) = BadgeImageView(context).apply { setProduct(bundle) }
            .takeIf { it.visibility == View.VISIBLE }?.let { shadowOf(it.drawable).createdFromResId }
        mapOf("event" to R.drawable.product_badge_event, "popular" to R.drawable.product_badge_popular,
            "recommend" to R.drawable.product_badge_recommend, "sale" to R.drawable.product_badge_sale
        ).forEach { (value, drawable) -> assertEquals(drawable, badge(interactive(badge = value))) }
        // An unknown badge value, a null badge and a ptv bundle all hide the badge; the elvis
        // chain requires every one to be null.
        assertNull(badge(interactive(badge = "new")) ?: badge(interactive(badge = null)) ?: badge(ptv()))
        // Any owned, upgrade-ready or scheduled state hides the badge even though "sale" is set.
        listOf<Product.() -> Unit>({ isSubscribed = true }, { isReadyForDownUpGrade = true }, { isSubscribedFromOtherStores = true },
            { isReadyForDownUpGradeFromOtherStore = true }, { isScheduledSale = true }
        ).forEach { assertNull(badge(interactive(state = it))) }

        fun stamp(bundle: ProductBundle<*>) = StampView(context).apply { setProduct(bundle) }
            .takeIf { it.visibility == View.VISIBLE }?.let { shadowOf(it.drawable).createdFromResId }
        // Only owned products show the purchased stamp; ownership from another store and the
        // default state show none.
        assertEquals(R.drawable.product_stamp_purchased, stamp(ptv { isSubscribed = true }))
        assertNull(stamp(interactive { isSubscribedFromOtherStores = true }) ?: stamp(interactive()))
    }

    @Test
    fun noticeAreaShowsAPlaceholderThenTheDefaultNoticeForAnEmptyList() {
        val area = NoticeArea(context)
        // A null list shows a single ImageView placeholder.
        area.setNotices(null)
        assertEquals(listOf(ImageView::class.java), area.children.map { it.javaClass }.toList())
        // An empty list falls back to the default interactive title and description.
        area.setNotices(emptyList())
        assertEquals(
            listOf(R.string.default_notice_title_1_for_interactive, R.string.default_notice_desc_1_for_interactive).map(context::getString),
            area.children.filterIsInstance<TextView>().map { it.text.toString() }.toList()
        )
    }
}
