/*
 * Holds the SDK's process-wide state and sends each public call on to it. init stores the
 * application context and config, sets the shared Market.current and the default headers, then
 * joins a product repository, an owned-item repository and a user repository into one of three
 * product use cases, chosen by market and server kind, and wraps that use case in the helper.
 * Purchase, sync and owned-VSKU calls go straight to the helper, while the logout popup and the
 * membership page read the stored config and the PinkfongID. Calls that read helper, config or
 * context before init throw, since those properties are lateinit.
 */
package kr.co.sysavan.pinkfongid.membership

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import kr.co.sysavan.kidslock.KidsLock
import kr.co.sysavan.pinkfongid.PinkfongID
import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCache
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase
import kr.co.sysavan.pinkfongid.membership.domain.amazon.AmazonProductUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.domain.google.interactive.InteractiveGoogleProductUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.domain.google.pinkfongtv.PtvGoogleProductUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.helper.MembershipHelper
import kr.co.sysavan.pinkfongid.membership.helper.MembershipHelperImpl
import kr.co.sysavan.pinkfongid.membership.repository.market.AmazonMarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.market.GoogleMarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductActivity
import kr.co.sysavan.sscore.ktx.packageInfo
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity as InteractiveProductActivity
import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.ProductActivity as PtvProductActivity

/**
 * The SDK's entry points. init must run first.
 */
object MembershipManager {
    const val version = "1.0.0"

    /** Answers of showLogoutConfirmPopupIfNeed. */
    const val NO_OWNED_ITEM = 0
    const val LOGOUT_CONFIRMED = 1
    const val LOGOUT_CANCELED = 2

    /**
     * Mirrors config.server.isTest and changes only in init.
     */
    var isTest = false
        private set

    /**
     * Kept as the application context so this singleton never holds an activity.
     */
    internal lateinit var context: Context
    internal lateinit var config: Config
    internal lateinit var productUseCase: ProductUseCase
    /** The helper init builds: the SDK's calls without a page. */
    lateinit var helper: MembershipHelper
        private set

    /** Builds the market's repositories, use case and helper, then syncs the owned items in the background. */
    @JvmStatic
    fun init(context: Context, config: Config) {
        this.context = context.applicationContext
        this.config = config
        isTest = config.server.isTest
        // Market.current is global and read by allProducts, mergePrice and the SKU lookups, so it
        // must be set before the use case is built. An Amazon market wins whatever the server kind
        // is.
        Market.current = if (config.market is Config.Market.Amazon) Market.AMAZON else Market.GOOGLE_PLAY
        // Default headers are filled before any request is built from them.
        Headers.fillDefault(this.context.packageInfo)

        val productRepository = ProductRepositoryImpl(ProductRemote(config.server), ProductCache())
        val ownedItemRepository = OwnedItemRepositoryImpl(config.server)
        val userRepository = UserRepositoryImpl(this.context)
        // An Amazon market with an Interactive server gets AmazonProductUseCaseImpl. The server
        // kind matters only on Google Play: Interactive gets the interactive use case, and
        // Pinkfongtv falls to the else branch.
        val useCase = when {
            Market.current == Market.AMAZON ->
                AmazonProductUseCaseImpl(productRepository, ownedItemRepository, AmazonMarketRepository(), userRepository)
            config.server is Config.Server.Interactive ->
                InteractiveGoogleProductUseCaseImpl(productRepository, ownedItemRepository, GoogleMarketRepository(), userRepository)
            else -> PtvGoogleProductUseCaseImpl(productRepository, ownedItemRepository, GoogleMarketRepository(), userRepository)
        }
        productUseCase = useCase
        helper = MembershipHelperImpl(useCase, ownedItemRepository, getPinkfongId())
        // Built with no callback, so no caller hears how this first sync ended.
        helper.sync(SyncParams.Builder().build())
    }

    /**
     * purchaseSubs and purchaseInApp do the same thing; the store type comes from the
     * PurchaseParams subclass, Subs or NonConsume, and not from which of the two is called.
     */
    @JvmStatic
    fun purchaseSubs(params: PurchaseParams) = helper.purchase(params)

    @JvmStatic
    fun purchaseInApp(params: PurchaseParams) = helper.purchase(params)

    /** The VSKUs of the owned items the last sync answered. */
    @JvmStatic
    fun getOwnedVSKUs(): List<String> = helper.getPermissions()

    @JvmStatic
    fun sync(params: SyncParams) = helper.sync(params)

    @JvmStatic
    fun showKidsLock(activity: Activity, onSuccess: () -> Unit, onFail: () -> Unit) =
        KidsLock(activity, onSuccess, onFail).show()

    /** Asks to confirm only when an owned item is bound to the signed-in ID; otherwise answers NO_OWNED_ITEM at once. */
    @JvmStatic
    fun showLogoutConfirmPopupIfNeed(activity: Activity, onResult: (Int) -> Unit) {
        val pinkfongId = getPinkfongId()
        // Only locally held items are checked, with no network call. A signed-out user, or a
        // signed-in one whose only item has a null userId (bound to the device), gets
        // NO_OWNED_ITEM.
        if (!pinkfongId.isLoggedIn || helper.getOwnedItemsFromLocal().none { it.userId == pinkfongId.userId }) {
            onResult(NO_OWNED_ITEM)
            return
        }
        // OK answers LOGOUT_CONFIRMED. Cancel, back or a tap outside answers LOGOUT_CANCELED, so
        // each way the dialog closes reports one code.
        AlertDialog.Builder(activity)
            .setMessage(R.string.membership_logout_confirm)
            .setPositiveButton(android.R.string.ok) { _, _ -> onResult(LOGOUT_CONFIRMED) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onResult(LOGOUT_CANCELED) }
            .setOnCancelListener { onResult(LOGOUT_CANCELED) }
            .show()
    }

    @JvmStatic
    fun startMembershipActivity(activity: Activity, requestCode: Int) {
        // The page is chosen by server kind only, and the market is ignored: a Pinkfongtv server
        // opens the Ptv page on Amazon too.
        val page = if (config.server is Config.Server.Interactive) InteractiveProductActivity::class.java else PtvProductActivity::class.java
        // The page's result comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(
            Intent(activity, page).putExtra(BaseProductActivity.SCREEN_ORIENTATION, config.isScreenVertical),
            requestCode
        )
    }

    /**
     * Reads context, so it needs init first.
     */
    @JvmStatic
    fun getPinkfongId(): PinkfongID = PinkfongID.getInstance(context)
}
