/*
 * Describes a store product from either Google or Amazon behind one sealed base, so callers can
 * read type, productId and price without knowing the store. Each store's class nests its own
 * period enum, which turns a period code into a localized label and a length in months.
 */
package kr.co.sysavan.pinkfongid.membership.data

import android.content.Context
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.util.getString

sealed class ProductDetail {
    abstract val type: String
    abstract val productId: String
    abstract val price: String
    /**
     * Every field has a default, so an instance can be built with no arguments; the defaults are
     * an empty string, -1L for priceAmountMicros and null for subscriptionPeriod.
     */
    internal data class Google(
        override val price: String = "",
        val priceAmountMicros: Long = -1L,
        val priceCurrencyCode: String = "",
        override val productId: String = "",
        val subscriptionPeriod: String? = null,
        val title: String = "",
        override val type: String = "",
    ): ProductDetail() {
        /**
         * getInt gives the period length in months, so P6M gives 6 and P1Y gives 12, and periods
         * of either unit compare on one scale.
         */
        internal enum class SubscriptionPeriod {

            P1W {
                // A week yields an empty label and counts as 0 months.
                override fun getString(context: Context, language: String) = ""

                override fun getInt() = 0
            },
            P1M {
                // Builds the label by putting the count directly before the localized month
                // string, with no space between them.
                override fun getString(context: Context, language: String) =
                    "1${getString(context, R.string.membership_period_month)}"

                override fun getInt() = 1
            },
            P2M {
                override fun getString(context: Context, language: String) =
                    "2${getString(context, R.string.membership_period_month)}"

                override fun getInt() = 2
            },
            P3M {
                override fun getString(context: Context, language: String) =
                    "3${getString(context, R.string.membership_period_month)}"

                override fun getInt() = 3
            },
            P6M {
                override fun getString(context: Context, language: String) =
                    "6${getString(context, R.string.membership_period_month)}"

                override fun getInt() = 6
            },
            P1Y {
                // Japanese and Chinese show the year unit without a count
                override fun getString(context: Context, language: String) =
                    if (language.contains("ja") || language.contains("zh")) getString(
                        context, R.string.membership_period_year
                    )
                    else "1${getString(context, R.string.membership_period_year)}"

                // Twelve months, so one year equals twelve P1M periods.
                override fun getInt() = 12
            };

            /**
             * Only P1Y reads language; every other constant ignores it.
             */
            abstract fun getString(context: Context, language: String): String
            abstract fun getInt(): Int
        }
    }

    internal data class Amazon(
        override val productId: String,
        override val price: String,
        override val type: String
    ): ProductDetail() {
        /**
         * period holds a text form of each constant, such as "1month" for P1M; this enum has only
         * monthly and yearly periods.
         */
        internal enum class SubscriptionPeriod(val period: String) {

            P1M("1month") {
                override fun getString(context: Context, language: String) =
                    "1${getString(context, R.string.membership_period_month)}"

                override fun getInt() = 1
            },
            P1Y("1year") {
                // Japanese and Chinese show the year unit without a count
                override fun getString(context: Context, language: String) =
                    if (language.contains("ja") || language.contains("zh")) getString(
                        context, R.string.membership_period_year
                    )
                    else "1${getString(context, R.string.membership_period_year)}"

                override fun getInt() = 12
            };

            abstract fun getString(context: Context, language: String): String
            abstract fun getInt(): Int
        }
    }
}
