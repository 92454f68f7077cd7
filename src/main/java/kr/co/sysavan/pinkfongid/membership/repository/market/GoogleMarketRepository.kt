/*
 * Implements the market repository on the Google Play billing wrapper. Details are queried by
 * billing type, and purchases run through the billing flow on the given activity. Both a new
 * purchase and the held ones are checked against the app's signing key before they become receipts
 * keyed by product id and purchase token.
 */
package kr.co.sysavan.pinkfongid.membership.repository.market

import android.app.Activity
import billing.GooglePlayBilling
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.request.ProductDetailRequest
import kr.co.sysavan.pinkfongid.membership_google.Security

/**
 * Google Play billing. A purchase whose signature fails the app's key is not owned.
 */
internal class GoogleMarketRepository : MarketRepository {
    override suspend fun getProductDetails(request: ProductDetailRequest): Result<List<ProductDetail>> {
        // A request that is not a Google request, such as Amazon's, is queried as subscriptions.
        val type = (request as? ProductDetailRequest.Google)?.type ?: InApp.GoogleType.Subs.value
        return Result.success(GooglePlayBilling.querySkuDetails(type, request.products).map {
            ProductDetail.Google(it.price, it.micros, it.currency, it.sku, it.period, it.title, it.type)
        })
    }

    override suspend fun purchase(activity: Activity, sku: String, type: InApp.GoogleType): Result<IAPReceipts.Receipt> {
        val purchase = GooglePlayBilling.launchBillingFlow(activity, sku, type.value)
            ?: return Result.Error(State.PurchaseUserCanceled)
        // A purchase that fails the check returns InvalidItem, so no receipt for it reaches the
        // server.
        if (!purchase.isVerified()) return Result.Error(State.InvalidItem)
        return Result.success(IAPReceipts.Receipt(purchase.productId, purchase.purchaseToken))
    }

    /**
     * Unverified purchases are dropped without an error, so the list can be shorter than what the
     * store holds.
     */
    override suspend fun getReceipts(): Result<List<IAPReceipts.Receipt>> =
        Result.success(GooglePlayBilling.queryPurchases().filter { it.isVerified() }
            .map { IAPReceipts.Receipt(it.productId, it.purchaseToken) })

    private fun GooglePlayBilling.Purchase.isVerified() = Security.verifyPurchase(originalJson, signature)
}
