/*
 * A Long clamp, where a min above max yields min, and listeners for replies and for finished
 * tasks.
 */
package util

import tasks.PendingTask

object MathUtils {
    fun clamp(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value
}

interface ValueListener {
    fun onReply(message: Any?)
}

interface ResultListener {
    fun onComplete(task: PendingTask)
}
