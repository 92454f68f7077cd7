package kr.co.sysavan.pinkfongid.membership.data.request

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.Product

/**
 * A purchase of a page product at its store SKU. create gives null when the product has no SKU
 * in that store.
 */
sealed class PurchaseRequest {
    abstract val product: Product
    abstract val sku: String

    class Google(val activity: Activity, override val product: Product, override val sku: String, val type: InApp.GoogleType) :
        PurchaseRequest() {
        companion object {
            fun create(activity: Activity, product: Product): Google? =
                product.inApp?.googleSaleSku?.let { sku ->
                    val type = if ((product as? Product.Interactive)?.isNcItem == true) InApp.GoogleType.InApp else InApp.GoogleType.Subs
                    Google(activity, product, sku, type)
                }
        }
    }

    class Amazon(override val product: Product, override val sku: String) : PurchaseRequest() {
        companion object {
            fun create(product: Product): Amazon? = product.inApp?.amazonSku?.let { Amazon(product, it) }
        }
    }
}
