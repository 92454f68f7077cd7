package kr.co.sysavan.pinkfongid.membership.ui.view

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle

/**
 * A view of the product row that draws itself from a bundle.
 */
interface ProductBindable {
    fun <T : Product> setProduct(bundle: ProductBundle<T>)
}
