// Stand-in for the maker's core library logger: debug lines go to android.util.Log under a tag.
package kr.co.sysavan.sscore

import android.util.Log

class SSLogger private constructor(private val tag: String) {
    fun debug(msg: String) {
        Log.d(tag, msg)
    }

    companion object {
        fun getLogger(tag: String) = SSLogger(tag)

        // The tag is the simple name of the class the lambda is written in.
        fun getLogger(func: () -> Unit) = SSLogger(func.javaClass.name.substringBefore('$').substringAfterLast('.'))
    }
}
