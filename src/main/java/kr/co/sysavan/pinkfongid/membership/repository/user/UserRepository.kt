package kr.co.sysavan.pinkfongid.membership.repository.user

/**
 * The signed-in PinkfongID, and the rg token that stands for this device when nobody is signed in.
 */
interface UserRepository {
    fun isLoggedIn(): Boolean
    fun getUserId(): String?
    fun getAccessToken(): String?
    fun getRgToken(): String
}
