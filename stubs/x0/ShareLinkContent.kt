// Stand-in for the Facebook SDK's link content (f_2) and its builder (f_2.a_2: h() sets the link,
// n() builds), under the names that FacebookBridge calls.
package x0

import android.net.Uri

class f_2 private constructor(val contentUrl: Uri?) {
    class a_2 {
        private var contentUrl: Uri? = null

        fun h(uri: Uri?): a_2 = apply { contentUrl = uri }

        fun n(): f_2 = f_2(contentUrl)
    }
}
