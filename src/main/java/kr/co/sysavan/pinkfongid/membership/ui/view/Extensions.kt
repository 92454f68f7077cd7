/*
 * Helpers for the membership screens: binding thumbnails and badges with the shared product
 * radius, loading banners through Glide, opening URLs behind the kids lock, routing header clicks
 * and enlarging a view's touch target.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.app.Activity
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.widget.ImageView

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Banner
import kr.co.sysavan.pinkfongid.membership.data.ImageUrl
import kr.co.sysavan.pinkfongid.membership.data.NavigationHeader
import kr.co.sysavan.pinkfongid.membership.ui.CustomTabWebActivity
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle
import kr.co.sysavan.pinkfongid.membership.ui.dialog.DialogDetailImages
import kr.co.sysavan.pinkfongid.membership.util.getDimens
import kr.co.sysavan.pinkfongid.membership.util.getString as getStringFromRes

fun ProductImageView.setImage(item: ProductBundle<*>) {
    // Passes the medium thumbnail, which may be null, with the product radius given as both Corner
    // arguments.
    setImage(
        item.product.thumbnail?.medium,
        Radiusable.Corner(getDimens(R.dimen.product_item_radius), getDimens(R.dimen.product_item_radius))
    )
}

fun BadgeImageView.setImage(item: ProductBundle<*>) {
    // setProduct runs before setCorner, so the radius is applied even when the badge ends up
    // hidden.
    setProduct(item)
    setCorner(Radiusable.Corner(getDimens(R.dimen.product_item_radius)))
}

fun ImageView.setBannerImage(imageUrl: ImageUrl?) {
    // Glide shows the header drawable when the load fails.
    Glide.with(this)
        .load(imageUrl?.medium)
        .error(R.drawable.pinkfongplus_header)
        .into(this)
}

fun View.onClickUrlWithKidsLock(@StringRes urlRes: Int) = onClickUrlWithKidsLock(context.getStringFromRes(urlRes))

fun View.onClickUrlWithKidsLock(url: String) {
    // A context that is not an Activity is passed on as null.
    setOnClickListener { CustomTabWebActivity.showKidsLockAndStart(url, context as? Activity) }
}

fun Activity.handleHeaderClick(header: Banner) {
    // Only NavigationHeader banners react. Detail headers need a non-empty image list and a
    // FragmentActivity to host the dialog, external headers need a link, and other kinds do
    // nothing.
    if (header is NavigationHeader) {
        when (header.kind) {
            NavigationHeader.Kind.Detail.value -> {
                if (header.detailImages.isNullOrEmpty()) return
                if (this is FragmentActivity) {
                    DialogDetailImages.createInstance(header.detailImages)
                        .show(this.supportFragmentManager, null)
                }
            }

            NavigationHeader.Kind.External.value -> {
                if (header.link == null) return
                CustomTabWebActivity.showKidsLockAndStart(header.link, this)
            }

            else -> Unit
        }
    }
}

fun View.increaseTouchScale(touchArea: Int) {
    // The view must already sit in a parent View, or this cast throws.
    val parent = this.parent as View
    // Posting defers reading the hit rect until after the current layout pass, so it holds
    // laid-out bounds.
    parent.post {
        val rect = Rect()

        getHitRect(rect)
        // Grows the rect by touchArea pixels on every side. For example, a rect of 0,0,40,40 with
        // touchArea 10 becomes -10,-10,50,50.
        rect.also {
            it.top -= touchArea
            it.bottom += touchArea
            it.left -= touchArea
            it.right += touchArea
        }

        // A parent holds only one touch delegate, so enlarging a second child of the same parent
        // replaces this one.
        parent.touchDelegate = TouchDelegate(rect, this)
    }
}
