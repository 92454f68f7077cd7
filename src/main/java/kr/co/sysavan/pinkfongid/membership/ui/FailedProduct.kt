/*
 * Failure placeholder item. default builds a fresh list of three each time, all drawn with the
 * fail drawable.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import kr.co.sysavan.pinkfongid.membership.R

class FailedProduct(
    val failImgResId: Int = R.drawable.product_fail_img
) : DrawableProduct() {
    companion object {
        val default: List<FailedProduct>
            get() = listOf(
                FailedProduct(), FailedProduct(), FailedProduct()
            )
    }
}
