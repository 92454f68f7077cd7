/*
 * Lists notices as title and description text views followed by a grey filler strip, or shows a
 * placeholder image while notices are not loaded. setNotices clears all children on every call. It
 * then either adds the shared placeholder or builds fresh views through drawNotices, using
 * Notice.makeDefault when the list is empty.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.graphics.Typeface
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Notice
import kr.co.sysavan.pinkfongid.membership.util.getDimens
import kr.co.sysavan.pinkfongid.membership.util.toDp

class NoticeArea @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * One placeholder instance is reused. removeAllViews detaches it, so it can be added again on
     * a later null call.
     */
    private val loadingImg = ImageView(context).apply {
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getDimens(R.dimen.product_notice_default_img_height).toInt()
        )
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.product_notice_default_img)
    }

    fun setNotices(noticeList: List<Notice>?) {
        removeAllViews()

        // Null means not loaded yet. An empty list still draws the default notices.
        if (noticeList == null) {
            addView(loadingImg)
        } else {
            drawNotices(noticeList.ifEmpty { Notice.makeDefault(context) })
        }
    }

    private fun drawNotices(noticeList: List<Notice>) {
        noticeList.forEach { notice ->
            val title = TextView(context).apply {
                layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = toDp(27)
                }

                // A bare float set as textSize is in sp.
                textSize = 16f
                text = notice.title
                setTextColor(ContextCompat.getColor(context, R.color.colorShuttleGrey))
                typeface = Typeface.DEFAULT_BOLD
                includeFontPadding = false
            }

            val description = TextView(context).apply {
                layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = toDp(13)
                }

                textSize = 14f
                text = notice.description
                setTextColor(ContextCompat.getColor(context, R.color.colorShuttleGrey))
                setLinkTextColor(ContextCompat.getColor(context, R.color.colorShuttleGrey))
                // Adds 10dp of extra line spacing, converted to pixels with the display metrics,
                // and keeps the multiplier at 1.
                setLineSpacing(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        resources.displayMetrics
                    ), 1f
                )
                includeFontPadding = false
            }

            addView(title)
            addView(description)

            // Runs after the text is set. It turns web URLs in the description into links drawn in
            // the same grey as the text.
            Linkify.addLinks(description, Linkify.WEB_URLS)
        }

        // One filler strip is appended after the last notice, including when the default notices
        // are drawn.
        addView(View(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getDimens(R.dimen.product_notice_dummy_view_height).toInt()
            )
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPaleGrey))
        })
    }
}
