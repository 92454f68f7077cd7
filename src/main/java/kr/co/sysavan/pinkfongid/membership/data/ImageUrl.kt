/*
 * A thumbnail's image URLs from server JSON; medium may be null.
 */
package kr.co.sysavan.pinkfongid.membership.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ImageUrl(
    @SerializedName("medium")
    @Expose
    val medium: String?
)
