/*
 * Turns a fetched product page into screen content for the base view model, which is built on
 * MembershipManager.productUseCase.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductViewModelImpl
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle

class ProductViewModelImpl : BaseProductViewModelImpl<Product.Ptv>(MembershipManager.productUseCase) {

    override fun toContent(page: ProductPage, isLoggedIn: Boolean): Content<Product.Ptv> {
        // The cast throws if any other page type arrives here.
        val ptv = page as ProductPage.Ptv
        // A null product list becomes an empty list, and each product is wrapped with the login
        // flag.
        return Content(ptv.header, ptv.products.orEmpty().map { ProductBundle.Ptv(it, isLoggedIn) }, ptv.notices)
    }
}
