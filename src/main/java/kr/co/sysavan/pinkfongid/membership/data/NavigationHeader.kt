/*
 * Gson model of a banner with a top image, a kind that picks the tap action, an optional link and
 * optional detail images.
 */
package kr.co.sysavan.pinkfongid.membership.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NavigationHeader(
    @SerializedName("top_banner_image")
    @Expose
    val imageUrl: ImageUrl?,
    @SerializedName("kind")
    @Expose
    val kind: String = Kind.None.value,
    @SerializedName("link")
    @Expose
    val link: String? = null,
    @SerializedName("detail_images")
    @Expose
    val detailImages: List<ImageUrl>? = null
) : Banner {
    /**
     * value holds the wire strings, while the kind field stays a plain String.
     */
    enum class Kind(val value: String) {
        Detail("DETAIL"),
        External("EXTERNAL"),
        None("None")
    }
}
