// Stand-in for the JS bridge WebView: pages call registered objects' @JavascriptInterface methods through
// `_dsbridge.call("ns.method", argJson)`, and native code calls page functions with callHandler.
package wendu.dsbridge.clone

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class DWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private val objects = HashMap<String, Any>()

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(this, "_dsbridge")
    }

    // A null namespace registers the object's methods under their bare names.
    fun addJavascriptObject(obj: Any, namespace: String?) {
        objects[namespace ?: ""] = obj
    }

    // Calls the page's global function `method` with the arguments as JSON values.
    fun callHandler(method: String, args: Array<Any>) {
        val list = JSONArray(args.asList()).toString().removeSurrounding("[", "]")
        evaluateJavascript("window.$method&&window.$method($list)", null)
    }

    // "ns.method" or "method"; answers {"code":0,"data":<result>}, or {"code":-1} when there is no such method.
    @JavascriptInterface
    fun call(method: String, argJson: String?): String {
        val obj = objects[method.substringBeforeLast('.', "")]
        val name = method.substringAfterLast('.')
        val arg = argJson?.let { runCatching { JSONTokener(it).nextValue() }.getOrDefault(it) }?.takeIf { it != JSONObject.NULL }
        return runCatching {
            val m = obj!!.javaClass.methods.first { it.name == name && it.isAnnotationPresent(JavascriptInterface::class.java) }
            m.isAccessible = true
            val data = if (m.parameterTypes.isEmpty()) m.invoke(obj) else m.invoke(obj, arg)
            JSONObject().put("code", 0).put("data", data ?: JSONObject.NULL)
        }.getOrElse { JSONObject().put("code", -1) }.toString()
    }
}
