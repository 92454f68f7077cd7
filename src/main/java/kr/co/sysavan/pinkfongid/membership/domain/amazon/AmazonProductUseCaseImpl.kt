/*
 * Adds Amazon Appstore prices to the product page that the base use case builds. The base page,
 * with its owned-item flags, comes first; only when it succeeds are its SKUs gathered and sent to
 * the market repository in one detail request. Only a successful answer is merged into the
 * products, and a failed page passes through unchanged.
 */
package kr.co.sysavan.pinkfongid.membership.domain.amazon

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.allProducts
import kr.co.sysavan.pinkfongid.membership.data.mergePrice
import kr.co.sysavan.pinkfongid.membership.data.request.ProductDetailRequest
import kr.co.sysavan.pinkfongid.membership.domain.google.BaseProductUseCase
import kr.co.sysavan.pinkfongid.membership.domain.google.productList
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepository
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepository
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepository

class AmazonProductUseCaseImpl(
    productRepository: ProductRepository,
    ownedItemRepository: OwnedItemRepository,
    private val marketRepository: MarketRepository,
    userRepository: UserRepository
) : BaseProductUseCase(productRepository, ownedItemRepository, marketRepository, userRepository) {

    /** The page of either kind with its Amazon prices; a failed store lookup leaves them out. */
    override suspend fun getPage(accessToken: String): Result<ProductPage> =
        super.getPage(accessToken).onSuccess { page ->
            val skus = allProducts(page.productList) ?: return@onSuccess
            // When allProducts gives null for the list, no store lookup is made. Either way the
            // page stays a Success, whatever the lookup answers.
            marketRepository.getProductDetails(ProductDetailRequest.Amazon(skus)).onSuccess { mergePrice(page.productList, it) }
        }
}
