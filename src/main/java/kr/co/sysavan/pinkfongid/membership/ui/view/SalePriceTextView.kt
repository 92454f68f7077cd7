/*
 * Picks the label and color scheme of a membership product's price button. setProduct sends each
 * ProductBundle subtype to a fresh Interactive or Ptv helper, which sets the theme first and the
 * text second. The theme is always one of two looks: default, with white text, or purchased, with
 * hot pink text and a different rounded background. The text is either a status string resource
 * (bought in another store, scheduled for sale, purchased, not purchased) or the store's sale
 * price, with the subscription period added when there is one. When MembershipManager.isTest is
 * set, several fallback branches show short diagnostic literals instead of resource strings.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import java.util.Locale
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle
import kr.co.sysavan.pinkfongid.membership.util.getString

class SalePriceTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr), ProductBindable {

    /**
     * Read once, when the view is built, and passed to each subscription period label lookup, so a
     * later locale change is not picked up by this instance.
     */
    private val language = Locale.getDefault().language

    /**
     * Each helper is an inner class that holds no state and writes straight to this view, so a new
     * one is made per call. If a product matches none of a helper's branches, the view keeps
     * whatever theme and text it already had.
     */
    override fun <T : Product> setProduct(bundle: ProductBundle<T>) {
        when (bundle) {
            is ProductBundle.Interactive -> {
                Interactive().apply {
                    setTheme(bundle)
                    setText(bundle)
                }
            }
            is ProductBundle.Ptv -> {
                Ptv().apply {
                    setTheme(bundle)
                    setText(bundle)
                }
            }
        }
    }

    /**
     * The look for products that can be bought or are not available, and the fallback for every
     * theme branch that does not mean ownership.
     */
    private fun setDefaultTheme() {
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setBackgroundResource(R.drawable.product_price_btn_default_rounded)
    }

    /**
     * The look for products the user already holds, has bought in another store, or has an upgrade
     * or downgrade pending on.
     */
    private fun setPurchasedProductTheme() {
        setTextColor(ContextCompat.getColor(context, R.color.colorHotPink2))
        setBackgroundResource(R.drawable.product_price_btn_another_rounded)
    }

    /**
     * Chooses between its branches by comparing product.type with the string values of
     * Product.Interactive.Type, so any other type string leaves the view unchanged.
     */
    private inner class Interactive {

        fun setTheme(bundle: ProductBundle.Interactive) {
            val productType = bundle.product.type
            when {
                productType == Product.Interactive.Type.NcItem.value -> setThemeForNcItem(bundle)
                productType == Product.Interactive.Type.TotalSubs.value -> setThemeForTotalSubs(bundle)
            }
        }

        /**
         * The purchased theme needs isSubscribed and no scheduled sale. When logged in, it also
         * needs the item not to be bound to another ID. For example, a subscribed item that is
         * logged in and bound by another ID gets the default theme.
         */
        private fun setThemeForNcItem(bundle: ProductBundle.Interactive) {
            val bundleProduct = bundle.product

            // 로그인한 상태
            if (bundle.isLoggedIn) {
                // 현재 ID로 구매되어 있고, 세일 예정이 아니며, 다른 ID에 의해 구매되어 있지 않은 상태
                if (bundleProduct.isSubscribed && !bundleProduct.isScheduledSale && !bundleProduct.isBindingNcItemByOtherId) {
                    if (bundleProduct.isSubscribed || bundleProduct.isSubscribedFromOtherStores) {
                        setPurchasedProductTheme()
                    }
                } else {
                    setDefaultTheme()
                }
            } else {
                // 로그인 하지 않은 상태에 대한 색 처리
                if (bundleProduct.isSubscribed && !bundleProduct.isScheduledSale) {
                    if (bundleProduct.isSubscribed) {
                        setPurchasedProductTheme()
                    }
                } else {
                    setDefaultTheme()
                }
            }
        }

        /**
         * The order of the checks matters. The other-store and upgrade flags are checked first, so
         * a product bought in another store shows the purchased theme even if isScheduledSale is
         * also true.
         */
        private fun setThemeForTotalSubs(bundle: ProductBundle.Interactive) {
            val bundleProduct = bundle.product

            // 다른 스토어에 의해 구입 되었거나 업/다운그레이드 준비 상태인 경우
            if (bundleProduct.isSubscribedFromOtherStores or bundleProduct.isReadyForDownUpGrade or bundleProduct.isReadyForDownUpGradeFromOtherStore) {
                setPurchasedProductTheme()
                return
            }

            // 상품이 구입 가능한 상태가 아닌 경우
            // 세일 예정 상태이거나, 미지원 국가 이거나, 다른계정이 토탈 서브스를 구매 중인 상태
            if (bundleProduct.isScheduledSale || bundleProduct.isNotSupportedCountry || bundleProduct.isBindingTotalSubsByOtherId) {
                setDefaultTheme()
                return
            }

            // Reached only when no blocking or other-store state applies, so plain ownership
            // decides the look.
            if (bundleProduct.isSubscribed) {
                setPurchasedProductTheme()
            } else {
                setDefaultTheme()
            }
        }

        /**
         * Uses the same type dispatch as setTheme, so an unknown type changes neither theme nor
         * text.
         */
        fun setText(bundle: ProductBundle.Interactive) {
            val productType = bundle.product.type
            when {
                productType == Product.Interactive.Type.NcItem.value -> setSalePriceTextForNcItem(
                    bundle
                )
                productType == Product.Interactive.Type.TotalSubs.value -> setSalePriceTextForSubs(
                    bundle
                )
            }
        }

        /**
         * The first matching branch wins: other store, then scheduled sale, then missing inApp,
         * then sale detail. A product with both isSubscribedFromOtherStores and isScheduledSale
         * therefore shows the other-store label. Unlike the subscription variant, this one does
         * not check isNotSupportedCountry.
         */
        private fun setSalePriceTextForNcItem(bundle: ProductBundle.Interactive) {
            val text: CharSequence =
                when {
                    bundle.product.isSubscribedFromOtherStores -> {
                        getString(this@SalePriceTextView.context, R.string.purchased_from_other_store_btn)
                    }
                    bundle.product.isScheduledSale -> {
                        getString(this@SalePriceTextView.context, R.string.schedule_for_sale_btn)
                    }
                    // Without inApp data no store price can be shown, so outside test mode the
                    // label shows only whether the item is owned.
                    bundle.product.inApp == null -> {
                        if (MembershipManager.isTest) {
                            "InApp Error"
                        } else {
                            if (bundle.product.isSubscribed) {
                                getString(this@SalePriceTextView.context, R.string.purchased_nc_item_btn)
                            } else {
                                getString(this@SalePriceTextView.context, R.string.membership_purchase)
                            }
                        }
                    }
                    else -> {
                        // A store price is used only when sale detail exists and its price string
                        // is not empty. Otherwise the generic purchase label is shown.
                        val saleDetail = bundle.product.saleDetail
                        saleDetail?.let {
                            if (it.price.isNotEmpty()) {
                                fillSalePrice(bundle.product, it)
                            } else {
                                if (MembershipManager.isTest) {
                                    "Price Null"
                                } else {
                                    getString(this@SalePriceTextView.context, R.string.membership_purchase)
                                }
                            }
                        } ?: run {
                            if (MembershipManager.isTest) {
                                "DETAIL_ERROR"
                            } else {
                                getString(this@SalePriceTextView.context, R.string.membership_purchase)
                            }
                        }
                    }
                }
            this@SalePriceTextView.text = text
        }

        /**
         * Differs from the item variant: a pending upgrade or downgrade in another store also gets
         * the other-store label, and an unsupported country shares the scheduled-for-sale label.
         */
        private fun setSalePriceTextForSubs(bundle: ProductBundle.Interactive) {
            val text: CharSequence =
                when {
                    bundle.product.isSubscribedFromOtherStores || bundle.product.isReadyForDownUpGradeFromOtherStore -> {
                        getString(this@SalePriceTextView.context, R.string.purchased_from_other_store_btn)
                    }
                    bundle.product.isScheduledSale || bundle.product.isNotSupportedCountry -> {
                        getString(this@SalePriceTextView.context, R.string.schedule_for_sale_btn)
                    }
                    bundle.product.inApp == null -> {
                        if (MembershipManager.isTest) {
                            "InApp Error"
                        } else {
                            if (bundle.product.isSubscribed) {
                                getString(this@SalePriceTextView.context, R.string.purchased_subs_btn)
                            } else {
                                getString(this@SalePriceTextView.context, R.string.un_purchased_subs_btn)
                            }
                        }
                    }
                    else -> {
                        val saleDetail = bundle.product.saleDetail
                        saleDetail?.let {
                            if (it.price.isNotEmpty()) {
                                fillSalePrice(bundle.product, it)
                            } else {
                                if (MembershipManager.isTest) {
                                    "Price Null"
                                } else {
                                    getString(this@SalePriceTextView.context, R.string.un_purchased_subs_btn)
                                }
                            }
                        } ?: run {
                            // Outside test mode this gives the un-purchased subscription label,
                            // the same fallback as the empty-price branch above.
                            errorPriceText()
                        }
                    }
                }
            this@SalePriceTextView.text = text
        }

        /**
         * The when has no else branch, so it compiles only because Google and Amazon cover every
         * ProductDetail case.
         */
        private fun fillSalePrice(
            product: Product.Interactive,
            productDetail: ProductDetail,
        ): String {
            return when (productDetail) {
                is ProductDetail.Google -> {
                    getSalePriceFromGoogle(productDetail)
                }
                is ProductDetail.Amazon -> {
                    getSalePriceFromAmazon(product, productDetail)
                }
            }
        }

        /**
         * A one-time Google product shows the raw price. A subscription shows "price / period",
         * for example a price of "5,900" and a monthly period give "5,900 / " followed by the
         * localized period label. Any other type string falls back to errorPriceText.
         */
        private fun getSalePriceFromGoogle(productDetail: ProductDetail.Google): String {
            val type = productDetail.type
            return when {
                type == InApp.GoogleType.InApp.value -> {
                    productDetail.price
                }
                type == InApp.GoogleType.Subs.value -> {
                    // The return here exits getSalePriceFromGoogle at once with the fallback
                    // label, so the period parsing below never sees null.
                    if (productDetail.subscriptionPeriod == null) {
                        return if (MembershipManager.isTest) {
                            "Period Null"
                        } else {
                            getString(this@SalePriceTextView.context, R.string.un_purchased_subs_btn)
                        }
                    }

                    // Enum valueOf needs the raw period string to match a constant name exactly.
                    // Any other value throws IllegalArgumentException.
                    val subscriptionPeriod =
                        ProductDetail.Google.SubscriptionPeriod.valueOf(
                            productDetail.subscriptionPeriod
                        )
                    val subscriptionPeriodString =
                        subscriptionPeriod.getString(
                            this@SalePriceTextView.context,
                            this@SalePriceTextView.language
                        )
                    "${productDetail.price} / $subscriptionPeriodString"
                }
                else -> {
                    errorPriceText()
                }
            }
        }

        /**
         * Uses the product's own isNcItem, isTotalSubs and subscriptionPeriod rather than fields
         * of the Amazon detail. For a subscription priced "4.99" whose period equals P1Y.period,
         * the result is "4.99 / " plus the yearly label. A period matching neither P1M nor P1Y
         * leaves just "4.99".
         */
        private fun getSalePriceFromAmazon(
            product: Product.Interactive,
            productDetail: ProductDetail.Amazon,
        ): String {
            val text: String =
                if (product.isNcItem) {
                    productDetail.price
                } else if (product.isTotalSubs) {
                    // 가격 뒤에 붙는 구독 기간 문구 (" / 기간"), 알 수 없는 기간이면 빈 문자열
                    val period =
                        when {
                            ProductDetail.Amazon.SubscriptionPeriod.P1M.period == product.subscriptionPeriod -> {
                                " / " + ProductDetail.Amazon.SubscriptionPeriod.P1M.getString(
                                    this@SalePriceTextView.context,
                                    this@SalePriceTextView.language
                                )
                            }
                            ProductDetail.Amazon.SubscriptionPeriod.P1Y.period == product.subscriptionPeriod -> {
                                " / " + ProductDetail.Amazon.SubscriptionPeriod.P1Y.getString(
                                    this@SalePriceTextView.context,
                                    this@SalePriceTextView.language
                                )
                            }
                            else -> {
                                ""
                            }
                        }
                    "${productDetail.price}$period"
                } else {
                    errorPriceText()
                }
            return text
        }

        /**
         * The shared fallback when no usable price can be built. In test mode it shows the same
         * literal as the missing-detail branch of the item text.
         */
        private fun errorPriceText(): String {
            return if (MembershipManager.isTest) {
                "DETAIL_ERROR"
            } else {
                getString(this@SalePriceTextView.context, R.string.un_purchased_subs_btn)
            }
        }
    }

    /**
     * Chooses its branches from the product's boolean flags rather than from a type string.
     */
    private inner class Ptv {

        /**
         * isPtvSubs is checked first, so a product with both flags set gets the PTV subscription
         * theme.
         */
        fun setTheme(bundle: ProductBundle.Ptv) {
            when {
                bundle.product.isPtvSubs -> setThemeForPtvSubs(bundle)
                bundle.product.isTotalSubs -> setThemeForTotalSubs(bundle)
            }
        }

        /**
         * Scheduled sale and unsupported country force the default theme whatever the ownership.
         * When logged out, only a binding to the current ID counts as purchased. When logged in,
         * other-store purchases and pending upgrades or downgrades also count.
         */
        private fun setThemeForPtvSubs(bundle: ProductBundle.Ptv) {
            val bundleProduct = bundle.product

            if (bundle.isLoggedIn.not()) {
                when {
                    bundleProduct.isScheduledSale -> setDefaultTheme()
                    bundleProduct.isNotSupportedCountry -> setDefaultTheme()
                    bundleProduct.isBindingPtvSubsByCurrentId -> setPurchasedProductTheme()
                    else -> setDefaultTheme()
                }
                return
            }

            when {
                bundleProduct.isScheduledSale -> setDefaultTheme()
                bundleProduct.isNotSupportedCountry -> setDefaultTheme()
                bundleProduct.isReadyForDownUpGrade -> setPurchasedProductTheme()
                bundleProduct.isReadyForDownUpGradeFromOtherStore -> setPurchasedProductTheme()
                bundleProduct.isSubscribedFromOtherStores -> setPurchasedProductTheme()
                bundleProduct.isBindingPtvSubsByCurrentId -> setPurchasedProductTheme()
                else -> setDefaultTheme()
            }
        }

        /**
         * Does not look at login state. Because the other-ID binding is checked before the
         * current-ID binding, a product flagged as both shows the default theme.
         */
        private fun setThemeForTotalSubs(bundle: ProductBundle.Ptv) {
            val bundleProduct = bundle.product

            when {
                bundleProduct.isScheduledSale -> setDefaultTheme()
                bundleProduct.isNotSupportedCountry -> setDefaultTheme()
                bundleProduct.isBindingTotalSubsByOtherId -> setDefaultTheme()
                bundleProduct.isBindingTotalSubsByCurrentId -> setPurchasedProductTheme()
                bundleProduct.isSubscribedFromOtherStores -> setPurchasedProductTheme()
                bundleProduct.isReadyForDownUpGrade -> setPurchasedProductTheme()
                bundleProduct.isReadyForDownUpGradeFromOtherStore -> setPurchasedProductTheme()
                else -> setDefaultTheme()
            }
        }

        /**
         * Two paths lead to the text. Branches that give a resource ID reach the final assignment
         * at the end. The sale-detail branch sets text itself and returns early, so that
         * assignment cannot overwrite it.
         */
        fun setText(bundle: ProductBundle.Ptv) {
            val bundleProduct = bundle.product

            val textResId =
                when {
                    bundleProduct.isSubscribedFromOtherStores || bundleProduct.isReadyForDownUpGradeFromOtherStore -> {
                        R.string.purchased_from_other_store_btn
                    }
                    bundleProduct.isScheduledSale -> {
                        R.string.schedule_for_sale_btn
                    }
                    bundleProduct.inApp == null -> {
                        getDefaultTextResourceId(bundle)
                    }
                    else -> {
                        // A missing sale detail falls back to the purchased or un-purchased label,
                        // just as a missing inApp does.
                        if (bundleProduct.saleDetail == null) {
                            getDefaultTextResourceId(bundle)
                        } else {
                            val saleDetail = bundle.product.saleDetail
                            if (saleDetail == null) {
                                text = getString(this@SalePriceTextView.context, R.string.un_purchased_subs_btn)
                                return
                            }

                            // A valid Google detail gives "price / period". A detail without a
                            // price or period gives the default label string instead.
                            text = when (checkSaleDetail(saleDetail)) {
                                true -> {
                                    when (saleDetail) {
                                        is ProductDetail.Google -> {
                                            if (saleDetail.subscriptionPeriod == null) {
                                                return
                                            }

                                            "${saleDetail.price} / ${
                                                ProductDetail.Google.SubscriptionPeriod
                                                    .valueOf(saleDetail.subscriptionPeriod)
                                                    .getString(
                                                        context = this@SalePriceTextView.context,
                                                        language = this@SalePriceTextView.language,
                                                    )
                                            }"
                                        }
                                        else -> throw NotImplementedError()
                                    }
                                }
                                false -> {
                                    getString(
                                        this@SalePriceTextView.context,
                                        getDefaultTextResourceId(
                                            bundle
                                        )
                                    )
                                }
                            }
                            // Needed so the resource-ID assignment below does not replace the
                            // price text just set.
                            return
                        }
                    }
                }
            // Only the resource-ID branches above reach this line.
            this@SalePriceTextView.text = getString(this@SalePriceTextView.context, textResId)
        }

        /**
         * Either a PTV or a total subscription bound to the current ID counts as purchased. Every
         * other state gives the un-purchased label.
         */
        private fun getDefaultTextResourceId(bundle: ProductBundle.Ptv): Int =
            when {
                bundle.product.isBindingPtvSubsByCurrentId -> {
                    R.string.purchased_subs_btn
                }
                bundle.product.isBindingTotalSubsByCurrentId -> {
                    R.string.purchased_subs_btn
                }
                else -> {
                    R.string.un_purchased_subs_btn
                }
            }

        /**
         * For Google, the detail counts as valid only when both the price and the subscription
         * period are non-empty strings, which lets setText build "price / period".
         */
        private fun checkSaleDetail(saleDetail: ProductDetail): Boolean =
            when (saleDetail) {
                is ProductDetail.Google -> {
                    saleDetail.price.isNotEmpty() && (!saleDetail.subscriptionPeriod.isNullOrEmpty())
                }
                is ProductDetail.Amazon -> {
                    throw NotImplementedError()
                }
            }
    }
}
