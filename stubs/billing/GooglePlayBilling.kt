// Stand-in for the Google Play billing service. Product details come from the catalogue
// (BillingCatalogue). A purchase answers unpaid (the user cancelled) and nothing is owned, unless a
// test recorded a paid purchase with recordPaidPurchase: the test signs the purchase JSON with its
// own key (set as Security.BASE_64_ENCODED_PUBLIC_KEY); this stand-in signs nothing.
package billing

import android.app.Activity
import com.google.gson.JsonParser

object GooglePlayBilling {
    /** originalJson carries at least "productId" and "purchaseToken". */
    class Purchase(val originalJson: String, val signature: String) {
        private val json = JsonParser.parseString(originalJson).asJsonObject
        val productId: String = json["productId"].asString
        val purchaseToken: String = json["purchaseToken"].asString
    }

    private val paid = mutableListOf<Purchase>()

    fun querySkuDetails(type: String, skus: List<String>) = BillingCatalogue.of("google", skus).filter { it.type == type }

    /** The recorded paid purchase of sku, or null: the user cancelled. */
    fun launchBillingFlow(activity: Activity, sku: String, type: String): Purchase? = paid.lastOrNull { it.productId == sku }

    fun queryPurchases(): List<Purchase> = paid.toList()

    @JvmStatic
    fun recordPaidPurchase(originalJson: String, signature: String) {
        paid += Purchase(originalJson, signature)
    }

    @JvmStatic
    fun reset() = paid.clear()
}
