package kr.co.sysavan.pinkfongid.membership_google

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a Google purchase was signed by the app's license key.
 */
object Security {
    /** The app's Base64 X.509 RSA public key, set before MembershipManager.init. */
    @JvmField
    var BASE_64_ENCODED_PUBLIC_KEY = ""

    /** False for an empty key or signature, a malformed one, or a signature that does not match. */
    fun verifyPurchase(signedData: String, signature: String): Boolean = try {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT)))
        Signature.getInstance("SHA1withRSA").run {
            initVerify(key)
            update(signedData.toByteArray())
            verify(Base64.decode(signature, Base64.DEFAULT))
        }
    } catch (e: Exception) {
        false
    }
}
