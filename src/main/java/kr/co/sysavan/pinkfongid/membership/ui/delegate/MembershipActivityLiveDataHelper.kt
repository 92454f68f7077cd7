package kr.co.sysavan.pinkfongid.membership.ui.delegate

/**
 * The view-model streams a membership activity shows, one observe call each.
 */
interface MembershipActivityLiveDataHelper {
    fun observeMessage()
    fun observeResMessage()
    fun observeRestoreError()
    fun observeRetry()
    fun observeError()
    fun observePurchasableDialog()
    fun observeUnPurchasableDialog()
}
