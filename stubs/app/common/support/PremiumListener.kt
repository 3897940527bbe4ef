// Stand-in for the store billing library's listener: what BillingManager reports to.
package app.common.support

interface PremiumListener {
    fun onPremiumLost()
    fun onPremiumGained()
}
