/*
 * Opens the membership page from the host Activity with an interactive server config. It checks
 * that the product list binds, in order, the titles of the products whose status is live in
 * membership_interactive.json.
 */
package kr.co.sysavan.pinkfongid.membership

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unityexample.AndroidHost

@RunWith(RobolectricTestRunner::class)
class MembershipManagerTest {
    @Test
    fun interactivePageListsTheServersProductTitles() {
        val unity = AndroidHost.start()
        MembershipManager.init(unity, Config.newBuilder().setServer(Config.Server.Interactive(true, 10000, 1)).build())
        MembershipManager.startMembershipActivity(unity, BaseProductActivity.REQUEST_MEMBERSHIP)
        // The list is read only after AndroidHost.settle returns, once the page has started and
        // loaded.
        AndroidHost.settle()

        val list = AndroidHost.top.findViewById<RecyclerView>(R.id.product_list)
        val adapter = list.adapter!!
        // Each position is created and bound through the adapter directly, so every item is read
        // whatever the screen shows.
        val titles = (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.title).text.toString()
        }
        val page = javaClass.getResourceAsStream("/membership_interactive.json")!!.reader().use { JsonParser.parseReader(it) }
        val liveTitles = page.asJsonObject["products"].asJsonArray.map { it.asJsonObject }
            .filter { it["status"].asString == "live" }.map { it["title"].asString }
        assertEquals(liveTitles, titles)
    }
}
