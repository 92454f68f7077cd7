// Stand-in for the maker's core library initialiser: a ContentProvider (declared in the manifest) that learns
// the application context and follows the resumed activity.
package kr.co.sysavan.sscore

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

class SSCoreInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        val app = context!!.applicationContext as Application
        SSShared.appctx = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                SSActivityLifeCycle.currentActivity = activity
            }
            override fun onActivityPaused(activity: Activity) = forget(activity)
            override fun onActivityDestroyed(activity: Activity) = forget(activity)
            private fun forget(activity: Activity) {
                if (SSActivityLifeCycle.currentActivity === activity) SSActivityLifeCycle.currentActivity = null
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
