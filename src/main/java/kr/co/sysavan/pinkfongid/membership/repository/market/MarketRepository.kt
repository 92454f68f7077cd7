package kr.co.sysavan.pinkfongid.membership.repository.market

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.ProductDetailRequest

/**
 * The store's billing: product details, a purchase, and the purchases this device owns.
 */
interface MarketRepository {
    suspend fun getProductDetails(request: ProductDetailRequest): Result<List<ProductDetail>>

    /** The receipt of a paid purchase, or an Error (PurchaseUserCanceled when nothing was paid). */
    suspend fun purchase(activity: Activity, sku: String, type: InApp.GoogleType): Result<IAPReceipts.Receipt>

    /** The purchases the store holds for this device; Google's pass the signature check. */
    suspend fun getReceipts(): Result<List<IAPReceipts.Receipt>>
}
