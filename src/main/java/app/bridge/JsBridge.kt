/*
 * Carries calls between the game script and native code over the Cocos "C" event. Each incoming
 * message names a handler ID, a callback ID and a data array. registerEventListener moves it onto
 * the UI thread, dispatchScriptEvent looks the handler up in the shared map, and the handler's
 * result is sent back under the callback ID as a one-element data array. The register functions
 * wrap every function so that its exceptions become null replies. The Function<*> variants cast
 * loosely typed functions to a fixed arity.
 */
package app.bridge

import com.cocos.lib.GlobalObject
import com.cocos.lib.JsbBridgeWrapper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Maps a handler ID to a function that takes the script's data array. Registering the same ID
 * again replaces the earlier handler.
 */
private val handlers: HashMap<Int, (JSONArray) -> Any?> = hashMapOf()


/**
 * sendToScript(5, true, "t") sends an object with data [true, "t"] and cb 5 on the "C" event.
 */
fun sendToScript(callbackId: Int, vararg args: Any?) {
    val dataArray = JSONArray().apply {
        args.forEach { put(it) }
    }
    // The reply always carries cb, so the script can match it to its call even when data holds
    // only null.
    JSONObject().apply {
        put("data", dataArray)
        put("cb", callbackId)
    }.toString().let { json ->
        JsbBridgeWrapper.getInstance()
            .dispatchEventToScript("C", json)
    }
}

/**
 * Expects integer id, integer cb and a data array; a missing key or malformed JSON throws here
 * uncaught. The reply is always sent, with a null result when the ID is unregistered or the
 * handler failed.
 */
private fun dispatchScriptEvent(message: String) {
        val json = JSONObject(message)
        val id = json.getInt("id")       // 处理器ID
        val cb = json.getInt("cb")       // 回调ID
        val data = json.getJSONArray("data")
    val result = invokeHandler(id, data)
        // 将处理结果回传给脚本端
    sendToScript(cb, result)
}

private fun invokeHandler(id: Int, data: JSONArray): Any? {
    return if (handlers.containsKey(id)) {
        handlers[id]?.invoke(data)
    } else {
        null // ID未注册则返回空
    }
}

fun registerEventListener() {
    // 监听 "C" 事件
    JsbBridgeWrapper.getInstance().addScriptEventListener("C") { raw: String ->
        postToUiThread(raw)
    }
    // A failure here is printed and swallowed; the "C" listener stays registered.
    try {
        registerHandlers()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

private fun postToUiThread(msg: String) {
    // Each dispatch, and so each handler, runs on the UI thread in the order the events were
    // posted. getActivity must be non-null by the time a script event arrives.
    GlobalObject.getActivity().runOnUiThread {
        handleScriptEvent(msg)
    }
}

private fun handleScriptEvent(msg: String) {
    dispatchScriptEvent(msg)
}

fun registerGetter(id: Int, fn: () -> Any?) {
    // The data array is ignored, so a getter answers whatever arguments the script sends.
    handlers[id] = { _ ->
        try {
            fn()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

fun registerOneArgHandler(id: Int, fn: (Any?) -> Any?) {
    handlers[id] = { data ->
        try {
            // With too few arguments data[0] throws; the catch turns that, and any handler
            // exception, into a null result.
            fn(data[0])
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

fun registerTwoArgHandler(id: Int, fn: (Any?, Any?) -> Any?) {
    handlers[id] = { data ->
        try {
            // Extra elements in data are ignored. Fewer than two elements throws, and the script
            // gets a null reply.
            fn(data[0], data[1])
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

/**
 * 拿到一个“通用” Function（带有 Function0/1/2 接口）时，
 * 这里再根据其所属接口，统一转换到 Kotlin 可以调用的闭包：
 */
@Suppress("UNCHECKED_CAST")
fun registerNoArgs(id: Int, fn: Function<*>) {
    // 这里假设 fn 实际上是 Function0<Any?>，我们只需要 invoke()
    registerGetter(id) {
        (fn as Function0<Any?>).invoke()
    }
}

/**
 * The cast is checked only when the handler runs; a function of another arity then fails inside
 * the wrapper, and the script receives null.
 */
@Suppress("UNCHECKED_CAST")
fun registerOneArg(id: Int, fn: Function<*>) {
    registerOneArgHandler(id) { one ->
        (fn as Function1<Any?, Any?>).invoke(one)
    }
}

@Suppress("UNCHECKED_CAST")
fun registerTwoArgs(id: Int, fn: Function<*>) {
    // As with registerOneArg, a function of the wrong arity only shows up when the script calls
    // this ID, and then as a null reply.
    registerTwoArgHandler(id) { one, two ->
        (fn as Function2<Any?, Any?, Any?>).invoke(one, two)
    }
}
