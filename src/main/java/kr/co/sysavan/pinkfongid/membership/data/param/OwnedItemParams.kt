/*
 * Holds the callback that receives the owned items, or the error, of a request.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result

class OwnedItemParams(val callback: (Result<List<OwnedItem>>) -> Unit)
