/*
 * Fetches the product page from the membership server and holds the HTTP helper shared by remote
 * calls. getPage builds its path from the server's kind and the pre-live flag. httpCall runs the
 * request on the IO dispatcher, and getPage's lambda parses the body into the page class of that
 * server, wrapped in the matching response case. HTTP, network and JSON failures come back as
 * Result.Error.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product

import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The product page of the server's kind, from the membership server.
 */
internal class ProductRemote(private val server: Config.Server) {
    /**
     * An Interactive server with pre-live off asks for "v1/products/interactive?pre_live=false",
     * added to url, which always ends in "/".
     */
    suspend fun getPage(request: ProductRequest): Result<ProductPageResponse> =
        httpCall(server, "v1/products/${server.kind}?pre_live=${request.isPreLive}", request.headers, null) {
            // The when is exhaustive over the sealed Server, so adding a Server subclass stops
            // this from compiling until it has a case.
            when (server) {
                is Config.Server.Interactive -> ProductPageResponse.Interactive(gson.fromJson(it, ProductPage.Interactive::class.java))
                is Config.Server.Pinkfongtv -> ProductPageResponse.Ptv(gson.fromJson(it, ProductPage.Ptv::class.java))
            }
        }
}

/**
 * One Gson instance, shared by all parsing in this module.
 */
internal val gson = Gson()

/**
 * One call to the membership server on the IO dispatcher: a GET, or a JSON POST when body is
 * given. A non-2xx status gives its State; a network or JSON failure gives UnknownError.
 */
internal suspend fun <T> httpCall(server: Config.Server, path: String, headers: Headers, body: String?, parse: (String) -> T): Result<T> =
    withContext(Dispatchers.IO) {
        try {
            val connection = URL(server.url + path).openConnection() as HttpURLConnection
            connection.connectTimeout = server.timeoutMs
            connection.readTimeout = server.timeoutMs
            headers.headerMap.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            // Without a body the connection stays a GET.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Reading responseCode sends the request and waits for the status. 404 gives NotFound,
            // and 503 gives ServerError because it is not in State but lies in 400..599.
            val code = connection.responseCode
            if (code !in 200..299) Result.Error(State.fromHttpCode(code))
            else Result.success(parse(connection.inputStream.bufferedReader().use { it.readText() }))
        } catch (e: IOException) {
            // IOException covers timeouts and failed connections as well as non-2xx reads.
            Result.Error(State.UnknownError)
        } catch (e: JsonParseException) {
            // Thrown by gson inside parse when the body isn't the expected JSON.
            Result.Error(State.UnknownError)
        }
    }
