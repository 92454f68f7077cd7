package kr.co.sysavan.moreapps

import android.os.Bundle

/**
 * The action the MoreApps page chose when it closed, as the page's key/value pairs.
 */
class MoreAppsNextActionData(val keyvalues: Bundle)
