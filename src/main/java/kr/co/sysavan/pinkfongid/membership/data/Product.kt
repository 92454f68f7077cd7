package kr.co.sysavan.pinkfongid.membership.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A product of the page. The server's fields come from JSON; prices and the purchase flags are
 * filled on the device by mergePrice and applyOwnedItems, so Gson skips them (transient).
 */
sealed class Product {
    abstract val vsku: String
    abstract val title: String
    abstract val type: String
    abstract val badge: String?
    abstract val thumbnail: ImageUrl?
    abstract val status: String?
    abstract val saleStatus: String?
    abstract val countries: List<String>?
    abstract val inApp: InApp?

    @Transient var saleDetail: ProductDetail? = null
    @Transient var originalDetail: ProductDetail? = null

    /** Owned in this store, bound to the signed-in ID or to this device. */
    @Transient var isSubscribed = false
    @Transient var isSubscribedFromOtherStores = false
    /** Another product of the same type is owned here, so buying this one changes the plan. */
    @Transient var isReadyForDownUpGrade = false
    @Transient var isReadyForDownUpGradeFromOtherStore = false
    @Transient var isScheduledSale = false
    @Transient var isNotSupportedCountry = false
    @Transient var isBindingByCurrentId = false
    @Transient var isBindingByOtherId = false
    @Transient var isBindingTotalSubsByCurrentId = false
    @Transient var isBindingTotalSubsByOtherId = false

    val isTotalSubs: Boolean get() = type == TOTAL_SUBS

    enum class Badge(val value: String) {
        Event("event"),
        Popular("popular"),
        Recommend("recommend"),
        Sale("sale")
    }

    data class Interactive(
        @SerializedName("vsku") @Expose override val vsku: String,
        @SerializedName("title") @Expose override val title: String,
        @SerializedName("type") @Expose override val type: String,
        @SerializedName("badge") @Expose override val badge: String? = null,
        @SerializedName("thumbnail") @Expose override val thumbnail: ImageUrl? = null,
        @SerializedName("status") @Expose override val status: String? = STATUS_LIVE,
        @SerializedName("sale_status") @Expose override val saleStatus: String? = null,
        @SerializedName("countries") @Expose override val countries: List<String>? = null,
        @SerializedName("in_app") @Expose override val inApp: InApp? = null,
        /** Amazon's period string, such as "1month" or "1year". */
        @SerializedName("subscription_period") @Expose val subscriptionPeriod: String? = null
    ) : Product() {
        enum class Type(val value: String) {
            NcItem("nc_item"),
            TotalSubs(TOTAL_SUBS)
        }

        val isNcItem: Boolean get() = type == Type.NcItem.value
        val isBindingNcItemByOtherId: Boolean get() = isNcItem && isBindingByOtherId
    }

    data class Ptv(
        @SerializedName("vsku") @Expose override val vsku: String,
        @SerializedName("title") @Expose override val title: String,
        @SerializedName("type") @Expose override val type: String,
        @SerializedName("badge") @Expose override val badge: String? = null,
        @SerializedName("thumbnail") @Expose override val thumbnail: ImageUrl? = null,
        @SerializedName("status") @Expose override val status: String? = STATUS_LIVE,
        @SerializedName("sale_status") @Expose override val saleStatus: String? = null,
        @SerializedName("countries") @Expose override val countries: List<String>? = null,
        @SerializedName("in_app") @Expose override val inApp: InApp? = null
    ) : Product() {
        enum class Type(val value: String) {
            PtvSubs("ptv_subs"),
            TotalSubs(TOTAL_SUBS)
        }

        val isPtvSubs: Boolean get() = type == Type.PtvSubs.value
        val isBindingPtvSubsByCurrentId: Boolean get() = isPtvSubs && isBindingByCurrentId
    }

    companion object {
        const val TOTAL_SUBS = "total_subs"
        const val STATUS_LIVE = "live"
        const val SALE_STATUS_SCHEDULED = "scheduled"
    }
}

/**
 * The store SKUs whose prices the page needs in the current market, or null when none.
 */
fun allProducts(products: List<Product>?): List<String>? =
    products?.flatMap { listOfNotNull(it.inApp?.saleSku(Market.current), it.inApp?.originalSku(Market.current)) }
        ?.distinct()
        ?.ifEmpty { null }

/**
 * Sets each product's sale and original detail from the store's details, by SKU.
 */
fun mergePrice(products: List<Product>?, details: List<ProductDetail>) {
    products?.forEach { product ->
        details.find { it.productId == product.inApp?.saleSku(Market.current) }?.let { product.saleDetail = it }
        details.find { it.productId == product.inApp?.originalSku(Market.current) }?.let { product.originalDetail = it }
    }
}

/**
 * Fills the purchase flags of every product from the items the server holds for this user and
 * device, the signed-in ID, the current market and the device's country.
 */
fun applyOwnedItems(products: List<Product>?, owned: List<OwnedItem>, userId: String?, market: Market, country: String) {
    val typeOf = products.orEmpty().associate { it.vsku to it.type }
    fun Product.ownedOf(sameProduct: Boolean) =
        owned.filter { if (sameProduct) it.vsku == vsku else it.vsku != vsku && typeOf[it.vsku] == type }
    val totalSubs = owned.filter { typeOf[it.vsku] == Product.TOTAL_SUBS }
    products?.forEach { product ->
        val mine = product.ownedOf(true)
        val others = if (product.type == Product.Interactive.Type.NcItem.value) emptyList() else product.ownedOf(false)
        product.isSubscribed = mine.any { it.store == market.value }
        product.isSubscribedFromOtherStores = !product.isSubscribed && mine.isNotEmpty()
        product.isReadyForDownUpGrade = mine.isEmpty() && others.any { it.store == market.value }
        product.isReadyForDownUpGradeFromOtherStore =
            mine.isEmpty() && !product.isReadyForDownUpGrade && others.isNotEmpty()
        product.isScheduledSale = product.saleStatus == Product.SALE_STATUS_SCHEDULED
        product.isNotSupportedCountry = !product.countries.isNullOrEmpty() && country !in product.countries!!
        product.isBindingByCurrentId = userId != null && mine.any { it.userId == userId }
        product.isBindingByOtherId = mine.any { it.userId != null && it.userId != userId }
        product.isBindingTotalSubsByCurrentId = userId != null && totalSubs.any { it.userId == userId }
        product.isBindingTotalSubsByOtherId = totalSubs.any { it.userId != null && it.userId != userId }
    }
}
