// Stand-in for the Facebook SDK's access token, under the name that FacebookBridge calls (a_2):
// l() is the token, n() tells whether it has expired, and the companion o keeps the current token
// (e() reads it, h() sets or clears it).
package com.facebook

class a_2(private val token: String, private val expiresAt: Long) {
    fun l(): String = token

    fun n(): Boolean = System.currentTimeMillis() >= expiresAt

    companion object o {
        private var current: a_2? = null

        fun e(): a_2? = current

        fun h(token: a_2?) {
            current = token
        }
    }
}
