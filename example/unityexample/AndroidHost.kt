package unityexample

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import kr.co.sysavan.sscore.SSCoreInitProvider
import membershipserver.MembershipServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays Android's part around the Unity activity under Robolectric: starts the manifest's
 * providers and the membership server stand-in, starts the activities that were started, hands
 * results back to their callers, and runs the main looper until it and background work are quiet.
 */
object AndroidHost {
    private const val PKG = "kr.co.sysavan.hogistaradventure_android_googlemarket"
    private val stack = mutableListOf<ActivityController<out Activity>>()

    /** Starts the app's providers and a fresh membership server; answers the Unity activity. */
    fun start(): Activity {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$PKG.androidx-startup")
        Robolectric.setupContentProvider(SSCoreInitProvider::class.java, "$PKG.sscoreinitprovider")
        System.setProperty("pinkfongid.membership.server", MembershipServer().start())
        stack.clear()
        return Robolectric.buildActivity(Activity::class.java).setup().also { stack += it }.get()
    }

    /** The activity on top, e.g. the one the last call opened. */
    val top: Activity get() = stack.last().get()

    /** Runs until the main looper, started activities and background work (coroutine workers) have been quiet a while. */
    fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        val end = System.currentTimeMillis() + 20_000
        while (quiet < 5 && System.currentTimeMillis() < end) {
            val busy = !looper.isIdle || Thread.getAllStackTraces().keys.any {
                it.name.startsWith("DefaultDispatcher") && it.state == Thread.State.RUNNABLE
            }
            looper.idle()
            if (busy || startStarted() || finishFinished()) quiet = 0 else quiet++
            Thread.sleep(20)
        }
    }

    private fun startStarted(): Boolean {
        val intent = shadowOf(top).nextStartedActivity ?: return false
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack += Robolectric.buildActivity(type, intent).setup()
        return true
    }

    private fun finishFinished(): Boolean {
        val index = stack.indexOfLast { it.get().isFinishing }
        if (index <= 0) return false
        val child = stack.removeAt(index)
        val shadow = shadowOf(child.get())
        stack[index - 1].get().let { shadowOf(it).receiveResult(child.intent, shadow.resultCode, shadow.resultIntent) }
        child.pause().stop().destroy()
        return true
    }
}
