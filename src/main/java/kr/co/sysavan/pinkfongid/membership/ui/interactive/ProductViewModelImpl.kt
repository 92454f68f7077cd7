/*
 * Turns the Interactive product page into the content the membership page shows.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductViewModelImpl
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle

class ProductViewModelImpl : BaseProductViewModelImpl<Product.Interactive>(MembershipManager.productUseCase) {

    override fun toContent(page: ProductPage, isLoggedIn: Boolean): Content<Product.Interactive> {
        // The cast requires the use case to serve an Interactive page; any other kind throws
        // ClassCastException.
        val interactive = page as ProductPage.Interactive
        // A missing product list gives no bundles, and each bundle carries the sign-in state.
        return Content(
            interactive.header,
            interactive.products.orEmpty().map { ProductBundle.Interactive(it, isLoggedIn) },
            interactive.notices
        )
    }
}
