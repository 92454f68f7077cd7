package kr.co.sysavan.pinkfongid.membership.data.request

/**
 * Store SKUs whose details (prices) are asked of the store.
 */
sealed class ProductDetailRequest {
    abstract val products: List<String>

    data class Google(override val products: List<String>, val type: String) : ProductDetailRequest()

    data class Amazon(override val products: List<String>) : ProductDetailRequest()
}
