// Stand-in for Firebase Dynamic Links: the link is read from the launch intent's data URI, its
// "link" query parameter when it has one, else the URI itself; no data URI, no link.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task

class PendingDynamicLinkData(val link: Uri?)

class FirebaseDynamicLinks {
    /**
     * Completes at once; Firebase resolves the link asynchronously.
     */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> {
        val data = intent?.data
        val link = data?.takeIf { it.isHierarchical }?.getQueryParameter("link")
        return Task<PendingDynamicLinkData?>().apply {
            setResult(data?.let { PendingDynamicLinkData(if (link != null) Uri.parse(link) else it) })
        }
    }
}
