/*
 * Loads the product page through the base use case and, on success, adds Google subscription
 * prices to a Ptv page using product details fetched from the market repository. The merge returns
 * nothing, and getPage returns the same page object it handed to the merge.
 */
package kr.co.sysavan.pinkfongid.membership.domain.google.pinkfongtv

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

class PtvGoogleProductUseCaseImpl(
    private val productRepository: ProductRepository,
    private val ownedItemRepository: OwnedItemRepository,
    private val marketRepository: MarketRepository,
    private val userRepository: UserRepository
) : BaseProductUseCase(productRepository, ownedItemRepository, marketRepository, userRepository) {

    /**
     * The private one-argument mergePrice overload runs only when the base fetch succeeds.
     */
    override suspend fun getPage(accessToken: String): Result<ProductPage> {
        return super.getPage(accessToken)
            .onSuccess { mergePrice(it) }
    }

    private suspend fun mergePrice(page: ProductPage) {
        // Throws IllegalArgumentException for any page that is not ProductPage.Ptv.
        require(page is ProductPage.Ptv)

        // Returns early on an empty product list, and again if allProducts yields nothing, so no
        // market request is ever sent without products.
        if (page.products.isNullOrEmpty()) return
        val products = allProducts(page.products)
        if (products.isNullOrEmpty()) return

        // Requests details as the subscription type for every product that allProducts collected.
        val request = ProductDetailRequest.Google(
            products = products,
            type = InApp.GoogleType.Subs.value
        )
        // A failed market call is ignored, and the page is returned without merged prices.
        marketRepository.getProductDetails(request)
            .onSuccess {
                // This two-argument call resolves to the imported mergePrice.
                mergePrice(page.products, it)
            }
    }
}
