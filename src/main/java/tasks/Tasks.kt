/*
 * Sinks for a task's value or its failure, and a finished task's success flag and result.
 */
package tasks

interface ValueSink {
    fun accept(value: Any?)
}

interface ErrorSink {
    fun onFailure(e: Exception?)
}

/** A finished task: whether it succeeded, and its result. */
class PendingTask(val isSuccessful: Boolean, val result: Any?)
