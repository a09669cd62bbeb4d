/*
 * Turns a payload and its headers into the UTF-8 JSON bytes kept as a buffered sample, with the
 * headers nested as an object.
 */
package codec

import org.json.JSONObject

object Encoder {
    /** The headers and the payload as one JSON object, in UTF-8. */
    fun encode(payload: String, headers: Map<String, String>): ByteArray =
        JSONObject().put("headers", JSONObject(headers)).put("payload", payload).toString().toByteArray(Charsets.UTF_8)
}
