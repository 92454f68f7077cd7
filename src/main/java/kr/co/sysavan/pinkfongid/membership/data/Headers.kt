/*
 * Builds the HTTP header map for requests. fillDefault fills one shared companion map with app
 * version, package, locale, time-zone and OS values. Each Headers instance copies that map when it
 * is built and adds a Bearer Authorization entry if it has a token. Call fillDefault before
 * creating instances, because instances copy the defaults only once and later refills don't reach
 * them.
 */
package kr.co.sysavan.pinkfongid.membership.data

import android.content.pm.PackageInfo
import android.os.Build
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

data class Headers(
    val accessToken: String? = null
) {
    companion object {
        const val AUTHORIZATION = "Authorization"
        const val APP_VER = "pfm-app_ver"
        const val PKG_NAME = "pfm-app_pkg_name"
        const val LANG = "pfm-lang"
        const val COUNTRY = "pfm-country"
        const val TIMEZONE = "pfm-timezone"
        const val OS = "pfm-os"
        const val OS_VER = "pfm-os_ver"

        private val defaultHeaders = mutableMapOf<String, String>()

        fun fillDefault(pkgInfo: PackageInfo) {
            defaultHeaders.clear()
            // Versions are sent as float strings: versionName "1.5" stays "1.5", and SDK_INT 33
            // becomes "33.0".
            defaultHeaders.putAll(
                mapOf(
                    APP_VER to pkgInfo.versionName.toFloat().toString(),
                    PKG_NAME to pkgInfo.packageName,
                    LANG to Locale.getDefault().language,
                    COUNTRY to Locale.getDefault().country,
                    TIMEZONE to getTimeZoneOffset().toString(),
                    OS to "android",
                    OS_VER to Build.VERSION.SDK_INT.toFloat().toString()
                )
            )
        }

        private fun getTimeZoneOffset(): Int {
            val tz = TimeZone.getDefault()
            val cal: Calendar = GregorianCalendar.getInstance(tz)
            val offsetInMillis: Int = tz.getOffset(cal.timeInMillis)
            // Integer division cuts off partial hours toward zero: UTC+9 gives 9, UTC+5:30 gives
            // 5, UTC−3:30 gives -3.
            return offsetInMillis / (1000 * 60 * 60)
        }
    }

    val headerMap: Map<String, String> = mutableMapOf<String, String>().apply {
        putAll(defaultHeaders)
        accessToken?.let { put(AUTHORIZATION, "Bearer $accessToken") }
    }
}
