/*
 * Gson model of one notice entry. makeDefault builds a local fallback from string resources when
 * no notice data is available.
 */
package kr.co.sysavan.pinkfongid.membership.data

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kr.co.sysavan.pinkfongid.membership.R

data class Notice(
    @SerializedName("title")
    @Expose
    val title: String,
    @SerializedName("description")
    @Expose
    val description: String,
    @SerializedName("latest_update_date")
    @Expose
    val latestUpdate: String,
    @SerializedName("seq")
    @Expose
    val sequence: Int,
    @SerializedName("status")
    @Expose
    val status: String = "live",
) {

    companion object {
        /**
         * Always returns exactly one notice. Only the title and description come from resources,
         * with an empty update date, sequence 0 and the default status "live".
         */
        fun makeDefault(context: Context): List<Notice> {
            val title = context.getString(R.string.default_notice_title_1_for_interactive)
            val desc = context.getString(R.string.default_notice_desc_1_for_interactive)
            return listOf(Notice(title, desc, "", 0))
        }
    }
}
