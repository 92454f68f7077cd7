/*
 * Shows a more-apps view on top of an activity's content, with the start URL tagged with referral
 * parameters. The callback form adds the view and returns it right away. The suspend form runs
 * that form on the main thread and resumes with the chosen next action when the view closes.
 * Closing always dismisses the view before the caller's handler runs.
 */
package kr.co.sysavan.moreapps

import android.app.Activity
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kr.co.sysavan.sscore.SSActivityLifeCycle
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SSMarket

object MoreApps
{
  const val MOREAPPS_URL_PRODUCTION = "https://moreapps.example/"
  const val MOREAPPS_URL_TEST = "https://pages.example/tech/moreapps"

  internal val logger: SSLogger = SSLogger.getLogger { }

  // Shows the view on the main thread and suspends until it is closed, returning the chosen next action.
  suspend fun showMoreAppsView(activity: Activity = SSActivityLifeCycle.currentActivity!!,
                               startUrl: String = MOREAPPS_URL_PRODUCTION,
                               showKidsLockDelegate: MoreAppsView.ShowKidsLockDelegate?) : MoreAppsNextActionData? {

    return withContext(Dispatchers.Main) {
      // The coroutine resumes only from the close handler, so if the view is never closed the
      // caller stays suspended.
      suspendCoroutine<MoreAppsNextActionData?> { continuation ->
        showMoreAppsView(activity, startUrl, showKidsLockDelegate,
          MoreAppsView.OnCloseMoreAppsHandler { _, nextAction -> continuation.resume(nextAction) })
      }
    }
  }

  // Java callers get overloads that leave out the trailing defaulted parameters.
  @JvmOverloads
  fun showMoreAppsView(activity: Activity = SSActivityLifeCycle.currentActivity!!, startUrl: String = MOREAPPS_URL_PRODUCTION, showKidsLockDelegate: MoreAppsView.ShowKidsLockDelegate? = null, onCloseMoreAppsHandler: MoreAppsView.OnCloseMoreAppsHandler? = null) : MoreAppsView
  {
    val moreAppsView = MoreAppsView(activity).apply {
      this.startUrl = fillQueryString(startUrl)
      // The view must be focusable and hold focus, or the key listener below never receives the
      // Back key.
      isFocusableInTouchMode = true
      isFocusable = true
      requestFocus()
      this.showKidsLockDelegate = showKidsLockDelegate
      setOnKeyListener { _, keyCode, keyEvent ->
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
          // Both the press and the release of Back are consumed, so the host activity does not
          // also act on them. Only the release calls finishMoreApps with no next action.
          if(keyEvent.action == KeyEvent.ACTION_UP)
            finishMoreApps(null)
          return@setOnKeyListener true
        }
        false
      }
      setOnCloseMoreAppsHandler { moreAppsView, nextAction ->
        moreAppsView.dismiss()
        onCloseMoreAppsHandler?.onCloseMoreApps(moreAppsView, nextAction)
      }
    }

    (activity.findViewById<ViewGroup>(android.R.id.content)).addView(moreAppsView)

    return moreAppsView;
  }

  // Sets utm_source from the package name and utm_medium to "app_" followed by the current market
  // value, then adds them to the URL as referrer parameters.
  private fun fillQueryString(url: String): String
  {
    val utmParams = SSMarket.UTMParams().apply {
      utmSource = SSMarket.UTMParams.utmSourceFromPackageName
      utmMedium = "app_${ SSMarket.myMarket.value }"
    }
    return utmParams.uriAddedReferrer(Uri.parse(url)).toString()
  }
}
