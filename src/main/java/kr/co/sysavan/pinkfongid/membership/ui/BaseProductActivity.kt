package kr.co.sysavan.pinkfongid.membership.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.delegate.MembershipActivityLiveDataHelperImpl
import kr.co.sysavan.sscore.SSCoreUtils

/**
 * 부모 activity
 * */
abstract class BaseProductActivity : AppCompatActivity() {


    companion object {
        const val SCREEN_ORIENTATION = "screen_orientation"  //스크린 방향을 포함한 Extra KEY
        const val REQUEST_MEMBERSHIP = 103
    }

    // 각 제품 화면에 맞는 레이아웃 설정
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOrientation()
        setContentView(getLayoutId())
    }

    /**
     * Adds the page's fragment on first creation and shows the view model's messages and dialogs.
     * The view model is activity-scoped, so the fragment shares it.
     */
    protected fun <T : Product> hostPage(savedInstanceState: Bundle?, createFragment: () -> Fragment, viewModel: ProductViewModel<T>) {
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, createFragment())
                .commit()
        }
        MembershipActivityLiveDataHelperImpl(this, viewModel).run {
            observeMessage()
            observeResMessage()
            observeRestoreError()
            observeRetry()
            observeError()
            observePurchasableDialog()
            observeUnPurchasableDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        MembershipManager.getPinkfongId().sync()
        SSCoreUtils.useImmersiveStickyMode(this@BaseProductActivity) //전체화면
    }

    override fun finish() {
        // Every finish, back press included, reports result code 103 instead of RESULT_OK, so
        // callers must check for that code.
        setResult(REQUEST_MEMBERSHIP)
        super.finish()
    }

    /**
     * 스크린 방향을 intent에서 확인하여 시스템에게 요청한다.
     * Default는 **가로스크린** 이다.
     */
    private fun setOrientation() {
        // A true extra means portrait; a missing or false extra falls back to sensor landscape.
        val isPortrait = intent.getBooleanExtra(SCREEN_ORIENTATION, false)
        requestedOrientation =
            if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Full screen is reapplied whenever focus comes back, for example after a dialog closes.
        if (hasFocus) {
            SSCoreUtils.useImmersiveStickyMode(this@BaseProductActivity) //전체화면
        }
    }
}
