/*
 * Sends receipts to the membership server over HTTP and keeps the answer in memory for local
 * reads.
 */
package kr.co.sysavan.pinkfongid.membership.repository.membership

import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.gson
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.httpCall

internal class OwnedItemRepositoryImpl(private val server: Config.Server) : OwnedItemRepository {
    /**
     * Volatile because a sync may write it on one thread while getLocal reads on another. It is
     * empty until the first successful sync.
     */
    @Volatile
    private var local: List<OwnedItem> = emptyList()

    override suspend fun sync(receipts: IAPReceipts, headers: Headers): Result<List<OwnedItem>> =
        httpCall(server, "v1/owned-items/sync", headers, gson.toJson(receipts)) {
            // The server's JSON array is parsed into owned items. Only a Success replaces the
            // local list, so a failure keeps the previous one.
            gson.fromJson(it, Array<OwnedItem>::class.java).toList()
        }.onSuccess { local = it }

    override fun getLocal() = local
}
