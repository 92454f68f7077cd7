package kr.co.sysavan.pinkfongid.membership.data

/**
 * Error states with the code sent to Unity. HTTP states keep their status code.
 */
enum class State(val code: Int) {
    UnknownError(-1),
    BadRequest(400),
    Unauthorized(401),
    NotFound(404),
    ServerError(500),
    InvalidItem(1001),
    GoogleBillingUnavailable(1002),
    AmazonBillingFailed(1003),
    PurchaseUserCanceled(1004),
    RetryOver(1005);

    fun isHttpError() = code in 400..599

    companion object {
        fun fromHttpCode(code: Int): State =
            values().find { it.code == code } ?: if (code in 400..599) ServerError else UnknownError
    }
}
