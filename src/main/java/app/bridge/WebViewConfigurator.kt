/*
 * Switches zoom and wide-viewport settings on the Cocos helper's web view stored under key 0. It
 * reads the helper's web view map by reflection and applies the settings on the UI thread, and it
 * does nothing when no web view is stored under that key.
 */
package app.bridge

import android.util.SparseArray
import com.cocos.lib.CocosWebView
import com.cocos.lib.CocosWebViewHelper
import com.cocos.lib.GlobalObject

fun applyWebViewSettings(enabled: Boolean) {
    // The helper keeps its web views in a private static field
    val webViewsField = CocosWebViewHelper::class.java.getDeclaredField("webViews")
    // Without setAccessible, reading the private field throws IllegalAccessException. A helper
    // without this field makes getDeclaredField throw NoSuchFieldException, and neither exception
    // is caught here.
    webViewsField.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    val webViews = webViewsField.get(null) as SparseArray<CocosWebView>
    if (webViews.size() == 0) {
        return
    }
    // SparseArray.get looks up key 0, not index 0; web views under other keys are left untouched.
    val web: CocosWebView? = webViews.get(0)
    if (web == null) {
        return
    }

    GlobalObject.getActivity()
        .runOnUiThread { configureWebView(web, enabled) }
}

private fun configureWebView(web: CocosWebView, enabled: Boolean) {
    // JavaScript is enabled in both branches; enabled only switches zoom and wide-viewport.
    web.getSettings().setJavaScriptEnabled(true)
    if (enabled) {
        web.getSettings().setSupportZoom(true)
        web.getSettings().setBuiltInZoomControls(true)
        web.getSettings().setUseWideViewPort(true)
        web.getSettings().setLoadWithOverviewMode(true)
    } else {
        web.getSettings().setSupportZoom(false)
        web.getSettings().setBuiltInZoomControls(false)
        web.getSettings().setUseWideViewPort(false)
        web.getSettings().setLoadWithOverviewMode(false)
    }
}
