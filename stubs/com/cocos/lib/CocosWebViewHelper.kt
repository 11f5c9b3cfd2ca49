// Stand-in for the Cocos engine's web view helper: it keeps the game's web views in a private
// static SparseArray named webViews, and creates one under the next key from 0, as the engine does
// when the game opens a web view.
package com.cocos.lib

import android.content.Context
import android.util.SparseArray
import android.webkit.WebView

class CocosWebView(context: Context) : WebView(context)

class CocosWebViewHelper {
    companion object {
        private val webViews = SparseArray<CocosWebView>()
        private var nextKey = 0

        fun createWebView(): CocosWebView =
            CocosWebView(GlobalObject.getActivity()).also { webViews.put(nextKey++, it) }
    }
}
