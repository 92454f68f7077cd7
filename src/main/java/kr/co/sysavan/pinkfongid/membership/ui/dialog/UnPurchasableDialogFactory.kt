/*
 * Shows the sign-in prompt for a product that cannot be bought while signed out; cancel only
 * closes it.
 */
package kr.co.sysavan.pinkfongid.membership.ui.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product

/**
 * Says a subscription needs sign-in; "Sign in" runs the action with the product.
 */
object UnPurchasableDialogFactory {

    /**
     * action receives the same product the dialog was built with.
     */
    class Params(val activity: Activity, val product: Product, val action: (Product) -> Unit)

    fun show(params: Params) {
        AlertDialog.Builder(params.activity)
            .setMessage(R.string.membership_need_login)
            .setPositiveButton(R.string.membership_login) { _, _ -> params.action(params.product) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
