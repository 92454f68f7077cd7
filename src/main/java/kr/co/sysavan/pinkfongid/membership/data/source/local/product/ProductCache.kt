package kr.co.sysavan.pinkfongid.membership.data.source.local.product

import kr.co.sysavan.pinkfongid.membership.data.ProductPage

/**
 * The last page fetched and the pre-live switch, in memory.
 */
internal class ProductCache {
    private var page: ProductPage? = null
    private var preLive = false

    fun getPage() = page

    fun setPage(page: ProductPage) {
        this.page = page
    }

    fun setPreLive(isPreLive: Boolean) {
        preLive = isPreLive
    }

    fun isPreLive() = preLive

    fun clear() {
        page = null
    }
}
