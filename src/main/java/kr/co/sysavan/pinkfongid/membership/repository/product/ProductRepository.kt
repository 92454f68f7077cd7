/*
 * The contract for fetching the membership product page and for holding the pre-live flag that the
 * use case puts into each page request.
 */
package kr.co.sysavan.pinkfongid.membership.repository.product

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest

interface ProductRepository {
    suspend fun fetchPage(request: ProductRequest, isForce: Boolean): Result<ProductPage>
    fun setPreLiveMode(isPreLiveMode: Boolean)
    fun isPreLiveMode(): Boolean
    fun clearCache()
}
