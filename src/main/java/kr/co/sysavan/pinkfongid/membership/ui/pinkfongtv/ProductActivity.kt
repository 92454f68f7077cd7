package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import android.os.Bundle
import androidx.activity.viewModels
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductActivity
import kr.co.sysavan.pinkfongid.membership.ui.HiddenViewAccessible
import kr.co.sysavan.pinkfongid.membership.ui.delegate.MembershipActivityLiveDataHelperImpl
import kr.co.sysavan.pinkfongid.membership.ui.showPreLiveSwitch

/**
 * Hosts the membership page. The view model is activity-scoped, so the fragment shares it.
 */
class ProductActivity : BaseProductActivity(), HiddenViewAccessible {

    private val viewModel by viewModels<ProductViewModelImpl>()

    override fun getLayoutId(): Int = R.layout.activity_product

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, ProductFragment.createInstance())
                .commit()
        }
        MembershipActivityLiveDataHelperImpl(this, viewModel).run {
            observeMessage()
            observeResMessage()
            observeRestoreError()
            observeRetry()
            observeError()
            observePurchasableDialog()
            observeUnPurchasableDialog()
        }
    }

    override fun showHiddenView() = showPreLiveSwitch(viewModel)
}
