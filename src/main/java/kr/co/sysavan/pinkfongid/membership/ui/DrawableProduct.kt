package kr.co.sysavan.pinkfongid.membership.ui

/**
 * A row of the product list: a product, a loading placeholder or a failed placeholder. Only
 * products hide parts of their price area.
 */
sealed class DrawableProduct {
    open fun isBadgeInvisible(): Boolean = false
    open fun isOriginalPriceInvisible(): Boolean = false
    open fun isDiscountRateInvisible(): Boolean = false
}
