/*
 * Empty marker types and the sink that an adapter's dispatch calls, with one callback for each
 * kind of value it can carry.
 */
package events

import stream.StreamEvent

class ChannelMessage

class ChannelPayload

class ChannelEvent

interface ChannelSink {
    fun onChannelMessage(message: ChannelMessage?)
    fun onPayload(payload: ChannelPayload)
    fun onStreamEvent(event: StreamEvent)
    fun onEvent(event: ChannelEvent)
    fun onMessages(messages: List<ChannelMessage>)
}
