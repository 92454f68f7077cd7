/*
 * Shows the TV product screen, lists purchasable products and starts a purchase when one is
 * picked. The view model is scoped to the activity, and its LiveData drive the screen: the product
 * list fills the horizontal adapter, the banner sets the header image, and the notices fill the
 * notice area. Tapping a product goes through the view model's purchase check. A value then
 * emitted on `purchase` becomes a market-specific request, and `viewModel.purchase` runs only from
 * the callback handed to `KidsLock`. Views are bound in `onCreateView` before `onViewCreated`
 * attaches the adapter, observers and listeners, so that order must hold.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import kr.co.sysavan.kidslock.KidsLock
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.NavigationHeader
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest
import kr.co.sysavan.pinkfongid.membership.ui.FragmentAccessor
import kr.co.sysavan.pinkfongid.membership.ui.HiddenViewAccessible
import kr.co.sysavan.pinkfongid.membership.ui.ProductListAdapter
import kr.co.sysavan.pinkfongid.membership.ui.view.NoticeArea
import kr.co.sysavan.pinkfongid.membership.ui.view.handleHeaderClick
import kr.co.sysavan.pinkfongid.membership.ui.view.increaseTouchScale
import kr.co.sysavan.pinkfongid.membership.ui.view.onClickUrlWithKidsLock
import kr.co.sysavan.pinkfongid.membership.ui.view.setBannerImage
import kr.co.sysavan.pinkfongid.membership.util.toast
import kr.co.sysavan.sscore.SSCoreUtils
import kr.co.sysavan.sscore.support.ui.hasLeftTopCutoutHole
import kotlin.math.max

/**
 * TV Fragment for product selection and purchase.
 *
 * ## ViewModel 전략
 *
 * 이 Fragment는 **Activity scope의 ViewModel**을 공유합니다:
 * - `by activityViewModels()` 사용
 *
 * 숨김 영역을 통해 접근하면 Activity가 [HiddenViewAccessible]일 때 `showHiddenView()`를 호출합니다.
 */
class ProductFragment : Fragment() {
    private lateinit var glide: RequestManager
    private lateinit var backView: ImageView
    private lateinit var headerView: ImageView
    private lateinit var restoreBtnView: TextView
    private lateinit var tosBtnView: TextView
    private lateinit var hiddenAreaView: View
    private lateinit var pinkfongServiceTosView: TextView
    private lateinit var pinkfongtvTosView: TextView
    private lateinit var privacyTosView: TextView
    private lateinit var pinkfongStoreImgView: ImageView
    private lateinit var productListView: RecyclerView
    private lateinit var productListAdapter: ProductListAdapter
    private lateinit var noticeView: NoticeArea

    /**
     * Scoped to the activity, so it outlives this fragment's view and is shared with anything else
     * using the same activity's store.
     */
    internal val viewModel: ProductViewModelImpl by activityViewModels()

    /**
     * Checked on each tap of the hidden area. The hidden view is requested only when
     * `attemptAccess` returns true.
     */
    private val hiddenAccessor = FragmentAccessor()

    companion object {
        fun createInstance() = ProductFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        glide = Glide.with(this)
        // Runs in `onCreate`, so a page refresh happens once per fragment instance, not on every
        // view recreation.
        viewModel.refreshPage()
        // Built in `onCreate` so the adapter outlives view recreation. The click reads the current
        // product list, and a null or empty list gives an unavailable toast instead of a purchase
        // check.
        productListAdapter = ProductListAdapter { product ->
            val productList = viewModel.productList.value
            if (productList.isNullOrEmpty()) {
                toast(requireContext(), R.string.membership_item_unavailable)
            } else {
                viewModel.purchaseWithCheck(product, productList)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false for attaching, because the fragment machinery adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_product_for_ptv, container, false)
        headerView = view.findViewById(R.id.header)
        backView = view.findViewById(R.id.back)
        productListView = view.findViewById(R.id.product_list)
        noticeView = view.findViewById(R.id.notices_area)
        tosBtnView = view.findViewById(R.id.tos_btn)
        restoreBtnView = view.findViewById(R.id.restore_btn)

        hiddenAreaView = view.findViewById(R.id.hidden_area)
        pinkfongServiceTosView = view.findViewById(R.id.pinkfong_service_tos)
        pinkfongtvTosView = view.findViewById(R.id.pinkfongtv_tos)
        privacyTosView = view.findViewById(R.id.privacy_tos)
        pinkfongStoreImgView = view.findViewById(R.id.pinkfong_store_img)

        // Widens the back button's touch area by 24dp, converted to pixels.
        backView.increaseTouchScale(SSCoreUtils.dpToPx(24f))

        // Shift the back button right when a cutout hole sits at the top-left corner
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById<View>(R.id.back_wrap)) { v, insets ->
            insets.displayCutout?.let { cutout ->
                val isLeftTopCutoutHole = cutout.hasLeftTopCutoutHole(view.context)
                // The safe left inset counts only when the cutout is at the top-left; otherwise it
                // is treated as 0.
                val displayCutoutLeft = if (isLeftTopCutoutHole)
                    cutout.safeInsetLeft else 0
                // The cutout inset minus the existing left margin is the room still needed beyond
                // that margin.
                val subLeft = displayCutoutLeft -
                        ((v.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)

                // Example: inset 80 and margin 16 give subLeft 64 and padding 64. With no top-left
                // hole, subLeft is -16 and the padding falls back to 16. If there is no display
                // cutout at all, the padding is left unchanged.
                val paddingLeft = max(subLeft, (v.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
                v.setPadding(paddingLeft, v.paddingTop, v.paddingRight, v.paddingBottom)
            }
            // Insets are returned as received rather than consumed.
            insets
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached before the observers run, so the first product list lands in a
        // wired list.
        initView()
        observeLiveData()
        setClickListeners()
    }

    private fun initView() {
        productListView.adapter = productListAdapter
        productListView.layoutManager = LinearLayoutManager(productListView.context, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun setClickListeners() {
        backView.setOnClickListener {
            // Finishes the whole host activity rather than popping this fragment.
            requireActivity().finish()
        }

        hiddenAreaView.setOnClickListener {
            if (this.hiddenAccessor.attemptAccess()) {
                (requireActivity() as? HiddenViewAccessible)?.showHiddenView()
            }
        }

        restoreBtnView.setOnClickListener {
            viewModel.sync()
        }

        tosBtnView.onClickUrlWithKidsLock(R.string.pinkfongtv_notice_url)
        pinkfongServiceTosView.onClickUrlWithKidsLock(R.string.pinkfong_total_service_tos_url)
        pinkfongtvTosView.onClickUrlWithKidsLock(R.string.pinkfongtv_tos_url)
        privacyTosView.onClickUrlWithKidsLock(R.string.privacy_tos_url)
        pinkfongStoreImgView.onClickUrlWithKidsLock(R.string.pinkfong_store_url)

        headerView.setOnClickListener {
            // Taps are ignored while no banner has been loaded.
            val banner = viewModel.banner.value ?: return@setOnClickListener
            requireActivity().handleHeaderClick(banner)
        }
    }

    private fun observeLiveData() {
        viewModel.purchase.observe(viewLifecycleOwner) { product ->

            fun showPurchase() {
                // Google Play requests need the activity, Amazon requests need only the product,
                // and any other market throws `NotImplementedError`.
                val purchaseRequest = when (Market.current) {
                    Market.GOOGLE_PLAY -> PurchaseRequest.Google.create(requireActivity(), product)
                    Market.AMAZON -> PurchaseRequest.Amazon.create(product)
                    else -> throw NotImplementedError()
                }
                // A null request shows an unknown-error toast and stops before `KidsLock` is
                // shown.
                if (purchaseRequest == null) {
                    toast(requireContext(), R.string.membership_unknown_error)
                    return
                }

                // The purchase call sits inside the callback given to `KidsLock`, and `show()`
                // displays it.
                KidsLock(requireActivity(), {
                    viewModel.purchase(purchaseRequest)
                }).show()
            }

            // The local function is called at once. Its `return` acts as an early exit for this
            // observer pass.
            showPurchase()
        }

        // The same list is read again by the adapter's click callback when a product is tapped.
        viewModel.productList.observe(viewLifecycleOwner) { productList ->
            productListAdapter.setProducts(productList)
        }

        viewModel.banner.observe(viewLifecycleOwner) { item ->
            if (item is NavigationHeader) {
                headerView.setBannerImage(item.imageUrl)
            }
        }

        // The notice area is refilled with each emitted notice list.
        viewModel.noticeList.observe(viewLifecycleOwner) { noticeList ->
            noticeView.setNotices(noticeList)
        }
    }
}
