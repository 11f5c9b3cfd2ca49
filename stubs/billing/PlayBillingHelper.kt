// Stand-in for the Play billing helper library; Google Play's billing service is not on the host.
// Once its listeners are added it reports the connection and the prices of the products it was
// given (unknown here, so null). Every purchase is answered unpaid; only a test's own call to
// setPaying makes it pay, and then onProductPurchased carries that product and a new token.
package billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import model.Purchase
import model.PurchaseInfo
import java.util.UUID

interface ConnectionListener {
    fun onConnectionResult(z: Boolean, i: Int)
}

interface PurchaseListener {
    fun onProductPurchased(purchaseInfo: PurchaseInfo)
    fun onPricesUpdated(iapKeyPrices: Map<*, *>)
    fun onPurchaseRestored(purchaseInfo: PurchaseInfo)
}

class PlayBillingHelper(
    context: Context,
    nonConsumableIds: List<String>?,
    consumableIds: List<String>?,
    subscriptionIds: List<String>?,
    licenseKey: String?,
    enableLogging: Boolean
) {
    private val products = listOfNotNull(nonConsumableIds, consumableIds, subscriptionIds).flatten()
    private val connectionListeners = ArrayList<ConnectionListener>()
    private val purchaseListeners = ArrayList<PurchaseListener>()
    private val main = Handler(Looper.getMainLooper())

    init {
        main.post {
            connectionListeners.forEach { it.onConnectionResult(true, 0) }
            val prices = products.associateWith { null }
            purchaseListeners.forEach { it.onPricesUpdated(prices) }
        }
    }

    fun addConnectionListener(listener: ConnectionListener) {
        connectionListeners.add(listener)
    }

    fun addPurchaseListener(listener: PurchaseListener) {
        purchaseListeners.add(listener)
    }

    fun purchase(activity: Activity, productId: String) {
        if (!paying) {
            Log.i("PlayBillingHelper", "purchase of $productId not paid")
            return
        }
        val info = PurchaseInfo(Purchase(listOf(productId), UUID.randomUUID().toString()))
        main.post { purchaseListeners.forEach { it.onProductPurchased(info) } }
    }

    companion object {
        private var paying = false

        fun setPaying(paying: Boolean) {
            this.paying = paying
        }
    }
}
