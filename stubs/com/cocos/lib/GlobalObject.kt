// Stand-in for the Cocos engine's GlobalObject: gives the running activity, which
// CocosActivity.onCreate records.
package com.cocos.lib

import android.app.Activity
import android.content.Context

object GlobalObject {
    private var activity: Activity? = null

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun getActivity(): Activity = activity!!

    fun getContext(): Context = activity!!
}
