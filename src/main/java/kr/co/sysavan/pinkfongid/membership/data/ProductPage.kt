/*
 * Holds one product page as parsed by Gson, with a variant for Interactive products and one for
 * Ptv products that share a layout of header, products and notices.
 */
package kr.co.sysavan.pinkfongid.membership.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

sealed class ProductPage {
    /**
     * Every field is nullable, so a response missing one of these JSON keys still parses and
     * callers must check for null.
     */
    internal data class Interactive(
        @SerializedName("navigation_header")
        @Expose
        val header: NavigationHeader?,
        @SerializedName("products")
        @Expose
        val products: List<Product.Interactive>?,
        @SerializedName("notices")
        @Expose
        val notices: List<Notice>?
    ): ProductPage()

    internal data class Ptv(
        @SerializedName("navigation_header")
        @Expose
        val header: NavigationHeader?,
        @SerializedName("products")
        @Expose
        val products: List<Product.Ptv>?,
        @SerializedName("notices")
        @Expose
        val notices: List<Notice>?,
    ): ProductPage()
}
