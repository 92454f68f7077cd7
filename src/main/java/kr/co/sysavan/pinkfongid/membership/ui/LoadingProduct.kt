/*
 * Loading placeholder item that carries no data. default yields three new instances on every
 * access.
 */
package kr.co.sysavan.pinkfongid.membership.ui

class LoadingProduct : DrawableProduct() {
    companion object {
        val default: List<LoadingProduct>
            get() = listOf(LoadingProduct(), LoadingProduct(), LoadingProduct())
    }
}
