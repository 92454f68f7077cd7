package kr.co.sysavan.pinkfongid.membership.util

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.annotation.StringRes

fun getString(context: Context, @StringRes resId: Int): String = context.getString(resId)

/**
 * Same JVM signature as the function above, hence the other JVM name.
 */
@JvmName("getStringOf")
fun Context.getString(@StringRes resId: Int): String = getString(this, resId)

/**
 * The dimension in pixels.
 */
fun View.getDimens(@DimenRes resId: Int): Float = resources.getDimension(resId)

/**
 * dp to pixels.
 */
fun View.toDp(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/**
 * The dimension back in dp, for setters such as textSize that take scaled units.
 */
fun View.fromDp(@DimenRes resId: Int): Float = getDimens(resId) / resources.displayMetrics.density

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("toastRes")
fun Context.toast(@StringRes resId: Int) = toast(getString(this, resId))

fun toast(context: Context, @StringRes resId: Int) = context.toast(getString(context, resId))
