// Stand-in for the maker's core library activity tracker: the resumed activity, kept by SSCoreInitProvider.
package kr.co.sysavan.sscore

import android.app.Activity

object SSActivityLifeCycle {
    var currentActivity: Activity? = null
}
