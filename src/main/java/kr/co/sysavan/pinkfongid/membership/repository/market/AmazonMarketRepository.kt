/*
 * Implements the market repository on the Amazon Appstore billing wrapper. Each store record
 * becomes one product detail or one receipt under the store's SKU.
 */
package kr.co.sysavan.pinkfongid.membership.repository.market

import android.app.Activity
import billing.AmazonAppstoreBilling
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.request.ProductDetailRequest

/**
 * Amazon Appstore billing. One SKU per product; the receipt id stands as the purchase token.
 */
internal class AmazonMarketRepository : MarketRepository {
    /**
     * The request's billing type is not read: all products go in one query, and the result is
     * always wrapped in Success.
     */
    override suspend fun getProductDetails(request: ProductDetailRequest): Result<List<ProductDetail>> =
        Result.success(AmazonAppstoreBilling.getProductData(request.products).map { ProductDetail.Amazon(it.sku, it.price, it.type) })

    /**
     * The activity and type are not used. A null purchase result is reported as
     * PurchaseUserCanceled.
     */
    override suspend fun purchase(activity: Activity, sku: String, type: InApp.GoogleType): Result<IAPReceipts.Receipt> =
        AmazonAppstoreBilling.purchase(sku)?.let { Result.success(IAPReceipts.Receipt(it.sku, it.receiptId)) }
            ?: Result.Error(State.PurchaseUserCanceled)

    override suspend fun getReceipts(): Result<List<IAPReceipts.Receipt>> =
        Result.success(AmazonAppstoreBilling.getPurchaseUpdates().map { IAPReceipts.Receipt(it.sku, it.receiptId) })
}
