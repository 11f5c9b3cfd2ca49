// Stand-in for Google Play services' Task: the result or the failure of a piece of work, handed to
// each listener once it is done (at once when the listener comes later).
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> {
    private var complete = false
    private var value: T? = null
    private var exception: Exception? = null
    private val listeners = ArrayList<OnCompleteListener<T>>()

    val isSuccessful: Boolean get() = complete && exception == null

    @Suppress("UNCHECKED_CAST")
    val result: T
        get() {
            exception?.let { throw RuntimeException(it) }
            check(complete) { "Task is not yet complete" }
            return value as T
        }

    fun <X : Throwable> getResult(exceptionType: Class<X>): T {
        exception?.let { if (exceptionType.isInstance(it)) throw it }
        return result
    }

    fun setResult(result: T) = finish(result, null)

    fun setException(e: Exception) = finish(null, e)

    private fun finish(result: T?, e: Exception?) {
        check(!complete) { "Task is already complete" }
        value = result
        exception = e
        complete = true
        // Listeners run at once on the finishing thread; Play services' Task posts them to the
        // main thread.
        listeners.forEach { it.onComplete(this) }
        listeners.clear()
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        if (complete) listener.onComplete(this) else listeners.add(listener)
        return this
    }

    /**
     * The activity is ignored; Play services drops activity-scoped listeners when the activity
     * stops.
     */
    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<T>): Task<T> =
        addOnCompleteListener { if (it.isSuccessful) listener.onSuccess(it.result) }

    fun addOnFailureListener(activity: Activity, listener: OnFailureListener): Task<T> =
        addOnCompleteListener { task -> task.exception?.let { listener.onFailure(it) } }
}
