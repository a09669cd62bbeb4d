/*
 * Reply callback for channel messages, and the pending request that a finished task answers.
 */
package messaging

import channel.MethodResult

interface ReplyCallback {
    fun send(reply: Any?)
}

/** A pending request and the [result] that answers it. */
class RequestState(val result: MethodResult)
