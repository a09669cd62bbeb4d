package messaging

import channel.MethodResult

interface ReplyCallback {
    fun send(reply: Any?)
}

interface ResultCallback : MethodResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}

/** A pending request and the [result] that answers it. */
class RequestState(val result: MethodResult)
