// Stand-in for the membership server: an in-process HTTP server (JDK com.sun.net.httpserver) on a free
// loopback port. GET v1/products/<interactive|pinkfongtv>?pre_live=<bool> serves the page from
// stubs/data/membership_<kind>.json (only "live" items unless pre_live=true). POST v1/owned-items/sync
// takes an IAPReceipts body, keeps each receipt (by store and purchase token) bound to the first user
// id, or else rg token, that reported it, and answers the OwnedItem array of that user id and rg token.
package membershipserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import java.net.InetSocketAddress

class MembershipServer {
    private val kinds = listOf("interactive", "pinkfongtv")
    private val pages = kinds.associateWith { kind ->
        javaClass.getResourceAsStream("/membership_$kind.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
    }
    /** Store SKU (google sale or original, amazon) to the product's vsku. */
    private val vskuOf = pages.values.flatMap { it["products"].asJsonArray }.map { it.asJsonObject }.flatMap { product ->
        product["in_app"].asJsonObject.entrySet().map { it.value.asString to product["vsku"].asString }
    }.toMap()
    /** "<store>/<purchase token>" to the item and the rg token that reported it. */
    private val owned = mutableMapOf<String, Pair<OwnedItem, String>>()
    private val gson = Gson()
    private var server: HttpServer? = null

    /** Starts serving; returns the base url, "http://127.0.0.1:<port>/". */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v1/products/") { exchange -> try { products(exchange) } finally { exchange.close() } }
        server.createContext("/v1/owned-items/sync") { exchange -> try { sync(exchange) } finally { exchange.close() } }
        server.start()
        this.server = server
        return "http://127.0.0.1:${server.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun products(exchange: HttpExchange) {
        val page = pages[exchange.requestURI.path.substringAfterLast('/')]?.deepCopy()
            ?: return exchange.sendResponseHeaders(404, -1)
        if (exchange.requestURI.query?.contains("pre_live=true") != true) {
            for (key in listOf("products", "notices")) {
                page[key].asJsonArray.removeAll { it.asJsonObject["status"].asString != "live" }
            }
        }
        answer(exchange, page)
    }

    private fun sync(exchange: HttpExchange) {
        val receipts = gson.fromJson(exchange.requestBody.reader(), IAPReceipts::class.java)
        val items = synchronized(owned) {
            for (receipt in receipts.receipts) {
                val vsku = vskuOf[receipt.sku] ?: continue
                owned.putIfAbsent("${receipts.store}/${receipt.purchaseToken}",
                    OwnedItem(vsku, receipt.sku, receipts.store, receipts.userId) to receipts.rgToken)
            }
            owned.values.filter { (item, rgToken) ->
                rgToken == receipts.rgToken || (receipts.userId != null && item.userId == receipts.userId)
            }.map { it.first }
        }
        answer(exchange, gson.toJsonTree(items))
    }

    private fun answer(exchange: HttpExchange, json: Any) {
        val body = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
