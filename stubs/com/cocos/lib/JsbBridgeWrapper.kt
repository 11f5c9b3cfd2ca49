// Stand-in for the Cocos engine's JSB bridge between the game's script and the native side. It
// keeps the native listeners by event name; dispatchEventToScript hands an event to the script
// side, and the script side sends its events to the native listeners with dispatchEventToNative.
package com.cocos.lib

class JsbBridgeWrapper private constructor() {

    fun interface OnScriptEventListener {
        fun onScriptEvent(arg: String)
    }

    private val listeners = HashMap<String, MutableList<OnScriptEventListener>>()

    /** The script side: receives every event that the native side dispatches, with its name. */
    var scriptSide: ((String, String) -> Unit)? = null

    fun addScriptEventListener(eventName: String, listener: OnScriptEventListener) {
        listeners.getOrPut(eventName) { ArrayList() }.add(listener)
    }

    fun removeAllListeners() {
        listeners.clear()
    }

    fun dispatchEventToScript(eventName: String, arg: String) {
        // Events sent before scriptSide is set are dropped; the engine's bridge hands every event
        // to the script runtime.
        scriptSide?.invoke(eventName, arg)
    }

    /** The script sending [arg] on [eventName] to the native listeners. */
    fun dispatchEventToNative(eventName: String, arg: String) {
        listeners[eventName]?.toList()?.forEach { it.onScriptEvent(arg) }
    }

    companion object {
        private val instance = JsbBridgeWrapper()

        fun getInstance(): JsbBridgeWrapper = instance
    }
}
