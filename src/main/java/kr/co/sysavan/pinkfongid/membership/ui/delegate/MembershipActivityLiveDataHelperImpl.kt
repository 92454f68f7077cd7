/*
 * Binds an activity to a ProductViewModel's events. Each observe method subscribes with the
 * activity as lifecycle owner and turns events into toasts or dialogs, so an event is handled only
 * once its observe method has been called. Errors are sorted by State into a retry dialog that
 * calls restore, a specific toast, silence for user cancellation, or a generic toast. A product
 * chosen in the purchasable dialog gets a market-specific request built for it, and the request
 * goes to the view model from inside a KidsLock callback. A product chosen in the unpurchasable
 * dialog goes to loginAndPurchase.
 */
package kr.co.sysavan.pinkfongid.membership.ui.delegate

import androidx.fragment.app.FragmentActivity

import kr.co.sysavan.kidslock.KidsLock
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest
import kr.co.sysavan.pinkfongid.membership.ui.ProductViewModel
import kr.co.sysavan.pinkfongid.membership.ui.dialog.PurchasableDialogFactory
import kr.co.sysavan.pinkfongid.membership.ui.dialog.StateDialogFactory
import kr.co.sysavan.pinkfongid.membership.ui.dialog.UnPurchasableDialogFactory
import kr.co.sysavan.pinkfongid.membership.util.getString
import kr.co.sysavan.pinkfongid.membership.util.toast

class MembershipActivityLiveDataHelperImpl<T: Product>(
    private val activity: FragmentActivity,
    private val viewModel: ProductViewModel<T>
    ): MembershipActivityLiveDataHelper {

    override fun observeMessage() {
        viewModel.message.observe(activity){
            activity.toast(it)
        }
    }

    override fun observeResMessage() {
        viewModel.resMessage.observe(activity){
            activity.toast(it)
        }
    }

    override fun observeRestoreError() {
        viewModel.restoreError.observe(activity){ (state, code) ->
            StateDialogFactory.show(StateDialogFactory.Params(activity,state){
                viewModel.restore()
            })
        }
    }

    /**
     * The event's payload is ignored, and a fixed RetryOver state dialog is shown every time.
     */
    override fun observeRetry() {
        viewModel.retryOver.observe(activity){
            StateDialogFactory.show(StateDialogFactory.Params(activity, State.RetryOver))
        }
    }

    override fun observeError() {
        viewModel.error.observe(activity){ error ->
            when {
                // HTTP errors and UnknownError are checked first and get a dialog whose action
                // retries with restore, while the named billing states get a toast only.
                error.isHttpError() || error == State.UnknownError -> {
                    StateDialogFactory.show(StateDialogFactory.Params(activity, error){
                        viewModel.restore()
                    })
                }
                error == State.InvalidItem -> {
                    activity.toast(activity.getString(R.string.membership_item_unavailable))
                }
                error == State.GoogleBillingUnavailable -> {
                    activity.toast(activity.getString(R.string.membership_googleplay_disconnected))
                }
                error == State.AmazonBillingFailed -> {
                    activity.toast(activity.getString(R.string.amazon_billing_failed))
                }
                error == State.PurchaseUserCanceled -> {
                    // the user cancelled on purpose, nothing to report
                }
                else -> {
                    // Any other State toasts its string form in test mode, and otherwise toasts
                    // the generic localized message.
                    if (MembershipManager.isTest) activity.toast("Handle purchase Error ${error}")
                    else activity.toast(activity.getString(R.string.membership_unknown_error))
                }
            }
        }
    }

    override fun observePurchasableDialog() {
        viewModel.purchasableDialog.observe(activity){ product ->
            PurchasableDialogFactory.show(PurchasableDialogFactory.Params(activity, product){
                // it is the product handed back by the dialog, which may be null, so
                // handlePurchase checks it.
                handlePurchase(it)
            })
        }
    }

    override fun observeUnPurchasableDialog() {
        viewModel.unPurchasableDialog.observe(activity){ product ->
            UnPurchasableDialogFactory.show(UnPurchasableDialogFactory.Params(activity, product){
                handlePurchaseWithLogin(it)
            })
        }
    }

    private fun handlePurchase(product: Product?){
        if (product != null) {
            // Market.current chooses the builder: the Google request also needs the activity, and
            // the Amazon request needs only the product.
            val request = when(Market.current){
                Market.GOOGLE_PLAY -> {
                    PurchaseRequest.Google.create(activity, product)
                }
                Market.AMAZON ->{
                    PurchaseRequest.Amazon.create(product)
                }
                else -> TODO()
            }
            // If the builder returns null, a generic error toast is shown and KidsLock is never
            // created.
            if (request == null){
                activity.toast(R.string.membership_unknown_error)
                return
            }
            // viewModel.purchase is called only from the callback given to KidsLock, not directly
            // here.
            KidsLock(activity, {
                viewModel.purchase(request)
            }).show()
        } else {
            if (MembershipManager.isTest) activity.toast("Product Null When Purchase")
            else activity.toast(activity.getString(R.string.membership_unknown_error))
        }
    }

    /**
     * Unlike handlePurchase, this builds no request and shows no KidsLock, and the product goes
     * straight to loginAndPurchase.
     */
    private fun handlePurchaseWithLogin(product: Product?){
        if (product != null) {
            viewModel.loginAndPurchase(product)
        } else {
            if (MembershipManager.isTest) activity.toast("Product Null When Purchase")
            else activity.toast(activity.getString(R.string.membership_unknown_error))
        }
    }
}
