/*
 * Defines no-op defaults, so implementers override only the image or corner methods they use;
 * Corner holds four radii defaulting to 0f.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import androidx.annotation.DrawableRes

interface Radiusable {
    fun setImage(url: String?, corner: Corner) {}
    fun setImage(@DrawableRes resId: Int, corner: Corner) {}
    fun setCorner(corner: Corner) {}

    data class Corner(
        val topLeft: Float = 0f,
        val topRight: Float = 0f,
        val bottomLeft: Float = 0f,
        val bottomRight: Float = 0f
    )
}
