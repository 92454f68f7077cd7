package kr.co.sysavan.pinkfongid.membership.repository.membership

import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result

/**
 * The owned items the membership server holds. sync reports the store's receipts (possibly none)
 * and answers every item of the user and the rg token; the last answer is kept as the local list.
 */
interface OwnedItemRepository {
    suspend fun sync(receipts: IAPReceipts, headers: Headers): Result<List<OwnedItem>>
    fun getLocal(): List<OwnedItem>
}
