package kr.co.sysavan.pinkfongid.membership.domain

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest

/**
 * What the membership page asks of the SDK.
 */
interface ProductUseCase {
    /** The page with its products' prices and purchase flags filled. */
    suspend fun getPage(accessToken: String): Result<ProductPage>

    /** Buys the request in the store and reports it to the server; the owned items after it. */
    suspend fun purchase(request: PurchaseRequest): Result<List<OwnedItem>>

    /** Reports the store's purchases to the server; the owned items after it. */
    suspend fun sync(): Result<List<OwnedItem>>

    fun setPreLiveMode(isPreLiveMode: Boolean)
    fun isPreLiveMode(): Boolean
    fun getRgToken(): String
    fun isLoggedIn(): Boolean
}
