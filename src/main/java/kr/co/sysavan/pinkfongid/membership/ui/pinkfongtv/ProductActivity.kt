/*
 * Shows the membership page for this product line: the Activity supplies the layout and one view
 * model, and the base class hosts the page that ProductFragment.createInstance builds with that
 * view model.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import android.os.Bundle
import androidx.activity.viewModels
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductActivity
import kr.co.sysavan.pinkfongid.membership.ui.HiddenViewAccessible
import kr.co.sysavan.pinkfongid.membership.ui.showPreLiveSwitch

/**
 * Hosts the membership page.
 */
class ProductActivity : BaseProductActivity(), HiddenViewAccessible {

    /**
     * Activity-scoped, so the hosted page and the hidden pre-live switch work on this one
     * instance.
     */
    private val viewModel by viewModels<ProductViewModelImpl>()

    override fun getLayoutId(): Int = R.layout.activity_product

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostPage(savedInstanceState, ProductFragment::createInstance, viewModel)
    }

    override fun showHiddenView() = showPreLiveSwitch(viewModel)
}
