/*
 * Builds and shows an alert dialog for an error state on the given activity.
 */
package kr.co.sysavan.pinkfongid.membership.ui.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.State

/**
 * The dialog of an error state. RetryOver only informs; every other state offers a retry that runs
 * the action.
 */
object StateDialogFactory {

    /**
     * action is optional; without one, the retry button only closes the dialog.
     */
    class Params(val activity: Activity, val state: State, val action: (() -> Unit)? = null)

    fun show(params: Params) {
        val builder = AlertDialog.Builder(params.activity)
        if (params.state == State.RetryOver) {
            builder.setMessage(R.string.membership_retry_over)
                .setPositiveButton(android.R.string.ok, null)
        } else {
            builder.setMessage(
                when (params.state) {
                    State.GoogleBillingUnavailable -> R.string.membership_googleplay_disconnected
                    State.AmazonBillingFailed -> R.string.amazon_billing_failed
                    State.InvalidItem -> R.string.membership_item_unavailable
                    else -> R.string.membership_network_error
                }
            )
                .setPositiveButton(R.string.membership_retry) { _, _ -> params.action?.invoke() }
                .setNegativeButton(android.R.string.cancel, null)
        }
        /**
         * The dialog is shown at once, and no reference to it is kept for dismissing it later.
         */
        builder.show()
    }
}
