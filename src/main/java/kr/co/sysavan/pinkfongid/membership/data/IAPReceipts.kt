package kr.co.sysavan.pinkfongid.membership.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * What a sync reports to the membership server: the store's purchases of this device and who
 * holds them.
 */
data class IAPReceipts(
    @SerializedName("store")
    @Expose
    val store: String,
    @SerializedName("user_id")
    @Expose
    val userId: String?,
    @SerializedName("rg_token")
    @Expose
    val rgToken: String,
    @SerializedName("receipts")
    @Expose
    val receipts: List<Receipt>
) {
    data class Receipt(
        @SerializedName("sku")
        @Expose
        val sku: String,
        @SerializedName("purchase_token")
        @Expose
        val purchaseToken: String
    )
}
