/*
 * Exercises PIDWrapper's entry points against Robolectric, the way a Unity host would call them.
 * setUp swaps System.out for a buffer so every UnitySendMessage line the wrapper prints can be
 * captured, and call reduces those lines to "method identifier value" strings. Each test passes
 * its own identifier and checks that replies come back tagged with it, in order. Billing fakes are
 * reset before each test. Google purchases are signed with the companion's RSA key, whose public
 * half setup hands to setupSDK. Expected owned lists come from membership_interactive.json, with
 * each store sku translated to its vsku.
 */
package kr.co.sysavan.unitywrapper

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.util.Base64
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import billing.AmazonAppstoreBilling
import billing.GooglePlayBilling
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kr.co.sysavan.moreapps.MoreApps
import kr.co.sysavan.moreapps.MoreAppsActivity
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity
import kr.co.sysavan.pinkfongid.membership_google.Security
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import unityexample.AndroidHost
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PIDWrapperTest {
    /**
     * The host activity passed to every wrapper call.
     */
    private lateinit var unity: Activity
    /**
     * Saved when the test object is built so tearDown can put the real System.out back.
     */
    private val stdout = System.out
    private val out = ByteArrayOutputStream()

    @Before
    fun setUp() {
        unity = AndroidHost.start()
        GooglePlayBilling.reset()
        AmazonAppstoreBilling.reset()
        // Autoflush makes each printed line reach the buffer before call reads it.
        System.setOut(PrintStream(out, true))
    }

    @After
    fun tearDown() = System.setOut(stdout)

    /** Runs block as Unity would, settles, and answers each reply as "method identifier value". */
    private fun call(block: () -> Unit): List<String> {
        // Clears earlier output so only this block's replies are parsed; settle runs the work the
        // block posted.
        out.reset()
        block()
        AndroidHost.settle()
        // Keeps only lines with the SENT prefix and splits each one once, at its first space, into
        // method and message. A non-JSON message is kept as is. A JSON message is reduced to its
        // identifier and value, and value is read as a string, so payloads such as owned lists are
        // compared as raw text.
        return out.toString().lines().filter { it.startsWith(SENT) }.map { line ->
            val (method, msg) = line.removePrefix(SENT).split(" ", limit = 2)
            if (!msg.startsWith("{")) "$method $msg"
            else JsonParser.parseString(msg).asJsonObject.let { "$method ${it["identifier"].asString} ${it["value"].asString}" }
        }
    }

    /**
     * single fails unless the block sends exactly one reply. That reply must be tagged with id and
     * carry a JSON object, which is returned parsed.
     */
    private fun loginReply(id: String, block: () -> Unit): JsonObject {
        val reply = call(block).single()
        assertTrue(reply, reply.startsWith("OnAndroidPIDCallback $id {"))
        return JsonParser.parseString(reply.substringAfter("$id ")).asJsonObject
    }

    /**
     * By default passes the companion's public key, so signatures made by pay verify. The
     * remaining fixed arguments are the same in every test.
     */
    private fun setup(market: Int = 0, key: String = publicKey, landscape: Boolean = true) =
        call { PIDWrapper.setupSDK(unity, key, market, 10000, true, "no license", landscape) }

    /** Records a paid Google purchase of sku, signed with signer. */
    private fun pay(sku: String, signer: KeyPair = keys) {
        // A random token per call, so two purchases never share a token.
        val json = """{"productId":"$sku","purchaseToken":"${UUID.randomUUID()}"}"""
        val signature = Signature.getInstance("SHA1withRSA").run { initSign(signer.private); update(json.toByteArray()); sign() }
        // NO_WRAP keeps the signature on one base64 line.
        GooglePlayBilling.recordPaidPurchase(json, Base64.encodeToString(signature, Base64.NO_WRAP))
    }

    /**
     * Builds the expected reply: each sku's vsku, quoted and comma-joined inside brackets. For
     * example, owned("e") is "OnMembershipCallback e []", and the argument order must match the
     * wrapper's order.
     */
    private fun owned(id: String, vararg skus: String) =
        "OnMembershipCallback $id ${skus.joinToString(",", "[", "]") { "\"${vskuOf[it]}\"" }}"

    /**
     * The error reply carries only the State's code.
     */
    private fun error(id: String, state: State) = """OnMembershipCallbackError $id {"code":${state.code}}"""

    @Test
    fun initLogsAndGetSDKVersionAnswersTheSdks() {
        // init sends no reply, only a log line under Android_Wrapper.
        assertEquals(emptyList<String>(), call { PIDWrapper.init() })
        assertTrue(ShadowLog.getLogsForTag("Android_Wrapper").any { it.msg.startsWith("init") })
        assertEquals(MembershipManager.version, PIDWrapper.getSDKVersion())
    }

    @Test
    fun loginSignupAndProfileReplyTheLoginResultFromTheActivity() {
        // Login and signup each succeed with different user ids, and profile answers with the same
        // result as the latest signup. Afterwards the host activity is on top again.
        val login = loginReply("l") { PIDWrapper.login(unity, "l") }
        val signup = loginReply("s") { PIDWrapper.signup(unity, "s") }
        assertTrue(login["isSuccess"].asBoolean && signup["isSuccess"].asBoolean)
        assertNotEquals(login["userId"], signup["userId"])
        assertEquals(signup, loginReply("p") { PIDWrapper.profile(unity, "p") })
        assertSame(unity, AndroidHost.top)
    }

    @Test
    fun signedOutFetchesFailUntilTheNextLogin() {
        // Both fetches run in one block, so their replies are compared in order.
        val fetch = { call { PIDWrapper.fetchUserInfo(unity, "i"); PIDWrapper.performActionWithFreshTokens(unity, "t", false) } }
        assertEquals(listOf("""OnPIDCallback o {"isSuccess":true}"""), call { PIDWrapper.logout(unity, "o") })
        assertEquals(listOf("""OnPIDCallback i {"isSuccess":false}""", """OnPIDCallback t {"isSuccess":false}"""), fetch())
        val token = loginReply("l") { PIDWrapper.login(unity, "l") }["accessToken"].asString
        // After a fresh login both fetches succeed, and the fresh-token call returns the token
        // from that login.
        assertEquals(listOf("""OnPIDCallback i {"isSuccess":true}""", """OnPIDCallback t {"isSuccess":true,"accessToken":"$token"}"""), fetch())
        // The token must not appear in any log message.
        assertTrue(ShadowLog.getLogs().none { token in it.msg })
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    fun checkGeoIPRepliesTheCountry() {
        assertEquals(listOf("""OnPIDCheckGeoIPCallback g {"isSuccess":true,"countryCode":"KR"}"""), call { PIDWrapper.checkGeoIP(unity, "g") })
    }

    @Test
    fun setupSDKAsksPortraitOnlyWhenNotLandscapeAndAnEmptyKeyChangesNothing() {
        // Opens the membership page, reads its requested orientation, then finishes it and settles
        // so the next setup starts from the host.
        fun pageOrientation(): Int {
            call { PIDWrapper.startMembershipPage(unity) }
            return AndroidHost.top.requestedOrientation.also { AndroidHost.top.finish(); AndroidHost.settle() }
        }
        setup(landscape = true)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, pageOrientation())
        setup(landscape = false)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, pageOrientation())
        // An empty key leaves the earlier key in place, and the landscape flag passed with it has
        // no effect either: the page stays portrait.
        setup(key = "", landscape = true)
        assertEquals(publicKey, Security.BASE_64_ENCODED_PUBLIC_KEY)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, pageOrientation())
    }

    @Test
    fun checkTestCallbackAlternatesError200AndEmpty() {
        // Three calls must alternate. Either starting phase is accepted, so the check does not
        // depend on the state left by earlier tests.
        val replies = (1..3).flatMap { call { PIDWrapper.checkTestCallback(unity, "c") } }
        val error = """OnMembershipCallbackError c {"code":200}"""
        val empty = "OnMembershipCallback c []"
        assertTrue(replies.toString(), replies == listOf(error, empty, error) || replies == listOf(empty, error, empty))
    }

    @Test
    fun googlePurchasesOwnOnlyPaidAndSignedItems() {
        setup()
        // With nothing recorded the purchase reports a user cancel. A paid purchase signed with
        // the set key is owned, while one signed with a different key is an invalid item. Owned
        // lists grow in purchase order, and syncSDK reports the same list.
        assertEquals(listOf(error("u", State.PurchaseUserCanceled)), call { PIDWrapper.purchaseInSubs(unity, "total_subs_1m", "u") })
        pay("total_subs_1m")
        assertEquals(listOf(owned("s", "total_subs_1m")), call { PIDWrapper.purchaseInSubs(unity, "total_subs_1m", "s") })
        pay("nc_songs_sale", KeyPairGenerator.getInstance("RSA").genKeyPair())
        assertEquals(listOf(error("b", State.InvalidItem)), call { PIDWrapper.purchaseInApp(unity, "nc_songs_sale", "b") })
        pay("nc_stories")
        assertEquals(listOf(owned("a", "total_subs_1m", "nc_stories")), call { PIDWrapper.purchaseInApp(unity, "nc_stories", "a") })
        assertEquals(listOf(owned("y", "total_subs_1m", "nc_stories")), call { PIDWrapper.syncSDK(unity, "y") })
    }

    @Test
    fun amazonSetupBuysThroughTheAppstore() {
        // The Amazon market works with an empty key; recordPaidPurchase on AmazonAppstoreBilling
        // takes no signature.
        setup(market = 1, key = "")
        AmazonAppstoreBilling.recordPaidPurchase("amz_total_subs_1m")
        assertEquals(listOf(owned("a", "amz_total_subs_1m")), call { PIDWrapper.purchaseInSubs(unity, "amz_total_subs_1m", "a") })
    }

    @Test
    fun syncAndVskusAnswerWhatTheDeviceOrServerHolds() {
        // Sync and vsku queries each give one reply, compared together.
        fun both(id: String) = call { PIDWrapper.syncSDK(unity, id) } + call { PIDWrapper.getVSKUS(unity, id) }
        loginReply("l") { PIDWrapper.login(unity, "l") }
        setup()
        assertEquals(List(2) { owned("e") }, both("e"))
        pay("total_subs_1m")
        assertEquals(List(2) { owned("p", "total_subs_1m") }, both("p"))
        // With the billing fake emptied and the session logged out, the item is still reported. It
        // is still reported after the membership preferences are cleared and the user logs in
        // again.
        GooglePlayBilling.reset()
        call { PIDWrapper.logout(unity, "o") }
        assertEquals(List(2) { owned("r", "total_subs_1m") }, both("r"))
        unity.getSharedPreferences("membership", 0).edit().clear().commit()
        loginReply("l") { PIDWrapper.login(unity, "l") }
        assertEquals(List(2) { owned("u", "total_subs_1m") }, both("u"))
    }

    @Test
    fun membershipPageShowsTheServersProductsAndSyncsWhenClosed() {
        setup()
        // Opening the page sends no reply. Its rows equal the number of products whose status is
        // "live", and finishing it sends one sync notice.
        assertEquals(emptyList<String>(), call { PIDWrapper.startMembershipPage(unity) })
        val page = AndroidHost.top as ProductActivity
        assertEquals(products.count { it["status"].asString == "live" }, page.findViewById<RecyclerView>(R.id.product_list).adapter!!.itemCount)
        assertEquals(listOf("OnPurchaseSyncCallback Sync"), call { page.finish() })
        assertSame(unity, AndroidHost.top)
    }

    @Test
    fun kidsLockRepliesWhetherTheAnswerWasRight() {
        // Reads the first two numbers in the prompt and enters their product plus offset, so
        // offset 1 is a wrong answer and 0 a right one.
        fun answer(offset: Int) = call {
            PIDWrapper.showKidsLock(unity, "k")
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            val (a, b) = Regex("\\d+").findAll(shadowOf(dialog).message).map { it.value.toInt() }.toList()
            (shadowOf(dialog).view as EditText).setText("${a * b + offset}")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertEquals(listOf("""OnBooleanResultCallback k {"result":false}"""), answer(1))
        assertEquals(listOf("""OnBooleanResultCallback k {"result":true}"""), answer(0))
    }

    @Test
    fun logoutPopupAsksOnlyWhenTheSignedInIdOwnsAnItem() {
        val status = { result: Int -> """OnStatusResult p {"result":$result}""" }
        loginReply("l") { PIDWrapper.login(unity, "l") }
        setup()
        // With nothing owned the reply comes at once with NO_OWNED_ITEM. Once the signed-in id
        // owns an item, the call only shows a dialog, and the reply comes when its positive button
        // is pressed.
        assertEquals(listOf(status(MembershipManager.NO_OWNED_ITEM)), call { PIDWrapper.showLogoutConfirmPopupIfNeed(unity, "p") })
        pay("total_subs_1m")
        call { PIDWrapper.purchaseInSubs(unity, "total_subs_1m", "s") }
        assertEquals(emptyList<String>(), call { PIDWrapper.showLogoutConfirmPopupIfNeed(unity, "p") })
        assertEquals(listOf(status(MembershipManager.LOGOUT_CONFIRMED)),
            call { ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() })
    }

    @Test
    fun moveMoreAppsOpensItsStartUrl() {
        // Opens MoreAppsActivity, whose web view must load the production start URL.
        call { PIDWrapper.moveMoreApps(unity) }
        val webView = (AndroidHost.top as MoreAppsActivity).findViewById<WebView>(kr.co.sysavan.moreapps.R.id.dwebview)
        assertEquals(MoreApps.MOREAPPS_URL_PRODUCTION, shadowOf(webView).lastLoadedUrl)
    }

    private companion object {
        /**
         * The prefix of every captured reply line; call drops all other output.
         */
        const val SENT = "UnitySendMessage PinkfongID "
        /**
         * Created once for the class and shared by pay and setup, so purchases recorded in any
         * test verify against the key setup passes.
         */
        val keys: KeyPair = KeyPairGenerator.getInstance("RSA").genKeyPair()
        val publicKey: String = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        /**
         * Loaded once. vskuOf maps each value under a product's in_app object to that product's
         * vsku, which lets owned translate store skus.
         */
        val products = JsonParser.parseReader(PIDWrapperTest::class.java.getResourceAsStream("/membership_interactive.json")!!.reader())
            .asJsonObject["products"].asJsonArray.map { it.asJsonObject }
        val vskuOf = products.flatMap { p -> p["in_app"].asJsonObject.entrySet().map { it.value.asString to p["vsku"].asString } }.toMap()
    }
}
