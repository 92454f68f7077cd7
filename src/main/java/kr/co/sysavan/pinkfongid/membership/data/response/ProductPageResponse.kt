/*
 * Wraps the parsed page in one case per server kind, so callers branch on type.
 */
package kr.co.sysavan.pinkfongid.membership.data.response

import kr.co.sysavan.pinkfongid.membership.data.ProductPage

internal sealed class ProductPageResponse {
    data class Interactive(val productPage: ProductPage.Interactive) : ProductPageResponse()

    data class Ptv(val productPage: ProductPage.Ptv) : ProductPageResponse()
}
