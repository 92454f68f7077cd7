package kr.co.sysavan.pinkfongid.membership.ui

import android.os.SystemClock

/**
 * Unlocks a hidden view: attemptAccess() is true on the fifth tap within three seconds of the
 * first one, and the count starts again after it.
 */
class FragmentAccessor {

    companion object {
        private const val TAP_COUNT = 5
        private const val WINDOW_MS = 3_000L
    }

    private var taps = 0
    private var firstTapAt = 0L

    fun attemptAccess(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (taps == 0 || now - firstTapAt > WINDOW_MS) {
            taps = 0
            firstTapAt = now
        }
        taps++
        if (taps < TAP_COUNT) return false
        taps = 0
        return true
    }
}
