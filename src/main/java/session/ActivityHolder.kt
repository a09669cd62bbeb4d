/*
 * Wraps a mutable host, so the current message is read when dispatching rather than when wrapping.
 */
package session

import events.ChannelMessage

class ActivityHolder(val host: Host) {
    class Host(var currentMessage: ChannelMessage?)
}
