package kr.co.sysavan.pinkfongid.membership.data.request

import kr.co.sysavan.pinkfongid.membership.data.Headers

/**
 * A page request: pre-live items are served only when isPreLive is set.
 */
data class ProductRequest(
    val isPreLive: Boolean,
    val headers: Headers
)
