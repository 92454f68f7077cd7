/*
 * An image view in a product row that shows a purchased stamp when the bound product is subscribed
 * and leaves the layout when it is not.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle

/**
 * JvmOverloads creates the one-, two- and three-argument constructors, so XML inflation and code
 * can both build it.
 */
class StampView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ProductBindable {

    /**
     * The "purchased" stamp shows only over a product owned in this store.
     */
    override fun <T : Product> setProduct(bundle: ProductBundle<T>) {
        if (bundle.product.isSubscribed) {
            setImageResource(R.drawable.product_stamp_purchased)
            visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so a row that is not purchased keeps no empty space for
            // the stamp.
            visibility = View.GONE
        }
    }
}
