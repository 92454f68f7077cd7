/*
 * Contract for a membership page over one product type T. It covers switching between live and
 * pre-live mode, login, page refresh, purchase and sync, plus purchase flows that first log in,
 * refresh, or check the chosen bundle against the bundle list.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest

interface MembershipPage<T : Product>  {

    /**
     * true-> pre-live
     * false-> live
     */
    fun setPreLiveMode(isPreLiveMode: Boolean)
    fun isPreLiveMode(): Boolean

    fun login(activity: Activity, requestCode: Int)
    fun refreshPage()
    fun purchase(request: PurchaseRequest)
    fun sync()
    fun sync(tryCount: Int)
    fun loginAndPurchase(product: Product)
    fun refreshAndPurchase(product: String)
    fun purchaseWithCheck(bundle: ProductBundle<*>, bundleList: List<ProductBundle<T>>)
    fun getRgToken(): String?
}
