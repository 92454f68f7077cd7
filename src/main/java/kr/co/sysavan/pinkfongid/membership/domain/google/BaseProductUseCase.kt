/*
 * Builds the product page with purchase flags, and runs purchases and syncs against whichever
 * market repository it is given. Every path ends in the private report step. That step sends store
 * receipts to the owned-item repository together with the market, user id and rg token, and its
 * answer is the owned list. getPage reports no receipts just to read the server's owned items, a
 * purchase reports its one new receipt, and sync reports every receipt the store holds.
 */
package kr.co.sysavan.pinkfongid.membership.domain.google

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.applyOwnedItems
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepository
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepository
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepository
import kr.co.sysavan.sscore.SSActivityLifeCycle
import java.util.Locale

/**
 * The page with its purchase flags, purchases and syncs, for any market. Subclasses add the
 * store's prices to the page.
 */
open class BaseProductUseCase(
    private val productRepository: ProductRepository,
    private val ownedItemRepository: OwnedItemRepository,
    private val marketRepository: MarketRepository,
    private val userRepository: UserRepository
) : ProductUseCase {

    /** A failed owned-item sync leaves the flags as the last known owned items give them. */
    override suspend fun getPage(accessToken: String): Result<ProductPage> {
        // An empty token becomes null, so the page request and the owned-item sync both go out
        // without an access token, as for a signed-out user.
        val token = accessToken.ifEmpty { null }
        return productRepository.fetchPage(ProductRequest(isPreLiveMode(), Headers(token)), isForce = true)
            .onSuccess { page ->
                val owned = (report(emptyList(), token) as? Result.Success)?.data ?: ownedItemRepository.getLocal()
                // The owned items come from a sync with no receipts under the same token. Any
                // non-Success answer falls back to the list kept from the last successful sync, so
                // the flags are still set but may be stale.
                applyOwnedItems(page.productList, owned, userRepository.getUserId(), Market.current, Locale.getDefault().country)
            }
    }

    /** Amazon needs no activity of the request: the current one is handed to the store. */
    override suspend fun purchase(request: PurchaseRequest): Result<List<OwnedItem>> {
        val google = request as? PurchaseRequest.Google
        // A Google request brings its own activity. Any other request uses the foreground
        // activity, and with none the call fails with UnknownError before the store is touched.
        val activity = google?.activity ?: SSActivityLifeCycle.currentActivity ?: return Result.Error(State.UnknownError)
        // Requests that are not Google requests are bought with the Subs type.
        return purchase(activity, request.sku, google?.type ?: InApp.GoogleType.Subs)
    }

    /** Buys sku in the store and reports its receipt; the owned items after it. */
    internal suspend fun purchase(activity: Activity, sku: String, type: InApp.GoogleType): Result<List<OwnedItem>> =
        when (val receipt = marketRepository.purchase(activity, sku, type)) {
            is Result.Success -> report(listOf(receipt.data))
            is Result.Error -> receipt
        }

    /**
     * A store error is returned as is, and the server is not called.
     */
    override suspend fun sync(): Result<List<OwnedItem>> =
        when (val receipts = marketRepository.getReceipts()) {
            is Result.Success -> report(receipts.data)
            is Result.Error -> receipts
        }

    /**
     * The default token is read from the user repository on each call, so a purchase or a sync
     * uses whatever token is current then; getPage passes its own.
     */
    private suspend fun report(receipts: List<IAPReceipts.Receipt>, token: String? = userRepository.getAccessToken()) =
        ownedItemRepository.sync(
            IAPReceipts(Market.current.value, userRepository.getUserId(), userRepository.getRgToken(), receipts),
            Headers(token)
        )

    override fun setPreLiveMode(isPreLiveMode: Boolean) = productRepository.setPreLiveMode(isPreLiveMode)

    override fun isPreLiveMode() = productRepository.isPreLiveMode()

    override fun getRgToken() = userRepository.getRgToken()

    override fun isLoggedIn() = userRepository.isLoggedIn()
}

/**
 * Both page kinds expose their product list, which may be null.
 */
internal val ProductPage.productList: List<Product>?
    get() = when (this) {
        is ProductPage.Interactive -> products
        is ProductPage.Ptv -> products
    }
