package kr.co.sysavan.pinkfongid.membership

/**
 * How the SDK is set up: the store, the membership server and the screen orientation of the page.
 */
class Config(val market: Market, val server: Server, val isScreenVertical: Boolean) {

    sealed class Market {
        object Google : Market()
        class Amazon(val isTest: Boolean) : Market()
    }

    sealed class Server(val isTest: Boolean, val timeoutMs: Int, val retryCount: Int) {
        abstract val kind: String

        /** The system property, when set, points runs and tests at another server (the stand-in). */
        val url: String
            get() = (System.getProperty("pinkfongid.membership.server")
                ?: if (isTest) "https://membership-test.example/" else "https://membership.example/")
                .let { if (it.endsWith("/")) it else "$it/" }

        class Interactive(isTest: Boolean, timeoutMs: Int, retryCount: Int) : Server(isTest, timeoutMs, retryCount) {
            override val kind = "interactive"
        }

        class Pinkfongtv(isTest: Boolean, timeoutMs: Int, retryCount: Int) : Server(isTest, timeoutMs, retryCount) {
            override val kind = "pinkfongtv"
        }
    }

    class Builder {
        private var market: Market = Market.Google
        private lateinit var server: Server
        private var isScreenVertical = false

        fun setMarket(market: Market) = apply { this.market = market }

        fun setServer(server: Server) = apply { this.server = server }

        fun setScreenVertical() = apply { isScreenVertical = true }

        fun build() = Config(market, server, isScreenVertical)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
