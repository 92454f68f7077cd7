/*
 * Shows membership products in a RecyclerView, with each row being a loading placeholder, a
 * failure placeholder or a purchasable product card. setProducts decides the row set: null means
 * still loading, empty means loading failed, and anything else is shown deduplicated in its given
 * order. getItemViewType maps each item's class to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder back on the same mapping, so those three
 * must stay in step. Tapping a card's purchase area passes its bundle to the onClick callback
 * given to the constructor.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.ui.view.BadgeImageView
import kr.co.sysavan.pinkfongid.membership.ui.view.OriginalPriceArea
import kr.co.sysavan.pinkfongid.membership.ui.view.ProductImageView
import kr.co.sysavan.pinkfongid.membership.ui.view.Radiusable
import kr.co.sysavan.pinkfongid.membership.ui.view.SalePricePerMonthTextView
import kr.co.sysavan.pinkfongid.membership.ui.view.SalePriceTextView
import kr.co.sysavan.pinkfongid.membership.ui.view.StampView
import kr.co.sysavan.pinkfongid.membership.ui.view.setImage
import kr.co.sysavan.pinkfongid.membership.util.getDimens

class ProductListAdapter(private val onClick: (ProductBundle<*>) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val LOADING_TYPE = 0
        private const val PRODUCT_TYPE = 1
        private const val FAILED_PRODUCT_TYPE = 2
    }

    /**
     * Holds row items of any DrawableProduct kind. The whole list is replaced on each setProducts
     * call.
     */
    private val products = mutableListOf<DrawableProduct>()

    /**
     * Starts with three loading rows so placeholders appear before the first setProducts call.
     */
    init {
        if (!products.isEmpty()) {
            products.clear()
        }
        this.products.addAll(LoadingProduct.default)
        notifyDataSetChanged()
    }

    /**
     * Only the three type constants returned by getItemViewType are valid here; any other value
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            LOADING_TYPE -> LoadingProductViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.content_product_loading_view,
                    parent,
                    false
                )
            )

            PRODUCT_TYPE -> ProductViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.content_product_view,
                    parent,
                    false
                ),
                onClick
            )

            FAILED_PRODUCT_TYPE -> FailedProductViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.content_product_failed_load_view,
                    parent,
                    false
                )
            )

            else -> throw IllegalArgumentException()
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows have nothing to bind. The casts hold because getItemViewType gave each
        // item's class its matching holder.
        when (val product = products[position]) {
            is ProductBundle<*> -> (holder as ProductViewHolder).bind(product)
            is FailedProduct -> (holder as FailedProductViewHolder).bind(product)
            else -> Unit
        }
    }

    /**
     * null maps to three loading rows and an empty list to three failure rows. Otherwise toSet
     * drops items equal to an earlier one and keeps first-seen order, so [A, B, A] shows as A, B.
     */
    fun setProducts(items: List<DrawableProduct>?) {
        this.products.clear()
        this.products.addAll(
            when {
                items == null -> LoadingProduct.default
                items.isEmpty() -> FailedProduct.default
                else -> items.toSet()
            })
        // Rebinds every row, because no per-item change is reported.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (products[position]) {
            is ProductBundle<*> -> PRODUCT_TYPE
            is LoadingProduct -> LOADING_TYPE
            is FailedProduct -> FAILED_PRODUCT_TYPE
        }
    }

    override fun getItemCount(): Int = products.size

    class LoadingProductViewHolder(private val view: View) : RecyclerView.ViewHolder(view)

    class FailedProductViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        private val mainView: ProductImageView = view.findViewById(R.id.img)

        /**
         * Draws the fail image with both corner values set to the product item radius dimension.
         */
        fun bind(item: FailedProduct) {
            mainView.setImage(
                resId = item.failImgResId,
                corner = Radiusable.Corner(
                    itemView.getDimens(R.dimen.product_item_radius),
                    itemView.getDimens(R.dimen.product_item_radius)
                )
            )
        }
    }

    class ProductViewHolder(
        private val view: View,
        private val onClick: (ProductBundle<*>) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val mainView: ProductImageView = view.findViewById(R.id.main_img)
        private val purchasableTouchArea: View = view.findViewById(R.id.purchase_able_touch_area)
        private val stampView: StampView = view.findViewById(R.id.stamp)
        private val badgeView: BadgeImageView = view.findViewById(R.id.badge_img)
        private val titleView: TextView = view.findViewById(R.id.title)
        private val originalPriceView: OriginalPriceArea = view.findViewById(R.id.original_price_area)
        private val pricePerMonth: SalePricePerMonthTextView = view.findViewById(R.id.price_per_month)
        private val salePriceTextView: SalePriceTextView = view.findViewById(R.id.sale_price_text)

        /**
         * Each child view reads what it needs from the bundle itself. The click listener is set
         * again on every bind so that a recycled holder reports its current item.
         */
        fun bind(item: ProductBundle<*>) {
            mainView.setImage(item)
            stampView.setProduct(item)

            badgeView.setImage(item)

            titleView.text = item.product.title
            originalPriceView.setProduct(item)
            pricePerMonth.setProduct(item)
            salePriceTextView.setProduct(item)
            purchasableTouchArea.setOnClickListener { onClick(item) }
        }
    }
}
