package kr.co.sysavan.pinkfongid.membership.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Store SKUs of one product. Google sells a product at a sale SKU and shows an original SKU's
 * price struck through; Amazon has one SKU.
 */
data class InApp(
    @SerializedName("google_sale_sku")
    @Expose
    val googleSaleSku: String? = null,
    @SerializedName("google_original_sku")
    @Expose
    val googleOriginalSku: String? = null,
    @SerializedName("amazon_sku")
    @Expose
    val amazonSku: String? = null
) {
    enum class GoogleType(val value: String) {
        InApp("inapp"),
        Subs("subs")
    }

    fun saleSku(market: Market): String? = if (market == Market.AMAZON) amazonSku else googleSaleSku

    fun originalSku(market: Market): String? = if (market == Market.AMAZON) null else googleOriginalSku
}
