/*
 * Shows a more-apps view as the whole content of an activity and finishes when it closes. When
 * there is a next action, it returns RESULT_OK with the action's key-values under "nextAction".
 * Otherwise it returns RESULT_CANCELED.
 */
package kr.co.sysavan.moreapps

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class MoreAppsActivity : AppCompatActivity()
{
  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)

    val moreAppsView =  MoreAppsView(this)
    // This URL gets no referral parameters, and no Back key listener is set, unlike
    // MoreApps.showMoreAppsView.
    moreAppsView.startUrl = MoreApps.MOREAPPS_URL_PRODUCTION
    setContentView(moreAppsView)

    moreAppsView.setOnCloseMoreAppsHandler { _: MoreAppsView, nextAction: MoreAppsNextActionData? ->
      nextAction?.let {
        val data = Intent()
        data.putExtra("nextAction", nextAction.keyvalues)
        setResult(Activity.RESULT_OK, data)
      } ?: setResult(Activity.RESULT_CANCELED)

      finish()
    }
  }
}
