/*
 * Serves the product page from a cache backed by a remote source. A normal fetch returns any
 * cached page and only otherwise does a forced fetch. A forced fetch asks the remote and stores a
 * successful page in the cache. When the forced fetch fails, it falls back to the cached page and
 * carries the error with it. Pre-live mode and clearing are passed straight to the cache.
 */
package kr.co.sysavan.pinkfongid.membership.repository.product

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCache
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.sscore.SSLogger

internal class ProductRepositoryImpl(
    private val remote: ProductRemote,
    private val cache: ProductCache
) : ProductRepository {
    override suspend fun fetchPage(
        request: ProductRequest,
        isForce: Boolean
    ): Result<ProductPage> {
        // When isForce is false, this calls the private one-argument fetchPage overload, not this
        // method again.
        return when (isForce) {
            true -> forceFetchPage(request)
            false -> fetchPage(request)
        }
    }

    private suspend fun forceFetchPage(request: ProductRequest): Result<ProductPage> {
        // Logging is wrapped in runCatching so that a logger failure cannot fail the fetch.
        runCatching { SSLogger.getLogger("Membership").debug("[Force fetch page] $request") }

        val result = when (val data = remote.getPage(request = request)) {
            is Result.Success -> {
                // Both response variants carry a ProductPage, and the exhaustive when needs a
                // branch for each one.
                val page: ProductPage = when (val response = data.data) {
                    is ProductPageResponse.Interactive -> response.productPage

                    is ProductPageResponse.Ptv -> response.productPage
                }
                // The cache is written only on success, so a failed refresh leaves whatever page
                // was cached before.
                cache.setPage(page)

                Result.success(page)
            }

            is Result.Error -> data
        }

        if (result is Result.Error) {
            // Fall back to the cached page when the remote fetch fails
            val root = cache.getPage()?.let { Result.success(it, result.error) }
            runCatching {
                SSLogger.getLogger("Membership").debug(
                    when (root != null) {
                        true -> "[Force fetch page] error. but load cache\n${root.data}"
                        else -> "[Force fetch page] error. and cache NULL!!"
                    }
                )
            }
            // Returns the cached fallback. With no cached page, the original error is returned
            // below.
            root?.let { return it }
        }

        return result
    }

    private suspend fun fetchPage(request: ProductRequest): Result<ProductPage> {
        runCatching { SSLogger.getLogger("Membership").debug("[Fetch page] $request") }

        // A cached page is returned without contacting the remote. It stays until clearCache runs
        // or a forced fetch replaces it.
        cache.getPage()?.let { page ->
            val success = Result.success(page)
            runCatching {
                SSLogger.getLogger("Membership").debug("[Fetch page] Success load page in cache.\n${success.data}")
            }
            return success
        }
        // On a cache miss, the forced fetch fills the cache when it succeeds.
        val result = forceFetchPage(request)
        runCatching { SSLogger.getLogger("Membership").debug("[Fetch page] Cache is null.") }
        return result
    }

    override fun setPreLiveMode(isPreLiveMode: Boolean) = cache.setPreLive(isPreLiveMode)

    override fun isPreLiveMode(): Boolean = cache.isPreLive()

    /**
     * After clearing, the next non-forced fetch goes to the remote.
     */
    override fun clearCache() = cache.clear()
}
