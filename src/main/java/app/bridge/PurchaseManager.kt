/*
 * Holds one process-wide billing helper in top-level state and relays its events to script code.
 * initBilling builds the helper once. It registers a connection listener that stores the connected
 * flag, and a purchase listener that forwards purchase, price-update and restore events with the
 * saved callback id. purchase then starts a flow on the current activity, so initBilling must run
 * first or the !! throws.
 */
package app.bridge

import android.util.Log
import billing.ConnectionListener
import billing.PlayBillingHelper
import billing.PurchaseListener
import com.cocos.lib.GlobalObject
import model.PurchaseInfo

private var billingClient: PlayBillingHelper? = null
private var connected = false
private var callbackId: Int = 0

fun initBilling(consumablesList: String, id:Int) {
    // Repeated calls are ignored, so the first callback id and product list stay in effect.
    if (billingClient != null) return
    callbackId = id
        // The comma-separated list becomes product ids, for example "gem,coin" gives [gem, coin].
        billingClient = PlayBillingHelper(
            GlobalObject.getContext(), null,
            consumablesList.split(","), null,
            "what_is_this", true
        )
        billingClient!!.addConnectionListener(object : ConnectionListener {
            override fun onConnectionResult(z: kotlin.Boolean, i: Int) {
                Log.i("KSA", "This is the status: $z and response code is: $i")
                setConnected(z)
            }
        })
        billingClient!!.addPurchaseListener(object : PurchaseListener {
            override fun onProductPurchased(purchaseInfo: PurchaseInfo) {
                Log.i("KSA", "onProductPurchased" + purchaseInfo.purchase.products.get(0))

                sendToScript(getCallbackId(),"purchased",purchaseInfo.purchase.purchaseToken)
            }

            override fun onPricesUpdated(iapKeyPrices: Map<*, *>) {
                sendToScript(getCallbackId(),"updated",)
            }

            override fun onPurchaseRestored(purchaseInfo: PurchaseInfo) {
                sendToScript(getCallbackId(),"restored",purchaseInfo.purchase.purchaseToken)
            }
        })
}

fun purchase(id: String) {
        billingClient!!.purchase(GlobalObject.getActivity(), id)
}
fun getCallbackId(): Int {
    return  callbackId
}
fun setConnected(b: kotlin.Boolean) {
    connected = b
}
