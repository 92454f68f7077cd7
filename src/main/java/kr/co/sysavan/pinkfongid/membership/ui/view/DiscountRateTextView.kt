/*
 * Shows a bundle's discount rate followed by a percent sign, or collapses to GONE when
 * checkDiscountRate returns null.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle

class DiscountRateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), ProductBindable {

    override fun <T : Product> setProduct(bundle: ProductBundle<T>) {
        val discountRate = bundle.checkDiscountRate()

        visibility =
            if (discountRate == null) View.GONE
            else {
                // Text changes only on the visible branch, so a hidden view keeps its previous
                // rate. For a rate of 30 the view reads 30%.
                text = "${discountRate}%"
                View.VISIBLE
            }
    }
}
