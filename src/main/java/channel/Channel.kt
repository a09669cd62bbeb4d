/*
 * Channel types: a call carries a method name and optional named arguments and is answered through
 * success, error or notImplemented, while message handlers reply through a ReplyCallback and a
 * TrackSink maps a time in microseconds to a sample index.
 */
package channel

import messaging.ReplyCallback

/** A call from the Flutter side: the [method]'s name and its named [arguments]. */
class MethodCall(val method: String, private val arguments: Map<String, Any?>?) {
    /**
     * Gives null both for an absent key and when the call has no argument map at all.
     */
    fun argument(key: String): Any? = arguments?.get(key)
}

/** The answer to a [MethodCall]. */
interface MethodResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

interface MessageHandler {
    fun handleMessage(message: Any?, reply: ReplyCallback)
}

interface TrackSink {
    fun getSampleIndex(timeUs: Long): Long
}
