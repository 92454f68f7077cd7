/*
 * Shows a full-screen, non-cancellable dialog that pages through a list of images with rounded
 * corners, a row of dot indicators and automatic advance. The list arrives as a JSON string in the
 * fragment arguments, written by createInstance and parsed back with Gson in onCreateDialog before
 * any view exists. The fragment itself is the Runnable posted on its root view, and each run moves
 * the pager one page forward, wrapping to the first. Dragging cancels the pending run, returning
 * to idle schedules it again, and pausing or closing cancels it.
 */
package kr.co.sysavan.pinkfongid.membership.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.ImageUrl
import kr.co.sysavan.pinkfongid.membership.ui.view.increaseTouchScale
import kr.co.sysavan.pinkfongid.membership.util.toDp

internal class DialogDetailImages : DialogFragment(), Runnable {

    private lateinit var viewPager: ViewPager2

    private lateinit var indicatorArea: LinearLayout

    private lateinit var closeBtn: ImageView

    private lateinit var imageSliderAdapter: ImageSliderAdapter

    private lateinit var imageUrls: List<ImageUrl>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val type = object : TypeToken<List<ImageUrl>>() {}.type
        // The arguments must hold the JSON written by createInstance, and requireArguments throws
        // if no arguments were set.
        imageUrls = Gson().fromJson(requireArguments().getString(ARGUMENTS_KEY_IMAGEURL), type)
        // The adapter is built here but is only attached to the pager in onResume.
        imageSliderAdapter = ImageSliderAdapter(imageUrls, this)

        return super.onCreateDialog(savedInstanceState).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.requestFeature(STYLE_NO_TITLE)
            // The window is flagged not focusable, so it does not take input focus.
            window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_detail_images, container, false).apply {
            viewPager = findViewById(R.id.view_pager)
            indicatorArea = findViewById(R.id.indicator_area)
            closeBtn = findViewById(R.id.close_btn)
            closeBtn.increaseTouchScale(20)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closeBtn.setOnClickListener { stopAutoScrolling(); dismiss() }

        // Each image gets one indicator, and all of them start in the "on" drawable until the
        // first page selection calls updateIndicator.
        imageUrls.forEach { _ ->
            indicatorArea.addView(createIndicator())
        }

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateIndicator(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    ViewPager2.SCROLL_STATE_DRAGGING -> stopAutoScrolling()
                    // Returning to idle schedules the next advance, which is also how the timer
                    // keeps going after each automatic page change.
                    ViewPager2.SCROLL_STATE_IDLE -> runAutoScrolling()
                }
            }
        })
        runAutoScrolling()
    }

    private fun runAutoScrolling() {
        // Removing the callback first keeps at most one run pending, so repeated calls restart the
        // five-second delay instead of stacking runs.
        view?.removeCallbacks(this)
        view?.postDelayed(this, SCROLL_MILLS)
    }

    private fun stopAutoScrolling() {
        view?.removeCallbacks(this)
    }

    /**
     * run does not post itself again, so the next tick comes from the idle state that follows the
     * page change.
     */
    override fun run() {
        viewPager.adapter?.itemCount?.let {
            // Returns early with no items, which avoids a modulo by zero.
            if (it == 0) return
            // For example, with 4 images on page 3 this gives (3+1)%4 = 0, so the pager wraps to
            // the first image.
            viewPager.currentItem = (viewPager.currentItem + 1) % it
        }
    }

    override fun onResume() {
        super.onResume()
        initDialog()
        // The adapter is attached after the window has been resized, and then the timer is
        // started.
        viewPager.adapter = imageSliderAdapter
        runAutoScrolling()
    }

    override fun onPause() {
        super.onPause()
        // This cancels any pending advance while the dialog is paused, and onResume starts it
        // again.
        stopAutoScrolling()
    }

    private fun initDialog() {
        // The window is stretched to the full screen with a transparent background, so only the
        // inflated layout is visible.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun updateIndicator(currentPosition: Int) {
        // Child index matches pager position because the indicators were added in list order, and
        // children that are not ImageViews are skipped.
        indicatorArea.children.forEachIndexed { index, view ->
            if (view is ImageView) {
                view.setImageResource(if (index == currentPosition) R.drawable.detail_image_indicator_on else R.drawable.detail_image_indicator_off)
            }
        }
    }

    private fun createIndicator(): ImageView {
        return ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.marginStart = toDp(6)
                it.marginEnd = toDp(6)
            }
            setImageResource(R.drawable.detail_image_indicator_on)
        }
    }

    /**
     * Shows one ImageView per URL, and it holds the fragment so that Glide requests are tied to
     * its lifecycle.
     */
    private class ImageSliderAdapter(private val imageUrls: List<ImageUrl>, private val fragment: Fragment) :
        RecyclerView.Adapter<ImageSliderAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The CENTER scale type is set here, but the Glide request still applies
                // CenterCrop followed by RoundedCorners to the loaded image.
                scaleType = ImageView.ScaleType.CENTER
            }.let { ViewHolder(it, fragment) }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(imageUrls[position])
        }

        override fun getItemCount(): Int {
            return imageUrls.size
        }

        class ViewHolder(private val view: View, private val fragment: Fragment) : RecyclerView.ViewHolder(view) {
            /**
             * These options are built once per holder and reused for every bind.
             */
            private val radiusOption: RequestOptions =
                RequestOptions().transform(CenterCrop(), RoundedCorners(view.toDp(6)))

            fun bind(url: ImageUrl) {
                if (view is ImageView) {
                    fragment.lifecycleScope.launch {
                        // runCatching discards any exception thrown while the request is being
                        // started.
                        runCatching {
                            Glide.with(fragment)
                                .load(url.medium)
                                .apply(radiusOption)
                                .into(view)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val ARGUMENTS_KEY_IMAGEURL = "imageUrls"
        private const val SCROLL_MILLS = 5000L

        /**
         * The list is stored as JSON in the arguments, so it survives fragment recreation, and
         * onCreateDialog reads it back under the same key.
         */
        fun createInstance(imageUrls: List<ImageUrl>) = DialogDetailImages().apply {
            arguments = Bundle().apply {
                putString(ARGUMENTS_KEY_IMAGEURL, Gson().toJson(imageUrls))
            }
        }
    }
}
