// Stand-in for the Amazon Appstore billing service. Product data come from the catalogue
// (BillingCatalogue). A purchase answers unpaid (the user cancelled) and nothing is owned, unless a
// test recorded a paid purchase of the SKU with recordPaidPurchase.
package billing

import java.util.UUID

object AmazonAppstoreBilling {
    class Receipt(val sku: String, val receiptId: String)

    private val paid = mutableListOf<Receipt>()

    fun getProductData(skus: List<String>) = BillingCatalogue.of("amazon", skus)

    /** The recorded paid purchase of sku, or null: the user cancelled. */
    fun purchase(sku: String): Receipt? = paid.lastOrNull { it.sku == sku }

    fun getPurchaseUpdates(): List<Receipt> = paid.toList()

    @JvmStatic
    fun recordPaidPurchase(sku: String) {
        paid += Receipt(sku, UUID.randomUUID().toString())
    }

    @JvmStatic
    fun reset() = paid.clear()
}
