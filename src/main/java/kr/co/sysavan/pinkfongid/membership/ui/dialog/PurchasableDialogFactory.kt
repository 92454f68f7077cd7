package kr.co.sysavan.pinkfongid.membership.ui.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product

/**
 * Asks to confirm a plan change (upgrade or downgrade); OK runs the action with the product.
 */
object PurchasableDialogFactory {

    class Params(val activity: Activity, val product: Product, val action: (Product) -> Unit)

    fun show(params: Params) {
        AlertDialog.Builder(params.activity)
            .setMessage(params.activity.getString(R.string.membership_change_plan, params.product.title))
            .setPositiveButton(android.R.string.ok) { _, _ -> params.action(params.product) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
