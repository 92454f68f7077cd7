// Stand-in for the maker's core library extensions: opening URIs with ACTION_VIEW and reading the package info.
package kr.co.sysavan.sscore.ktx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import kr.co.sysavan.sscore.SSActivityLifeCycle
import kr.co.sysavan.sscore.SSShared

private fun Uri.viewIntent() = Intent(Intent.ACTION_VIEW, this)

// Some installed app handles this URI.
fun Uri.canLaunch(): Boolean = viewIntent().resolveActivity(SSShared.appctx.packageManager) != null

// This app itself handles this URI.
fun Uri.isMyUrlScheme(): Boolean =
    SSShared.appctx.packageManager.queryIntentActivities(viewIntent(), 0).any { it.activityInfo.packageName == SSShared.appctx.packageName }

// Opens the URI from the current activity (or the application, in a new task); false when nothing handles it.
fun Uri.launch(newTask: Boolean = true): Boolean {
    if (!canLaunch()) return false
    val context: Context = SSActivityLifeCycle.currentActivity ?: SSShared.appctx
    val intent = viewIntent()
    if (newTask || context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return runCatching { context.startActivity(intent) }.isSuccess
}

val Context.packageInfo: PackageInfo get() = packageManager.getPackageInfo(packageName, 0)
