/*
 * Pairs a product with the user's login state as a list item and decides which badge and price
 * decorations its card hides. Interactive and Ptv test the same product flags, listed in a
 * different order. checkDiscountRate applies the hide rule first, then getDiscountRate computes a
 * percent from the sale and original Google price details.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail

sealed class ProductBundle<T : Product> : DrawableProduct() {
    abstract val product: T

    abstract val isLoggedIn: Boolean

    data class Interactive(
        override val product: Product.Interactive,
        override val isLoggedIn: Boolean
    ) : ProductBundle<Product.Interactive>() {
        /**
         * The badge hides when the product is subscribed, subscribed in another store, ready for a
         * down- or upgrade here or in another store, or on scheduled sale.
         */
        override fun isBadgeInvisible(): Boolean {
            return with(product) {
                isSubscribed || isReadyForDownUpGrade || isSubscribedFromOtherStores ||
                        isScheduledSale ||
                        isReadyForDownUpGradeFromOtherStore
            }
        }

        /**
         * Unlike the badge and discount rate, the original price also hides for an unsupported
         * country.
         */
        override fun isOriginalPriceInvisible(): Boolean {
            return with(product) {
                isScheduledSale ||
                        isSubscribedFromOtherStores ||
                        isReadyForDownUpGradeFromOtherStore ||
                        isNotSupportedCountry
            }
        }

        override fun isDiscountRateInvisible(): Boolean {
            return with(product) {
                isSubscribedFromOtherStores ||
                        isScheduledSale ||
                        isReadyForDownUpGradeFromOtherStore
            }
        }
    }

    data class Ptv(
        override val product: Product.Ptv,
        override val isLoggedIn: Boolean
    ) : ProductBundle<Product.Ptv>() {
        override fun isBadgeInvisible(): Boolean {
            return with(product) {
                isSubscribed || isReadyForDownUpGrade || isSubscribedFromOtherStores ||
                        isScheduledSale ||
                        isReadyForDownUpGradeFromOtherStore
            }
        }

        override fun isOriginalPriceInvisible(): Boolean {
            return with(product) {
                isScheduledSale ||
                        isSubscribedFromOtherStores ||
                        isReadyForDownUpGradeFromOtherStore ||
                        isNotSupportedCountry
            }
        }

        override fun isDiscountRateInvisible(): Boolean {
            return with(product) {
                isScheduledSale ||
                        isSubscribedFromOtherStores ||
                        isReadyForDownUpGradeFromOtherStore
            }
        }
    }

    /**
     * Returns the percent to show, or null when the rate is hidden or cannot be computed. It also
     * returns null outside 1..100, so a zero discount or a sale price above the original shows
     * nothing.
     */
    fun checkDiscountRate(): Int? {
        // check hide
        if (isDiscountRateInvisible()) {
            return null
        }

        return getDiscountRate()?.takeIf { it in 1..100 }
    }

    /**
     * discountRate
     */
    private fun getDiscountRate(): Int? {
        // check product null
        if (product.saleDetail == null)
            return null
        if (product.originalDetail == null)
            return null
        // only Google details carry a price amount
        if (product.saleDetail is ProductDetail.Google) {
            val currentPrice = (product.saleDetail as ProductDetail.Google).priceAmountMicros
            // Both details must be Google ones; any other mix falls through to null.
            if (product.originalDetail is ProductDetail.Google) {
                val originalPrice =
                    (product.originalDetail as ProductDetail.Google).priceAmountMicros
                // Truncated percent saved: an original of 10,000,000 micros and a sale of
                // 7,500,000 give 2,500,000 / 10,000,000 = 0.25, and 0.25 times 100 = 25.
                return (((originalPrice - currentPrice) / originalPrice.toFloat()) * 100).toInt()
            }
        }
        return null
    }
}
