// Stand-in for the products set up in the Google Play Console and the Amazon Appstore developer
// console: one catalogue data file, stubs/data/billing_catalogue.json, read by both billing stand-ins.
package billing

import com.google.gson.Gson

object BillingCatalogue {
    /** type: "inapp"/"subs" (google), "ENTITLED"/"SUBSCRIPTION" (amazon); period in ISO 8601 form ("P1M"). */
    class Item(
        val sku: String, val store: String, val type: String, val price: String,
        val micros: Long, val currency: String, val period: String?, val title: String
    )

    val items: List<Item> by lazy {
        javaClass.getResourceAsStream("/billing_catalogue.json")!!.reader().use { Gson().fromJson(it, Array<Item>::class.java).toList() }
    }

    fun of(store: String, skus: List<String>) = items.filter { it.store == store && it.sku in skus }
}
