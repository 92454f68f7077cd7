// Stand-in for the maker's core library store helper: which store installed the app, UTM referrer
// parameters, and opening an app's page in a store.
package kr.co.sysavan.sscore

import android.net.Uri
import kr.co.sysavan.sscore.ktx.launch

enum class SSMarket(val value: String) {
    GOOGLE("google"), AMAZON("amazon");

    class UTMParams {
        var utmSource: String? = null
        var utmMedium: String? = null

        private fun params() = listOf("utm_source" to utmSource, "utm_medium" to utmMedium).filter { it.second != null }

        internal fun referrer() = params().joinToString("&") { "${it.first}=${Uri.encode(it.second)}" }

        fun uriAddedReferrer(uri: Uri): Uri = uri.buildUpon().apply { params().forEach { appendQueryParameter(it.first, it.second) } }.build()

        companion object {
            val utmSourceFromPackageName: String get() = SSShared.appctx.packageName
        }
    }

    companion object {
        // The store that installed this app: Amazon's Appstore, else Google Play.
        val myMarket: SSMarket
            get() = SSShared.appctx.let { ctx ->
                @Suppress("DEPRECATION")
                val installer = runCatching { ctx.packageManager.getInstallerPackageName(ctx.packageName) }.getOrNull()
                if (installer == "com.amazon.venezia") AMAZON else GOOGLE
            }

        // Opens the store's details page of storeId; false when no app can show it.
        fun launchMarketAndOpenAppPage(market: SSMarket, storeId: String, newTask: Boolean, utmParams: UTMParams?): Boolean {
            val uri = if (market == AMAZON) Uri.parse("amzn://apps/android").buildUpon().appendQueryParameter("p", storeId).build()
            else Uri.parse("market://details").buildUpon().appendQueryParameter("id", storeId).apply {
                utmParams?.referrer()?.takeIf { it.isNotEmpty() }?.let { appendQueryParameter("referrer", it) }
            }.build()
            return uri.launch(newTask)
        }
    }
}
