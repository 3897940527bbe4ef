// Stand-in for the store's billing: no store is reached and every item is unpaid. Only a test
// may mark an item paid (paidItems); then purchase() reports onPremiumLost() to the listener,
// as the remove-ads purchase turns the ads off.
package app.common.support

import android.app.Activity

class BillingManager(activity: Activity, private val listener: PremiumListener, private val sku: String) {

    fun initialize() {}

    fun purchase() {
        if (sku in paidItems) listener.onPremiumLost()
    }

    fun destroy() {}

    companion object {
        @JvmField
        val paidItems = HashSet<String>()
    }
}
