/*
 * Adds Google Play prices to the Interactive product page once the base page succeeds. The
 * products are split by flag into an NcItem group and a TotalSubs group, and each group's SKUs go
 * out in one request with that group's billing type. The answers are joined and merged into the
 * products. A group whose request fails adds no details, so the other group's prices still appear.
 */
package kr.co.sysavan.pinkfongid.membership.domain.google.interactive

import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.allProducts
import kr.co.sysavan.pinkfongid.membership.data.mergePrice
import kr.co.sysavan.pinkfongid.membership.data.request.ProductDetailRequest
import kr.co.sysavan.pinkfongid.membership.domain.google.BaseProductUseCase
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepository
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepository
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepository

class InteractiveGoogleProductUseCaseImpl(
    productRepository: ProductRepository,
    ownedItemRepository: OwnedItemRepository,
    private val marketRepository: MarketRepository,
    userRepository: UserRepository
) : BaseProductUseCase(productRepository, ownedItemRepository, marketRepository, userRepository) {

    /** The Interactive page with its prices; a failed store lookup leaves the prices out. */
    override suspend fun getPage(accessToken: String): Result<ProductPage> =
        super.getPage(accessToken).onSuccess { mergePrice(it) }

    /** Google asks details per type: NcItem SKUs as in-app items, TotalSubs SKUs as subscriptions. */
    private suspend fun mergePrice(page: ProductPage) {
        // Only an Interactive page is handled; any other kind throws IllegalArgumentException,
        // which escapes getPage.
        require(page is ProductPage.Interactive)
        // With no product list, nothing is asked for or merged.
        val products = page.products ?: return
        val details = listOf(
            InApp.GoogleType.InApp to products.filter { it.isNcItem },
            InApp.GoogleType.Subs to products.filter { it.isTotalSubs }
        ).flatMap { (type, items) ->
            val skus = allProducts(items) ?: return@flatMap emptyList()
            (marketRepository.getProductDetails(ProductDetailRequest.Google(skus, type.value)) as? Result.Success)?.data.orEmpty()
        }
        // The joined details are merged once; if both requests fail, the list is empty and no
        // prices are set.
        mergePrice(products, details)
    }
}
