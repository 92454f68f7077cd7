/*
 * Builds a horizontal row showing a product's original price, discount rate and discount icon. The
 * three children are built once, added in that order in init, and start GONE. setProduct first
 * decides whether the whole row shows. Only when it is visible does it forward the bundle to each
 * child, which then sets its own visibility and content.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle
import kr.co.sysavan.pinkfongid.membership.util.fromDp
import kr.co.sysavan.pinkfongid.membership.util.getDimens

class OriginalPriceArea @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ProductBindable {

    /**
     * marginEnd spaces the price from the discount rate. The dimension from getDimens is truncated
     * to whole pixels with toInt.
     */
    private val originalPriceTextView =
        OriginalPriceTextView(context).apply {
            layoutParams =
                LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginEnd =
                        getDimens(R.dimen.product_item_original_price_margin_end).toInt()
                }
            includeFontPadding = false
            setTextColor(ContextCompat.getColor(context, R.color.colorSteel))
            textSize = fromDp(R.dimen.product_item_original_price_text_size)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }

    private val discountRateTextView =
        DiscountRateTextView(context).apply {
            layoutParams =
                LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginEnd =
                        getDimens(R.dimen.product_item_discount_rate_margin_end).toInt()
                }
            includeFontPadding = false
            setTextColor(ContextCompat.getColor(context, R.color.colorHotPink2))
            textSize = fromDp(R.dimen.product_item_discount_rate_text_size)
            // Bolds the text while keeping the current typeface family.
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }

    private val discountImageView =
        DiscountImageView(context).apply {
            layoutParams =
                LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // ImageView has no gravity, so this sets the gravity of this layout
            gravity = Gravity.CENTER
            // FIT_XY stretches the down icon to fill the view's bounds.
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.icon_down)
            visibility = View.GONE
        }


    init {
        orientation = HORIZONTAL
        addView(originalPriceTextView)
        addView(discountRateTextView)
        addView(discountImageView)
    }

    override fun <T : Product> setProduct(bundle: ProductBundle<T>) {
        // Both branches apply the same rule. Because this when is an expression with no else, it
        // must cover every bundle type, so a new type fails to compile until it is handled here.
        visibility =
            when (bundle) {
                is ProductBundle.Interactive -> {
                    // INVISIBLE rather than GONE keeps the row's space in the layout for
                    // unsupported countries or missing original details.
                    if (bundle.product.isNotSupportedCountry || bundle.product.originalDetail == null) View.INVISIBLE
                    else View.VISIBLE
                }

                is ProductBundle.Ptv -> {
                    if (bundle.product.isNotSupportedCountry || bundle.product.originalDetail == null) View.INVISIBLE
                    else View.VISIBLE
                }
            }

        // A hidden row does not rebind its children, so they keep the state from the last visible
        // bundle.
        if (visibility == View.VISIBLE) {
            setChild(bundle)
        }
    }

    /**
     * Each child decides its own visibility. The rate text and the icon both go GONE when
     * checkDiscountRate gives null.
     */
    private fun setChild(bundle: ProductBundle<*>) {
        originalPriceTextView.setProduct(bundle)
        discountRateTextView.setProduct(bundle)
        discountImageView.setProduct(bundle)
    }
}
