/*
 * Fetches the Google advertising ID on a background coroutine and caches it in a shared atomic
 * reference, which getGaid and gaidRef read from any thread. requestGaid needs the Cocos activity
 * to be set already, because it takes the application context from it. The value only appears
 * after the fetch completes, so readers must handle null.
 */
package app.bridge

import android.content.Context
import android.util.Log
import com.cocos.lib.GlobalObject
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the last advertising ID fetched; it stays null until a fetch succeeds, and a failed fetch
 * leaves any earlier value in place.
 */
private val gaid = AtomicReference<String?>(null)
/**
 * Exposes the same reference, so anyone holding it can also set or clear the cached ID.
 */
val gaidRef: AtomicReference<String?> get() = gaid

fun requestGaid() {
    Log.d("GAID", "getGAIDWithCallbackIn")
    val act = GlobalObject.getActivity()
    val application = act?.application

    Log.d("GAID","application=" + application)
    if (application != null) {
        // The lookup runs on a background thread, so getGaid keeps returning null until it
        // completes.
        CoroutineScope(Dispatchers.IO).launch {
            val gaid = fetchGaid(application)
            Log.d("GAID", "getGAIDWithCallback: $gaid")
        }
    } else {
        Log.e("GAIDe", "Application context is null")
    }
}

/**
 * Returns null on any exception instead of throwing.
 */
suspend fun fetchGaid(context: Context): String? = withContext(Dispatchers.IO) {
    return@withContext try {
        Log.d("GAID", "withContextTry")
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        Log.d("GAID","获取到的 GAID: ${adInfo.id}")
        // The cache is written before returning, so getGaid and this caller see the same string.
        gaid.set(adInfo.id.toString())
        adInfo.id.toString()
    } catch (e: Exception) {
        Log.e("GAIDe", "获取 GAID 失败", e)
        null
    }
}

fun getGaid(): String? = gaid.get()
