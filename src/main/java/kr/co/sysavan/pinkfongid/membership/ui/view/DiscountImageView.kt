/*
 * Shows the discount icon only when the bundle yields a discount rate, and is GONE otherwise. The
 * drawable is set by whoever creates the view, as OriginalPriceArea does.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle

class DiscountImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ProductBindable {

    override fun <T : Product> setProduct(bundle: ProductBundle<T>) {
        visibility = if (bundle.checkDiscountRate() == null) View.GONE else View.VISIBLE
    }
}
