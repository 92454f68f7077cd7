package unityexample

import kr.co.sysavan.unitywrapper.PIDWrapper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Plays Unity's part: reads calls from a file (-Dcalls=…, one `method arg…` a line, `""` for an
 * empty text) and calls the PIDWrapper method of that name, as AndroidJavaClass.CallStatic does,
 * with the Unity activity first. UnityPlayer's stand-in prints each reply.
 */
@RunWith(RobolectricTestRunner::class)
class UnityExample {
    @Test
    fun run() {
        val activity = AndroidHost.start()
        File(System.getProperty("calls", "example/calls.txt")).readLines()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { line ->
                println("> $line")
                val words = line.split(Regex("\\s+"))
                val args = words.drop(1).map { if (it == "\"\"") "" else it }
                val method = PIDWrapper::class.java.methods.first {
                    it.name == words[0] && it.parameterCount == args.size + (if (takesActivity(it)) 1 else 0)
                }
                val values = method.parameterTypes.drop(if (takesActivity(method)) 1 else 0).zip(args) { type, text ->
                    when (type) {
                        Int::class.java -> text.toInt()
                        Long::class.java -> text.toLong()
                        Boolean::class.java -> text.toBoolean()
                        else -> text
                    }
                }
                val answer = method.invoke(null, *(if (takesActivity(method)) listOf(activity) + values else values).toTypedArray())
                if (method.returnType != Void.TYPE) println("returned $answer")
                AndroidHost.settle()
            }
    }

    private fun takesActivity(method: java.lang.reflect.Method) =
        method.parameterTypes.firstOrNull() == android.app.Activity::class.java
}
