/*
 * Shows a horizontal list of products, a header banner, notices and terms links, all fed by a view
 * model shared with the host activity. onCreate asks the view model to refresh and builds the
 * adapter. A product click goes through purchaseWithCheck, and the view model answers on its
 * purchase LiveData. The observer turns that answer into a market-specific PurchaseRequest and
 * passes viewModel.purchase as the callback of a KidsLock dialog. Views are bound in onCreateView,
 * then onViewCreated attaches the adapter, the observers and the click listeners, all tied to
 * viewLifecycleOwner.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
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

class ProductFragment : Fragment() {

    companion object {
        fun createInstance(): ProductFragment {
            return ProductFragment()
        }
    }

    /**
     * Scoped to the activity, so the state outlives this fragment's recreation and is shared with
     * anything else in the same activity that uses ProductViewModelImpl.
     */
    private val viewModel by activityViewModels<ProductViewModelImpl>()

    /**
     * Its attemptAccess result decides whether a tap on the hidden area opens the hidden view.
     */
    private val hiddenAccessor = FragmentAccessor()

    private lateinit var glide: RequestManager

    private lateinit var headerView: ImageView
    private lateinit var backView: ImageView
    private lateinit var productListView: RecyclerView
    private lateinit var noticesView: NoticeArea
    private lateinit var hiddenAreaView: View
    private lateinit var restoreBtnView: TextView
    private lateinit var pinkfongServiceTosView: TextView
    private lateinit var pinkfongAppTosView: TextView
    private lateinit var privacyTosView: TextView

    private lateinit var productListAdapter: ProductListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        glide = Glide.with(this)

        // Called in onCreate rather than in onViewCreated, so the refresh runs once per fragment
        // instance and not each time the view is rebuilt.
        viewModel.refreshPage()

        // Reads the list at click time. If it is null or empty, a toast is shown and no purchase
        // starts. Otherwise the clicked item and the full list go to purchaseWithCheck.
        productListAdapter = ProductListAdapter {
            val productList = viewModel.productList.value
            if (productList.isNullOrEmpty()) {
                requireContext().toast(R.string.membership_item_unavailable)
            } else {
                viewModel.purchaseWithCheck(it, productList)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_product_for_interactive, container, false
        ).also {
            headerView = it.findViewById(R.id.header)
            backView = it.findViewById(R.id.back)
            productListView = it.findViewById(R.id.product_list)
            noticesView = it.findViewById(R.id.notices_area)
            hiddenAreaView = it.findViewById(R.id.hidden_area)
            restoreBtnView = it.findViewById(R.id.restore_btn)
            pinkfongServiceTosView = it.findViewById(R.id.pinkfong_service_tos)
            pinkfongAppTosView = it.findViewById(R.id.pinkfong_app_tos)
            privacyTosView = it.findViewById(R.id.privacy_tos)
            backView.increaseTouchScale(SSCoreUtils.dpToPx(24f))
            // Sets the left padding of back_wrap from the display cutout, and only when the cutout
            // hole is at the left top. The view's left margin is subtracted so that margin plus
            // padding equals the inset, and the margin value is the floor. For example, an inset
            // of 80 with a margin of 16 gives padding 64, while no hole gives max(-16, 16) = 16.
            // When there is no cutout, the padding is left unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(it.findViewById(R.id.back_wrap)) { v: View, insets: WindowInsetsCompat ->
                insets.displayCutout?.let { cutout ->
                    val leftPadding =
                        if (cutout.hasLeftTopCutoutHole(it.context)) cutout.safeInsetLeft else 0
                    v.setPadding(
                        maxOf(
                            leftPadding - (v.layoutParams as? ViewGroup.MarginLayoutParams).run {
                                this?.leftMargin ?: 0
                            },
                            (v.layoutParams as? ViewGroup.MarginLayoutParams).run {
                                this?.leftMargin ?: 0
                            }
                        ), v.paddingTop, v.paddingRight, v.paddingBottom
                    )
                }
                // The insets are returned unconsumed, so other views still receive them.
                insets
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached before the observers, so the first product list emission reaches
        // an adapter that is already on the RecyclerView.
        initView()
        observeLiveData()
        setClickListeners()
    }

    private fun initView() {
        productListView.adapter = productListAdapter
        productListView.layoutManager =
            LinearLayoutManager(productListView.context, RecyclerView.HORIZONTAL, false)
    }

    private fun setClickListeners() {
        backView.setOnClickListener {
            // Finishes the whole host activity instead of popping this fragment.
            requireActivity().finish()
        }
        hiddenAreaView.setOnClickListener {
            // The hidden view opens only if the host activity implements HiddenViewAccessible.
            // Otherwise the tap does nothing.
            if (hiddenAccessor.attemptAccess()) {
                (requireActivity() as? HiddenViewAccessible)?.showHiddenView()
            }
        }
        restoreBtnView.setOnClickListener {
            viewModel.sync()
        }
        pinkfongServiceTosView.onClickUrlWithKidsLock(R.string.pinkfong_total_service_tos_url)
        pinkfongAppTosView.onClickUrlWithKidsLock(R.string.interactive_app_tos_url)
        privacyTosView.onClickUrlWithKidsLock(R.string.privacy_tos_url)
        headerView.setOnClickListener {
            // Taps are ignored until a banner value has arrived.
            val banner = viewModel.banner.value ?: return@setOnClickListener
            requireActivity().handleHeaderClick(banner)
        }
    }

    private fun observeLiveData() {
        // Google Play needs the activity to build its request and Amazon does not. Any other
        // market throws NotImplementedError.
        viewModel.purchase.observe(viewLifecycleOwner) { interactive ->
            val request = when (Market.current) {
                Market.GOOGLE_PLAY -> PurchaseRequest.Google.create(requireActivity(), interactive)
                Market.AMAZON -> PurchaseRequest.Amazon.create(interactive)
                else -> throw NotImplementedError()
            }
            // A null request from either factory ends in an error toast instead of the KidsLock
            // prompt.
            if (request == null) {
                requireContext().toast(R.string.membership_unknown_error)
            } else {
                KidsLock(requireActivity(), {
                    viewModel.purchase(request)
                }).show()
            }
        }
        viewModel.productList.observe(viewLifecycleOwner) { productList ->
            productListAdapter.setProducts(productList)
        }
        viewModel.banner.observe(viewLifecycleOwner) { banner ->
            if (banner is NavigationHeader) {
                headerView.setBannerImage(banner.imageUrl)
            }
        }
        viewModel.noticeList.observe(viewLifecycleOwner) { noticeList ->
            noticesView.setNotices(noticeList)
        }

    }

}
