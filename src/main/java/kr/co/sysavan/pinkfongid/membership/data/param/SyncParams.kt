package kr.co.sysavan.pinkfongid.membership.data.param

import kr.co.sysavan.pinkfongid.membership.data.Result

/**
 * A sync of the store's purchases with the membership server. The callback gets the owned VSKUs.
 */
class SyncParams private constructor(val callback: ((Result<List<String>>) -> Unit)?) {
    class Builder {
        private var callback: ((Result<List<String>>) -> Unit)? = null

        fun setCallback(callback: (Result<List<String>>) -> Unit) = apply { this.callback = callback }

        fun build() = SyncParams(callback)
    }
}
