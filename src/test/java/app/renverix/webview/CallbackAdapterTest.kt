/*
 * Checks the roles of CallbackAdapter, whose first argument picks the behavior applied to the
 * wrapped object. Each test feeds replies, tasks, samples or messages straight to an adapter and
 * records what reaches the wrapped callbacks. It then compares the exact sequence, so extra or
 * reordered callbacks fail. Kind 0 alone serves location listeners, request states, track
 * parameters and API bindings, depending on what it wraps.
 */
package app.renverix.webview

import app.renverix.com.Answer
import auth.Envelope
import auth.Flags
import auth.Response
import cache.CacheManager
import cache.Sample
import events.ChannelEvent
import events.ChannelMessage
import events.ChannelPayload
import events.ChannelSink
import input.KeyEventHandler
import listeners.SampleListener
import location.LocationListener
import messaging.ReplyCallback
import messaging.RequestState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import session.ActivityHolder
import stream.StreamEvent
import support.ErrorReporter
import tasks.PendingTask
import tracks.TrackParams
import webview.Api
import webview.ApiBinding
import webview.Holder
import webview.PigeonError
import webview.Registrar
import webview.ReplyWrapper

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    /**
     * Ordered record of every callback value; JUnit gives each test a fresh instance.
     */
    private val seen = mutableListOf<Any?>()

    @Test
    fun keyEventAnswerTellsWhetherItWasHandled() {
        val handler = object : KeyEventHandler { override fun onHandled(handled: Boolean) { seen.add(handled) } }
        // The handler sits in a kind-0 adapter under a kind-7 one, and the pair must turn each
        // JSON reply into the handler's flag.
        val adapter = CallbackAdapter(7, CallbackAdapter(0, handler))
        // A null reply and a missing flag both count as not handled, giving true, false, false.
        listOf(JSONObject("{\"handled\":true}"), null, JSONObject()).forEach(adapter::onReply)
        assertEquals(listOf(true, false, false), seen)
    }

    @Test
    fun strongReferenceRemovalLogsOnlyFailures() {
        val adapter = CallbackAdapter(20, Registrar(42, api { }))
        val logs = { ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").map { it.msg } }
        // A one-element list holding null is a success and logs nothing.
        adapter.onReply(listOf(null))
        assertEquals(listOf<String>(), logs())
        adapter.onReply(listOf("code", "message", null))
        // An error list and a non-list reply each log one failure naming identifier 42, which
        // gives two identical messages.
        adapter.onReply("not a list")
        assertEquals(List(2) { "Failed to remove Dart strong reference with identifier: 42" }, logs())
    }

    @Test
    fun newInstanceAnswersReachTheCallback() {
        val adapter = { kind: Int -> CallbackAdapter(kind, Holder { seen.add(it.exceptionOrNull() as PigeonError) }) }
        // A one-element list holding null must not report a failure, so seen stays empty.
        adapter(21).onReply(listOf(null))
        assertEquals(listOf<Any?>(), seen)
        // A three-element reply becomes a PigeonError carrying code, message and details in that
        // order.
        adapter(22).onReply(listOf("code", "message", "details"))
        (seen.single() as PigeonError).run { assertEquals(listOf("code", "message", "details"), listOf(code, errorMessage, details)) }
        val classes = mapOf(21 to "AndroidMessage", 22 to "Certificate", 23 to "ClientCertRequest", 24 to "ConsoleMessage",
            25 to "CookieManager", 26 to "CustomViewCallback", 28 to "FileChooserParams", 27 to "FlutterAssetManager")
        classes.forEach { (kind, name) ->
            seen.clear()
            // A null reply yields channel-error, with a message naming the channel of that kind's
            // class, such as ClientCertRequest for 23.
            adapter(kind).onReply(null)
            (seen.single() as PigeonError).run {
                assertEquals("channel-error", code)
                assertEquals("Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.$name.pigeon_newInstance'.", errorMessage)
            }
        }
    }

    @Test
    fun dispatchReachesEachKindsMethod() {
        val sink = object : ChannelSink {
            override fun onChannelMessage(message: ChannelMessage?) { seen.add("message" to message) }
            override fun onPayload(payload: ChannelPayload) { seen.add("payload" to payload) }
            override fun onStreamEvent(event: StreamEvent) { seen.add("stream" to event) }
            override fun onEvent(event: ChannelEvent) { seen.add("event" to event) }
            override fun onMessages(messages: List<ChannelMessage>) { seen.add("messages" to messages) }
        }
        val host = ActivityHolder.Host(ChannelMessage())
        // Kind 16 reads the host's message at dispatch, so the message swapped in afterwards is
        // the one the sink receives.
        val current = CallbackAdapter(16, ActivityHolder(host))
        host.currentMessage = ChannelMessage()
        current.dispatch(sink)
        val targets = listOf(ChannelMessage(), ChannelPayload(), StreamEvent(), ChannelEvent(), listOf(ChannelMessage()))
        // Each kind passes its target to one sink method: 13 message, 14 payload, 15 stream event,
        // 17 event, 99 the message list.
        listOf(13, 14, 15, 17, 99).zip(targets).forEach { (kind, target) -> CallbackAdapter(kind, target).dispatch(sink) }
        assertEquals(listOf("message" to host.currentMessage) + listOf("message", "payload", "stream", "event", "messages").zip(targets), seen)
    }

    @Test
    fun lastKnownPositionFailureGivesErrorTwo() {
        // A failed last-known-position lookup, even with a null exception, reaches the listener as
        // error 2.
        CallbackAdapter(0, object : LocationListener { override fun onError(error: Int) { seen.add(error) } }).onFailure(null)
        assertEquals(listOf<Any?>(2), seen)
    }

    @Test
    fun locationSettingsAnswer() {
        val disabled = listOf(ErrorReporter.codeOf(3), ErrorReporter.messageOf(3), null)
        // Either flag true answers true, and both false or null flags answer false. An
        // unsuccessful task or a null result answers the services-disabled error with null
        // details.
        val cases = listOf(
            PendingTask(true, Envelope(Response(Flags(primary = true, secondary = false)))) to true,
            PendingTask(true, Envelope(Response(Flags(primary = false, secondary = true)))) to true,
            PendingTask(true, Envelope(Response(Flags(primary = false, secondary = false)))) to false,
            PendingTask(true, Envelope(Response(null))) to false,
            PendingTask(false, Envelope(Response(Flags(primary = true, secondary = true)))) to disabled,
            PendingTask(true, null) to disabled)
        cases.forEach { (task, expected) ->
            val answer = Answer()
            CallbackAdapter(0, RequestState(answer)).onComplete(task)
            assertEquals(expected, answer.value)
        }
    }

    @Test
    fun messageHandlingRepliesWithResultOrError() {
        val reply = object : ReplyCallback { override fun send(reply: Any?) { seen.add(reply) } }
        val handle = { api: Api -> CallbackAdapter(0, ApiBinding(Registrar(1, api))).handleMessage(listOf(7L), reply) }
        handle(api { seen.add(it) })
        handle(api { throw PigeonError("code", "message", "details") })
        val boom = IllegalStateException("boom")
        handle(api { throw boom })
        // The Api records 7 before the success reply listOf(null), and a thrown PigeonError is
        // replied as its three fields.
        assertEquals(listOf(7L, listOf(null), listOf("code", "message", "details")), seen.take(3))
        val failure = seen[3] as List<*>
        // Any other throwable is replied as its simple class name, its toString, and a
        // cause-and-stacktrace text.
        assertEquals(listOf("IllegalStateException", boom.toString()), failure.take(2))
        assertTrue((failure[2] as String).startsWith("Cause: null, Stacktrace: $boom"))
    }

    @Test
    fun samplesAreBufferedAndPublishedFromStartTime() {
        val cache = CacheManager { seen.add(it) }
        val adapter = CallbackAdapter(8, cache)
        // A sample ending at end starts five earlier, so sample(10) has time 5.
        val sample = { end: Long -> Sample(end - 5, "text", mapOf("type" to "a"), end) }
        // With startTime still unset, this sample is both buffered and published.
        adapter.accept(sample(10))
        cache.startTime = 20
        // Ending at 19, before startTime 20, this sample is buffered but not published, while the
        // one ending at 20 is published.
        adapter.accept(sample(19))
        adapter.accept(sample(20))
        assertEquals(listOf(5L, 14L, 15L), cache.samples.map { it.time })
        assertEquals(listOf(cache.samples[0], cache.samples[2]), seen)
        // The middle buffered entry holds JSON bytes with the payload and the nested headers.
        JSONObject(String(cache.samples[1].data)).run {
            assertEquals("text", getString("payload"))
            assertEquals("a", getJSONObject("headers").getString("type"))
        }
        seen.clear()
        val other = sample(1)
        // Kind 9 hands the very same sample object to the listener.
        CallbackAdapter(9, object : SampleListener { override fun onSample(sample: Sample) { seen.add(sample) } }).accept(other)
        assertEquals(listOf<Any?>(other), seen)
    }

    @Test
    fun sampleIndexIsClampedToTheTrack() {
        val adapter = CallbackAdapter(0, TrackParams(44100, 100_000))
        // At 44100 per second, 1.5 s gives 66150. 10 s would give 441000, which is clamped to the
        // last index 99999, and -1 µs gives 0.
        assertEquals(listOf(66150L, 99_999L, 0L), listOf(1_500_000L, 10_000_000L, -1L).map(adapter::getSampleIndex))
    }

    /**
     * Wraps a lambda as an Api that sees only the identifier and ignores the reply wrapper.
     */
    private fun api(handle: (Long) -> Unit) = object : Api { override fun handle(identifier: Long, reply: ReplyWrapper) = handle(identifier) }
}
