/*
 * Shows a product's original price with a strike-through line, or hides the view when the bundle
 * asks for it or no original price is available.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle

class OriginalPriceTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context,
    attrs,
    defStyleAttr
),
    ProductBindable {

    override fun <T : Product> setProduct(bundle: ProductBundle<T>) {
        if (bundle.isOriginalPriceInvisible()) {
            // INVISIBLE rather than GONE keeps the view's layout space, so neighbouring views do
            // not shift.
            visibility = INVISIBLE
            return
        }

        // Missing detail or price returns early with the view hidden, so a reused view shows no
        // earlier product's price.
        visibility = INVISIBLE
        val originalDetail = bundle.product.originalDetail ?: return
        text = originalDetail.price ?: return
        // The strike-through flag is OR-ed in, so paint flags already set on the view are kept.
        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        visibility = VISIBLE
    }
}
