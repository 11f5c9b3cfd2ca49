// Stand-in for the Cocos engine's CocosActivity: the engine itself (native renderer, script
// runtime) is not rebuilt. Creating the activity starts the engine anew: it records itself as the
// running activity and drops the script listeners of an earlier start.
package com.cocos.lib

import android.app.Activity
import android.os.Bundle

open class CocosActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalObject.setActivity(this)
        JsbBridgeWrapper.getInstance().removeAllListeners()
    }
}
