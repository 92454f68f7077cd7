/*
 * Runs the SDK's membership calls through the shared use case and the owned-item repository. Each
 * call is launched on one scope whose jobs run on the main dispatcher. The scope's SupervisorJob
 * keeps one failing call from cancelling the others.
 */
package kr.co.sysavan.pinkfongid.membership.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kr.co.sysavan.pinkfongid.PinkfongID
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.domain.google.BaseProductUseCase
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepository

/**
 * The SDK's calls without a page, for either market (the use case holds the market). Callbacks
 * run on the main thread.
 */
internal class MembershipHelperImpl(
    private val useCase: BaseProductUseCase,
    private val ownedItemRepository: OwnedItemRepository,
    private val pinkfongId: PinkfongID
) : MembershipHelper {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun getOwnedItemsFromLocal() = ownedItemRepository.getLocal()

    override fun getOwnedItems(params: OwnedItemParams) {
        scope.launch { params.callback(useCase.sync()) }
    }

    /**
     * Reads only the last synced owned items and makes no network call. Items with vskus A, A and
     * B give [A, B].
     */
    override fun getPermissions() = getOwnedItemsFromLocal().map { it.vsku }.distinct()

    override fun purchase(params: PurchaseParams) {
        scope.launch { params.callback?.invoke(useCase.purchase(params.activity, params.sku, params.type).toVskus()) }
    }

    /**
     * cancelChildren cancels the launched calls but not the scope's own job, so later calls still
     * launch. A cancelled call never runs its callback.
     */
    override fun cancelAll() = scope.coroutineContext.cancelChildren()

    override fun sync(params: SyncParams) {
        scope.launch { params.callback?.invoke(useCase.sync().toVskus()) }
    }

    override fun logoutAndSync(onResult: (Result<List<OwnedItem>>) -> Unit) {
        // The sync is launched only from the logout callback, so the owned items are fetched after
        // the logout completes.
        pinkfongId.logoutAsync(true) { scope.launch { onResult(useCase.sync()) } }
    }

    /**
     * A Success keeps its error next to the distinct vskus, so a partial answer still reports what
     * went wrong.
     */
    private fun Result<List<OwnedItem>>.toVskus(): Result<List<String>> = when (this) {
        is Result.Success -> Result.success(data.map { it.vsku }.distinct(), error)
        is Result.Error -> this
    }
}
