/*
 * Shows a product's badge as a shapeable image. setProduct picks one of four badge drawables from
 * the bundle's badge value, or hides the view. setCorner rounds each corner separately.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle

class BadgeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr), Radiusable, ProductBindable {

    override fun <T : Product> setProduct(bundle: ProductBundle<T>) {
        // This first pass decides visibility from the bundle alone. The badge lookup below can
        // still hide the view.
        visibility = if (bundle.isBadgeInvisible()) View.GONE else View.VISIBLE

        if (visibility == View.VISIBLE) {
            // A badge value that matches none of the four entries maps to null, so the view goes
            // GONE. setImageResource returns Unit, so run only fires on that null.
            when (bundle.product.badge) {
                Product.Badge.Event.value -> R.drawable.product_badge_event
                Product.Badge.Popular.value -> R.drawable.product_badge_popular
                Product.Badge.Recommend.value -> R.drawable.product_badge_recommend
                Product.Badge.Sale.value -> R.drawable.product_badge_sale
                else -> null
            }?.let(::setImageResource) ?: run { visibility = View.GONE }
        }
    }

    override fun setCorner(corner: Radiusable.Corner) {
        // toBuilder keeps the existing shape settings and replaces only the four corners, each
        // with the ROUNDED family and its own radius.
        shapeAppearanceModel = shapeAppearanceModel.toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, corner.topLeft)
            .setTopRightCorner(CornerFamily.ROUNDED, corner.topRight)
            .setBottomLeftCorner(CornerFamily.ROUNDED, corner.bottomLeft)
            .setBottomRightCorner(CornerFamily.ROUNDED, corner.bottomRight)
            .build()
    }
}
