/*
 * Shows a product image from a URL or a drawable resource, with each corner rounded to its own
 * radius. Both setImage overloads apply the corner shape first and then load the image, so the
 * rounding is already set when the image is drawn.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily

import kr.co.sysavan.pinkfongid.membership.R

class ProductImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShapeableImageView(
    context,
    attrs,
    defStyleAttr
),
    Radiusable {

    override fun setImage(url: String?, corner: Radiusable.Corner) {
        setCorner(corner)
        // Glide is bound to this view's lifecycle, and a failed load shows
        // product_img_load_fail_img instead.
        Glide.with(this)
            .load(url)
            .error(R.drawable.product_img_load_fail_img)
            .into(this)
    }

    override fun setImage(@DrawableRes resId: Int, corner: Radiusable.Corner) {
        setCorner(corner)
        setImageResource(resId)
    }

    override fun setCorner(corner: Radiusable.Corner) {
        // The builder copies the current shape model, so only the four corner treatments change. A
        // radius of 0f gives a square corner.
        shapeAppearanceModel = shapeAppearanceModel.toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, corner.topLeft)
            .setTopRightCorner(CornerFamily.ROUNDED, corner.topRight)
            .setBottomLeftCorner(CornerFamily.ROUNDED, corner.bottomLeft)
            .setBottomRightCorner(CornerFamily.ROUNDED, corner.bottomRight)
            .build()
    }
}
