// Stand-in for the maker's core library cutout helper: is there a cutout hole in the screen's top-left quarter?
package kr.co.sysavan.sscore.support.ui

import android.content.Context
import androidx.core.view.DisplayCutoutCompat

// True when a bounding rect of the cutout lies within the left half and the top half of the screen.
fun DisplayCutoutCompat.hasLeftTopCutoutHole(context: Context): Boolean {
    val metrics = context.resources.displayMetrics
    return boundingRects.any { it.right <= metrics.widthPixels / 2 && it.bottom <= metrics.heightPixels / 2 }
}

@JvmName("hasLeftTopCutoutHoleOf")
fun hasLeftTopCutoutHole(cutout: DisplayCutoutCompat, context: Context): Boolean = cutout.hasLeftTopCutoutHole(context)
