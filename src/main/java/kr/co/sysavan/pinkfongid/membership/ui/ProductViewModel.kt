/*
 * Holds the observable state shared by membership product screens. Subclasses write to the
 * protected mutable holders, and views read the same objects through read-only LiveData
 * properties. Banner, product bundles and notices use plain MutableLiveData. Progress, messages,
 * purchase and dialog requests, and errors use SingleLiveEvent. Pre-live mode and the token go
 * straight to the use case, and each subclass supplies restore.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kr.co.sysavan.pinkfongid.membership.data.Banner
import kr.co.sysavan.pinkfongid.membership.data.Notice
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase
import kr.co.sysavan.pinkfongid.membership.util.SingleLiveEvent

/**
 * T is the product type carried by the product bundles and by the purchase and dialog events.
 */
abstract class ProductViewModel <T: Product>(
    private val useCase: ProductUseCase
): ViewModel() , MembershipPage<T>{

    protected val _banner = MutableLiveData<Banner>()
    /**
     * Each public property is the same object as its holder, typed as LiveData so observers cannot
     * post to it.
     */
    val banner: LiveData<Banner> = _banner

    protected val _productList = MutableLiveData<List<ProductBundle<T>>>()
    val productList: LiveData<List<ProductBundle<T>>> = _productList

    protected val _noticeList = MutableLiveData<List<Notice>>()
    val noticeList : LiveData<List<Notice>> = _noticeList

    protected val _progress = SingleLiveEvent<Boolean>()
    val progress: LiveData<Boolean> = _progress

    protected val _message = SingleLiveEvent<String>()
    val message: LiveData<String> = _message

    protected val _resMessage = SingleLiveEvent<Int>()
    val resMessage: LiveData<Int> = _resMessage

    protected val _purchase = SingleLiveEvent<T>()
    val purchase : LiveData<T> = _purchase

    protected val _purchaseAfterLogin = SingleLiveEvent<T>()
    val purchaseAfterLogin : LiveData<T> = _purchaseAfterLogin

    /**
     * Pairs a State with an Int code, but the activity helper's observer reads only the State.
     */
    protected val _restoreError = SingleLiveEvent<Pair<State, Int>>()
    val restoreError : LiveData<Pair<State, Int>> = _restoreError

    protected val _retryOver = SingleLiveEvent<Any>()
    val retryOver : LiveData<Any > = _retryOver

    protected val _error = SingleLiveEvent<State>()
    val error : LiveData<State> = _error

    protected val _purchasableDialog = SingleLiveEvent<T>()
    val purchasableDialog : LiveData<T> = _purchasableDialog

    protected val _unPurchasableDialog = SingleLiveEvent<T>()
    val unPurchasableDialog : LiveData<T> = _unPurchasableDialog


    override fun setPreLiveMode(isPreLiveMode: Boolean) = useCase.setPreLiveMode(isPreLiveMode)

    override fun isPreLiveMode(): Boolean = useCase.isPreLiveMode()

    override fun getRgToken(): String = useCase.getRgToken()

    /**
     * The activity helper passes this as the retry action of its restore-error and HTTP or
     * unknown-error dialogs.
     */
    abstract fun restore()

}
