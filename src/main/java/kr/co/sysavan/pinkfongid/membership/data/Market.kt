package kr.co.sysavan.pinkfongid.membership.data

/**
 * The store this app was set up for. value is the store name the membership server uses.
 */
enum class Market(val value: String) {
    GOOGLE_PLAY("google"),
    AMAZON("amazon");

    companion object {
        var current: Market = GOOGLE_PLAY
    }
}
