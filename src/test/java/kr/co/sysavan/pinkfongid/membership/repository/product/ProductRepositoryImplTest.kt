/*
 * Runs ProductRepositoryImpl with a remote source pointed at a running MembershipServer and an
 * in-memory cache. A normal fetch serves any cached page, whatever its pre-live flag. A forced
 * fetch replaces the cache. When a forced fetch fails, the cached page comes back with the failing
 * state. After clearCache, only the error is left.
 */
package kr.co.sysavan.pinkfongid.membership.repository.product

import kotlinx.coroutines.runBlocking
import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCache
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import membershipserver.MembershipServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductRepositoryImplTest {
    @Test
    fun normalFetchServesTheCacheAndForcedFetchReplacesItOrFallsBackToIt() = runBlocking {
        val server = MembershipServer().start()
        // Read on each fetch rather than once, as the change made further down shows.
        System.setProperty("pinkfongid.membership.server", server)
        val repository = ProductRepositoryImpl(ProductRemote(Config.Server.Interactive(true, 10000, 1)), ProductCache())
        val live = ProductRequest(false, Headers())
        val preLive = ProductRequest(true, Headers())
        // Counts the products of a successful interactive page. Any other result throws.
        fun Result<ProductPage>.products() = ((this as Result.Success).data as ProductPage.Interactive).products!!.size

        val first = repository.fetchPage(live, false) as Result.Success
        assertEquals(4, first.products())
        // A normal pre-live fetch ignores the flag and returns the very object that is cached.
        assertSame(first.data, (repository.fetchPage(preLive, false) as Result.Success).data)
        val forced = repository.fetchPage(preLive, true)
        // The forced pre-live fetch gets 5 products, one more than live, and caches that page.
        assertEquals(5, forced.products())
        // The live request is now served the cached pre-live page.
        assertEquals(5, repository.fetchPage(live, false).products())

        // Points at a missing path, so the next forced fetch gets NotFound.
        System.setProperty("pinkfongid.membership.server", server + "missing/")
        // A success carrying the cached page, with NotFound as its state.
        assertEquals(Result.success((forced as Result.Success).data, State.NotFound), repository.fetchPage(live, true))
        repository.clearCache()
        // With the cache cleared, the NotFound error is all that is left.
        assertEquals(Result.Error(State.NotFound), repository.fetchPage(live, false))
    }
}
