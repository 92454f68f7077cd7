/*
 * Answers sign-in questions from the PinkfongID instance and hands out a per-install rg token.
 */
package kr.co.sysavan.pinkfongid.membership.repository.user

import android.content.Context
import kr.co.sysavan.pinkfongid.PinkfongID
import java.util.UUID

/**
 * The signed-in user from PinkfongID, and the device's rg token: a UUID made once and kept in
 * SharedPreferences.
 */
internal class UserRepositoryImpl(private val context: Context) : UserRepository {
    /**
     * Looked up on every access instead of being held in a field.
     */
    private val pinkfongId get() = PinkfongID.getInstance(context)

    override fun isLoggedIn() = pinkfongId.isLoggedIn

    /**
     * The user id, like the access token, is null whenever nobody is signed in, whatever
     * PinkfongID holds.
     */
    override fun getUserId(): String? = if (isLoggedIn()) pinkfongId.userId else null

    override fun getAccessToken(): String? = if (isLoggedIn()) pinkfongId.accessToken else null

    override fun getRgToken(): String {
        val prefs = context.getSharedPreferences("membership", Context.MODE_PRIVATE)
        // On the first call nothing is stored, so a new UUID is saved with apply, which writes in
        // the background; later calls return the stored value.
        return prefs.getString(RG_TOKEN, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(RG_TOKEN, it).apply() }
    }

    private companion object {
        const val RG_TOKEN = "rg_token"
    }
}
