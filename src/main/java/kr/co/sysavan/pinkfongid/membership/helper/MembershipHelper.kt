/*
 * Declares the membership operations a client calls: reading owned items stored locally, fetching
 * owned items, listing permissions, purchasing, syncing, cancelAll, and logging out then syncing.
 * Only getOwnedItemsFromLocal, getPermissions and logoutAndSync hand back results, the last
 * through its callback.
 */
package kr.co.sysavan.pinkfongid.membership.helper

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams

interface MembershipHelper {
    fun getOwnedItemsFromLocal(): List<OwnedItem>
    fun getOwnedItems(params: OwnedItemParams)
    fun getPermissions(): List<String>
    fun purchase(params: PurchaseParams)
    fun cancelAll()
    fun sync(params: SyncParams)
    fun logoutAndSync(onResult: (Result<List<OwnedItem>>) -> Unit)
}
