/*
 * Shows a monthly sale price for a product, or hides the view. setProduct picks a helper for the
 * bundle's product kind. The Interactive helper computes text only for the TotalSubs type. It uses
 * micro-unit amounts for Google details and only yearly periods for Amazon details. Any missing
 * field or thrown exception gives null, and null hides the view. The Ptv helper always hides it.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import java.text.DecimalFormat
import java.util.Currency
import java.util.Locale

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle
import kr.co.sysavan.pinkfongid.membership.util.getString

class SalePricePerMonthTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context,
    attrs,
    defStyleAttr
),
    ProductBindable {

    private val language = Locale.getDefault().language

    /**
     * Each call creates a new helper; the helpers keep no state of their own.
     */
    override fun <T : Product> setProduct(bundle: ProductBundle<T>) {
        when (bundle) {
            is ProductBundle.Interactive -> Interactive().setText(bundle.product)
            is ProductBundle.Ptv -> Ptv().setText(bundle.product)
        }
    }

    /**
     * An inner class, so it can set the outer view's text and visibility directly.
     */
    private inner class Interactive {

        /**
         * A null result leaves the old text in place but invisible.
         */
        fun setText(product: Product.Interactive) {
            val value = checkPricePerMonth(product)

            if (value != null) {
                text = value
                visibility = VISIBLE
            } else {
                visibility = INVISIBLE
            }
        }

        /**
         * Any one of these three flags hides the monthly price.
         */
        fun isPricePerMonthInvisible(product: Product.Interactive): Boolean =
            product.isScheduledSale || product.isSubscribedFromOtherStores ||
                    product.isReadyForDownUpGradeFromOtherStore

        fun checkPricePerMonth(product: Product.Interactive): String? {
            if (isPricePerMonthInvisible(product)) return null

            val saleDetail = product.saleDetail ?: return null

            // Product types other than TotalSubs get no monthly price.
            return when (product.type) {
                Product.Interactive.Type.TotalSubs.value -> when (saleDetail) {
                    is ProductDetail.Google -> getPricePerMonthFromGoogle(saleDetail)
                    is ProductDetail.Amazon -> getPricePerMonthFromAmazon(product, saleDetail)
                }

                else -> null
            }
        }

        private fun getPricePerMonthFromGoogle(detail: ProductDetail.Google): String? {
            try {
                val period = detail.subscriptionPeriod ?: return null
                // valueOf throws for a period that is not one of the enum names, and the catch
                // below turns this into null; counts of 1 or less also give null.
                val monthCount = ProductDetail.Google.SubscriptionPeriod.valueOf(period).getInt()

                if (monthCount > 1) {
                    // Micros become currency units: 119_880_000 gives 119.88, and over 12 months
                    // it formats as "9.99".
                    val priceFloat = detail.priceAmountMicros / (1000 * 1000.0)
                    val price = DecimalFormat("#,###.##").format(priceFloat / monthCount)
                    // The symbol depends on the default locale, and getInstance throws for an
                    // unknown currency code.
                    val currency = Currency.getInstance(detail.priceCurrencyCode).symbol

                    // The symbol goes first or last to match the store's formatted price string.
                    return if (detail.price.trim().startsWith(currency)) {
                        "$currency$price/1${getString(context, R.string.membership_period_month)}"
                    } else {
                        "$price$currency/1${getString(context, R.string.membership_period_month)}"
                    }
                }

                return null
            } catch (e: Exception) {
                return null
            }
        }

        private fun getPricePerMonthFromAmazon(product: Product.Interactive, detail: ProductDetail.Amazon): String? {
            try {
                // Unlike the Google path, the period is read from the product rather than from the
                // detail.
                val period = product.subscriptionPeriod ?: return null

                // amazon 은 연 단위 구독만 월 가격을 표시
                val monthCount = if (period == ProductDetail.Amazon.SubscriptionPeriod.P1Y.period) {
                    ProductDetail.Amazon.SubscriptionPeriod.P1Y.getInt()
                } else {
                    return null
                }

                if (monthCount > 1) {
                    val price = DecimalFormat("#.##").format(detail.price.filter { it.isDigit() || it == '.' }.toDouble() / (monthCount))
                    // For example, "$29.99" gives "29.99", so currency is "$", and 29.99 / 12
                    // formats as "2.5".
                    val digitAndDotString = detail.price.filter { it.isDigit() || it == '.' }
                    val currency = detail.price.replace(digitAndDotString, "")

                    return if (detail.price.trim().startsWith(currency)) {
                        "$currency$price/1${getString(context, R.string.membership_period_month)}"
                    } else {
                        "$price$currency/1${getString(context, R.string.membership_period_month)}"
                    }
                }

                return null
            } catch (e: Exception) {
                return null
            }
        }
    }

    private inner class Ptv {

        fun setText(product: Product.Ptv) {
            // Ptv products never show a monthly price.
            visibility = INVISIBLE
        }
    }
}
