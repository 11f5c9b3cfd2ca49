// Stand-in for the Facebook SDK's callback manager (g_2, made by g_2.a_2.a()), callback (i_2) and
// exception (m_2), under the names that FacebookBridge calls. The callback manager hands each
// activity result to what was registered for its request code: a result with an "error" extra is
// an error, RESULT_OK a success, anything else a cancel.
package q

import android.app.Activity
import android.content.Intent

interface i_2<T> {
    fun onSuccess(res: T)
    fun onCancel()
    fun a(error: m_2)
}

open class m_2(message: String?) : RuntimeException(message)

class g_2 {
    private val callbacks = HashMap<Int, (Int, Intent) -> Unit>()

    fun <T> register(requestCode: Int, callback: i_2<T>, success: (Intent) -> T) {
        callbacks[requestCode] = { resultCode, data ->
            val error = data.getStringExtra("error")
            when {
                error != null -> callback.a(m_2(error))
                resultCode != Activity.RESULT_OK -> callback.onCancel()
                else -> try {
                    callback.onSuccess(success(data))
                } catch (e: m_2) {
                    callback.a(e)
                }
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }

    object a_2 {
        fun a(): g_2 = g_2()
    }
}
