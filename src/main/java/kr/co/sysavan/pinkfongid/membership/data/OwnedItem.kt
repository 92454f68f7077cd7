package kr.co.sysavan.pinkfongid.membership.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A purchase the membership server holds. store is a Market value; userId is the PinkfongID the
 * item is bound to, or null when it is bound to the device's rg token only.
 */
data class OwnedItem(
    @SerializedName("vsku")
    @Expose
    val vsku: String,
    @SerializedName("sku")
    @Expose
    val sku: String,
    @SerializedName("store")
    @Expose
    val store: String,
    @SerializedName("user_id")
    @Expose
    val userId: String? = null
)
