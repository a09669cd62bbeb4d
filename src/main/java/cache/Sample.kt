/*
 * Holders for a sample with its time range and headers, and for its buffered byte form.
 */
package cache

class Sample(val time: Long, val payload: String, val headers: Map<String, String>, val endTime: Long)

class BufferedSample(val time: Long, val data: ByteArray)
