// Stand-in for the maker's core library time-lapse checker: has a given time passed since the last reset?
package kr.co.sysavan.sscore

import android.os.SystemClock

class SSTimeLapseChecker {
    private var resetAt: Long? = null

    // True before the first reset.
    fun isElapsed(seconds: Float): Boolean = resetAt?.let { SystemClock.elapsedRealtime() - it >= seconds * 1000 } ?: true

    fun resetByNow() {
        resetAt = SystemClock.elapsedRealtime()
    }
}
