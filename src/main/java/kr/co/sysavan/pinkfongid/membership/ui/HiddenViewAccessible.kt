package kr.co.sysavan.pinkfongid.membership.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * An activity that opens a hidden view when its fragment's hidden area is unlocked.
 */
interface HiddenViewAccessible {
    fun showHiddenView()
}

/**
 * The hidden switch between the pre-live and the live page. A change reloads the page.
 */
internal fun Activity.showPreLiveSwitch(page: MembershipPage<*>) {
    AlertDialog.Builder(this)
        .setMultiChoiceItems(arrayOf("Pre-live"), booleanArrayOf(page.isPreLiveMode())) { _, _, isChecked ->
            page.setPreLiveMode(isChecked)
            page.refreshPage()
        }
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
