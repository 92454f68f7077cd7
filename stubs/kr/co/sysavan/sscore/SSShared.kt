// Stand-in for the maker's core library shared state: the application context, set by SSCoreInitProvider.
package kr.co.sysavan.sscore

import android.content.Context

object SSShared {
    lateinit var appctx: Context
}
