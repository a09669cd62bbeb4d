/*
 * Empty marker type handed through to a sink's stream-event callback.
 */
package stream

class StreamEvent
