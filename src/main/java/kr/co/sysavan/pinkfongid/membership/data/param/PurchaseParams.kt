/*
 * Builds the two kinds of Google purchase through one generic builder. Each subclass's Builder
 * hands its own constructor to PurchaseParams.Builder, so build() creates that subclass, and the
 * subclass fixes the store type: Subs always gives subs and NonConsume always gives inapp.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.Result

/**
 * A purchase asked for by store SKU. The callback gets the owned VSKUs after the purchase.
 */
sealed class PurchaseParams(
    val activity: Activity,
    val sku: String,
    val type: InApp.GoogleType,
    val callback: ((Result<List<String>>) -> Unit)?
) {
    sealed class Google(activity: Activity, sku: String, type: InApp.GoogleType, callback: ((Result<List<String>>) -> Unit)?) :
        PurchaseParams(activity, sku, type, callback) {

        class Subs(activity: Activity, sku: String, callback: ((Result<List<String>>) -> Unit)?) :
            Google(activity, sku, InApp.GoogleType.Subs, callback) {
            class Builder(activity: Activity) : PurchaseParams.Builder<Subs>(activity, ::Subs)
        }

        class NonConsume(activity: Activity, sku: String, callback: ((Result<List<String>>) -> Unit)?) :
            Google(activity, sku, InApp.GoogleType.InApp, callback) {
            class Builder(activity: Activity) : PurchaseParams.Builder<NonConsume>(activity, ::NonConsume)
        }
    }

    /**
     * create is the subclass constructor, such as ::Subs, which lets one builder serve both kinds.
     */
    open class Builder<P : PurchaseParams>(
        private val activity: Activity,
        private val create: (Activity, String, ((Result<List<String>>) -> Unit)?) -> P
    ) {
        private var sku = ""
        /**
         * Stays null unless setCallback is called, and then the purchase is built with no
         * callback.
         */
        private var callback: ((Result<List<String>>) -> Unit)? = null

        /**
         * Each setter returns the builder, so calls chain before build().
         */
        fun setSku(sku: String) = apply { this.sku = sku }

        fun setCallback(callback: (Result<List<String>>) -> Unit) = apply { this.callback = callback }

        fun build(): P = create(activity, sku, callback)
    }
}
