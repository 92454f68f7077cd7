/*
 * Exercises the membership helper against Google Play billing records and a membership server. A
 * new RSA key pair is made for the class. Before each test its public half goes into Security, so
 * purchases signed in pay pass verification. Each test resets the billing records, calls init and
 * waits on AndroidHost.settle before asserting. The tests cover owned items on the main thread, a
 * failing server, signing out before a sync, and cancelling a pending sync.
 */
package kr.co.sysavan.pinkfongid.membership.helper

import android.app.Activity
import android.os.Looper
import android.util.Base64
import billing.GooglePlayBilling
import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership_google.Security
import membershipserver.MembershipServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unityexample.AndroidHost
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.UUID

/** The helper's calls as an SDK caller makes them, through MembershipManager.helper after init. */
@RunWith(RobolectricTestRunner::class)
class MembershipHelperTest {
    private lateinit var unity: Activity
    private val helper get() = MembershipManager.helper

    @Before
    fun setUp() {
        unity = AndroidHost.start()
        GooglePlayBilling.reset()
        // NO_WRAP keeps the key on one line. It is the public half of the pair that pay signs
        // with.
        Security.BASE_64_ENCODED_PUBLIC_KEY = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
    }

    /**
     * Called inside each test, after setUp has installed the key.
     */
    private fun init() {
        MembershipManager.init(unity, Config.newBuilder().setServer(Config.Server.Interactive(true, 10000, 1)).build())
        AndroidHost.settle()
    }

    /** Records a paid Google purchase of sku, signed with the test's key. */
    private fun pay(sku: String) {
        // A new purchase token on each call keeps every recorded purchase distinct.
        val json = """{"productId":"$sku","purchaseToken":"${UUID.randomUUID()}"}"""
        // SHA1withRSA over the same bytes, which is what Security.verifyPurchase checks.
        val signature = Signature.getInstance("SHA1withRSA").run { initSign(keys.private); update(json.toByteArray()); sign() }
        GooglePlayBilling.recordPaidPurchase(json, Base64.encodeToString(signature, Base64.NO_WRAP))
    }

    @Test
    fun getOwnedItemsAnswersThePaidItemOnTheMainThreadOrTheFailedCall() {
        init()
        pay("total_subs_1m")
        val answers = mutableListOf<Result<List<OwnedItem>>>()
        val threads = mutableSetOf<Looper?>()
        val params = OwnedItemParams {
            threads += Looper.myLooper()
            answers += it
        }
        helper.getOwnedItems(params)
        AndroidHost.settle()
        // A server is started and stopped at once, so its address answers nothing and the second
        // call fails.
        System.setProperty("pinkfongid.membership.server", MembershipServer().run { start().also { stop() } })
        helper.getOwnedItems(params)
        AndroidHost.settle()
        assertEquals(listOf("total_subs_1m"), (answers[0] as Result.Success).data.map { it.sku })
        // The failed call arrives as Result.Error(UnknownError), not as an exception.
        assertEquals(Result.Error(State.UnknownError), answers[1])
        // The success and the failure both come back on the main looper.
        assertEquals(setOf(Looper.getMainLooper()), threads)
    }

    @Test
    fun logoutAndSyncSignsOutThenAnswersTheDevicesPaidItem() {
        init()
        val pinkfongId = MembershipManager.getPinkfongId()
        // Signed in before the purchase, so logoutAndSync has a session to end.
        pinkfongId.loginAsync(unity) {}
        pay("nc_stories")
        var answer: Result<List<OwnedItem>>? = null
        var signedInAtAnswer = true
        helper.logoutAndSync {
            // Read inside the callback, so it shows the login state at the moment of the answer.
            signedInAtAnswer = pinkfongId.isLoggedIn
            answer = it
        }
        AndroidHost.settle()
        assertFalse(signedInAtAnswer)
        // The device's item comes back with a null user id.
        assertEquals(listOf("nc_stories" to null), (answer as Result.Success).data.map { it.sku to it.userId })
    }

    @Test
    fun cancelAllDropsThePendingSyncButNotLaterOnes() {
        init()
        val answered = mutableListOf<String>()
        helper.sync(SyncParams.Builder().setCallback { answered += "cancelled" }.build())
        // The main looper is idled once so the first sync has been issued before cancelAll runs.
        // Its callback never fires.
        shadowOf(Looper.getMainLooper()).idle()
        helper.cancelAll()
        helper.sync(SyncParams.Builder().setCallback { answered += "later" }.build())
        AndroidHost.settle()
        assertEquals(listOf("later"), answered)
    }

    private companion object {
        /**
         * Generated once and shared by every test in the class.
         */
        val keys: KeyPair = KeyPairGenerator.getInstance("RSA").genKeyPair()
    }
}
