package kr.co.sysavan.pinkfongid.membership.ui

import android.app.Activity
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Banner
import kr.co.sysavan.pinkfongid.membership.data.Notice
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase
import kr.co.sysavan.sscore.SSActivityLifeCycle

/**
 * The page logic shared by both membership pages. Subclasses only turn their page type into
 * bundles.
 */
abstract class BaseProductViewModelImpl<T : Product>(
    private val useCase: ProductUseCase
) : ProductViewModel<T>(useCase) {

    /** What the page shows, taken from the server's page. */
    protected class Content<T : Product>(
        val header: Banner?,
        val bundles: List<ProductBundle<T>>,
        val notices: List<Notice>?
    )

    protected abstract fun toContent(page: ProductPage, isLoggedIn: Boolean): Content<T>

    /** The sync attempt that ran last; restore() runs the next one. */
    private var tryCount = 0

    override fun refreshPage() {
        viewModelScope.launch { loadPage() }
    }

    /**
     * Shows the loading rows, then the page. A page served from the cache (a Success with an
     * error) is shown as well. On an error the failed rows show and the error is posted.
     */
    private suspend fun loadPage(): Boolean {
        _productList.value = null
        return when (val result = useCase.getPage(MembershipManager.getPinkfongId().accessToken ?: "")) {
            is Result.Success -> {
                val content = toContent(result.data, useCase.isLoggedIn())
                content.header?.let { _banner.value = it }
                _productList.value = content.bundles
                _noticeList.value = content.notices.orEmpty()
                true
            }
            is Result.Error -> {
                _productList.value = emptyList()
                _error.value = result.error
                false
            }
        }
    }

    /**
     * The first matching flag wins. Products that cannot be bought here give a message; a
     * subscription needs sign-in; a plan change asks first; anything else goes to purchase.
     */
    override fun purchaseWithCheck(bundle: ProductBundle<*>, bundleList: List<ProductBundle<T>>) {
        val product = bundleList.find { it.product.vsku == bundle.product.vsku }?.product
        val message = when {
            product == null || product.isNotSupportedCountry -> R.string.membership_item_unavailable
            product.isScheduledSale -> R.string.schedule_for_sale_btn
            product.isSubscribedFromOtherStores || product.isReadyForDownUpGradeFromOtherStore ->
                R.string.purchased_from_other_store_btn
            product.isBindingByOtherId -> R.string.membership_bound_to_other_id
            product.isSubscribed ->
                if (product.isNcItem()) R.string.purchased_nc_item_btn else R.string.purchased_subs_btn
            else -> null
        }
        when {
            message != null -> _resMessage.value = message
            !product!!.isNcItem() && !useCase.isLoggedIn() -> _unPurchasableDialog.value = product
            product.isReadyForDownUpGrade -> _purchasableDialog.value = product
            else -> _purchase.value = product
        }
    }

    private fun Product.isNcItem() = this is Product.Interactive && isNcItem

    override fun purchase(request: PurchaseRequest) {
        viewModelScope.launch {
            when (val result = useCase.purchase(request)) {
                is Result.Success -> loadPage()
                is Result.Error -> _error.value = result.error
            }
        }
    }

    override fun login(activity: Activity, requestCode: Int) {
        MembershipManager.getPinkfongId().loginAsync(activity) { refreshPage() }
    }

    /**
     * Signs in on the current activity, then buys the product as the refreshed page shows it.
     */
    override fun loginAndPurchase(product: Product) {
        val activity = SSActivityLifeCycle.currentActivity ?: run {
            _resMessage.value = R.string.membership_unknown_error
            return
        }
        MembershipManager.getPinkfongId().loginAsync(activity) {
            if (useCase.isLoggedIn()) refreshAndPurchase(product.vsku) else refreshPage()
        }
    }

    override fun refreshAndPurchase(product: String) {
        viewModelScope.launch {
            if (!loadPage()) return@launch
            val bundles = _productList.value.orEmpty()
            bundles.find { it.product.vsku == product }?.let { purchaseWithCheck(it, bundles) }
        }
    }

    override fun sync() = sync(1)

    /**
     * A failed sync offers a retry (restore) until the server's retry count is passed.
     */
    override fun sync(tryCount: Int) {
        this.tryCount = tryCount
        viewModelScope.launch {
            when (val result = useCase.sync()) {
                is Result.Success -> {
                    this@BaseProductViewModelImpl.tryCount = 0
                    loadPage()
                }
                is Result.Error -> {
                    if (tryCount > MembershipManager.config.server.retryCount) _retryOver.value = Unit
                    else _restoreError.value = result.error to tryCount
                }
            }
        }
    }

    /** The retry of a failed sync or page: the next sync, then the page again. */
    override fun restore() = sync(tryCount + 1)
}
