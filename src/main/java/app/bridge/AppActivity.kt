/*
 * Wires the Cocos activity to the script bridge and the SDK wrappers when it is created, and
 * passes every activity result to both the Facebook and the Google sign-in handlers.
 */
package app.bridge

import android.content.Intent
import android.os.Bundle
import com.cocos.lib.CocosActivity

class AppActivity : CocosActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventListener()
        AdjustBridge.init()
        AppsFlyerBridge.init()
        FirebaseBridge.init()
        requestGaid()
        attachActivity(this)
        FacebookBridge.login()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FacebookBridge.onActivityResult(requestCode, resultCode, data)
        // Calls the package-level Google sign-in handler. The app.bridge prefix is needed because
        // an unqualified call here would resolve to this override itself.
        app.bridge.onActivityResult(requestCode, resultCode, data)
    }
}
