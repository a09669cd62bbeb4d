/*
 * Routes callbacks from many listener, channel and task interfaces into one class, which picks a
 * behaviour by the integer kind and casts target to whatever type that behaviour needs. Channel
 * replies, method calls, listener dispatch, task results, incoming samples and time-to-index
 * lookups all pass through here and are forwarded to that target. The only state is the two
 * constructor values, so an adapter must be built with a target of the type its kind expects, or
 * the cast throws ClassCastException. onMethodCall, onFailure, onComplete, handleMessage and
 * getSampleIndex ignore kind and rely on target alone.
 */
package app.renverix.webview

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.renverix.com.MainActivity
import auth.Envelope
import cache.BufferedSample
import cache.CacheManager
import cache.Sample
import channel.MessageHandler
import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResult
import channel.TrackSink
import codec.Encoder
import events.ChannelEvent
import events.ChannelMessage
import events.ChannelPayload
import events.ChannelSink
import input.KeyEventHandler
import listeners.SampleListener
import location.LocationListener
import messaging.ReplyCallback
import messaging.RequestState
import org.json.JSONException
import org.json.JSONObject
import session.ActivityHolder
import stream.StreamEvent
import support.ErrorReporter
import tasks.ErrorSink
import tasks.PendingTask
import tasks.ValueSink
import tracks.EventListener
import tracks.TrackParams
import util.MathUtils
import util.ResultListener
import util.ValueListener
import webview.ApiBinding
import webview.Holder
import webview.PigeonError
import webview.Registrar
import webview.ReplyWrapper

/**
 * One adapter for several callback interfaces: [kind] selects the behaviour of the shared
 * entry points and [target] is the object each behaviour acts on.
 */
class CallbackAdapter(
    val kind: Int,
    val target: Any?,
) : EventListener,
    MethodCallHandler,
    ValueSink,
    ErrorSink,
    MessageHandler,
    ValueListener,
    ResultListener,
    TrackSink {

    override fun onReply(message: Any?) {
        when (kind) {
            // The key counts as handled only when the reply is non-null and its "handled" field is
            // true. A JSONException is logged and counts as not handled. The key handler is
            // reached through a second adapter stored as target.
            7 -> ((target as CallbackAdapter).target as KeyEventHandler).onHandled(message != null && try { (message as JSONObject).getBoolean("handled") } catch (e: JSONException) { Log.e("KeyEventChannel", "Unable to unpack JSON message: $e"); false })
            20 -> {
                // A list reply longer than one element is read as code, message and details, and
                // the failure is logged with the instance identifier. Any non-list reply, null
                // included, is logged as a channel connection error. A list of zero or one element
                // counts as success and logs nothing.
                val identifier = (target as Registrar).identifier
                when (message) {
                    is List<*> -> {
                        if (message.size > 1) {
                            Result.failure<Unit>(PigeonError(message[0] as String, message[1] as String, message[2] as String?))
                            Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                        }
                    }
                    else -> {
                        Result.failure<Unit>(PigeonError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.", ""))
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                    }
                }
            }

            21 -> {
                // Kinds 21 to 26 and 28 share one pattern: a list reply longer than one element is
                // reported as an error for the named type. A non-list reply is reported as a
                // channel-error on that type's newInstance channel. Shorter lists report nothing.
                val callback = (target as Holder).callback
                when (message) {
                    is List<*> -> { if (message.size > 1) ErrorReporter.report(PigeonError(message[0] as String, message[1] as String, message[2] as String?), "AndroidMessage", callback) }
                    else -> ErrorReporter.reportNew("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.", "", "AndroidMessage", callback)
                }
            }

            22 -> {
                val callback = (target as Holder).callback
                when (message) {
                    is List<*> -> { if (message.size > 1) ErrorReporter.report(PigeonError(message[0] as String, message[1] as String, message[2] as String?), "Certificate", callback) }
                    else -> ErrorReporter.reportNew("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.", "", "Certificate", callback)
                }
            }

            23 -> {
                val callback = (target as Holder).callback
                when (message) {
                    is List<*> -> { if (message.size > 1) ErrorReporter.report(PigeonError(message[0] as String, message[1] as String, message[2] as String?), "ClientCertRequest", callback) }
                    else -> ErrorReporter.reportNew("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.", "", "ClientCertRequest", callback)
                }
            }

            24 -> {
                val callback = (target as Holder).callback
                when (message) {
                    is List<*> -> { if (message.size > 1) ErrorReporter.report(PigeonError(message[0] as String, message[1] as String, message[2] as String?), "ConsoleMessage", callback) }
                    else -> ErrorReporter.reportNew("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.", "", "ConsoleMessage", callback)
                }
            }

            25 -> {
                val callback = (target as Holder).callback
                when (message) {
                    is List<*> -> { if (message.size > 1) ErrorReporter.report(PigeonError(message[0] as String, message[1] as String, message[2] as String?), "CookieManager", callback) }
                    else -> ErrorReporter.reportNew("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.", "", "CookieManager", callback)
                }
            }

            26 -> {
                val callback = (target as Holder).callback
                when (message) {
                    is List<*> -> { if (message.size > 1) ErrorReporter.report(PigeonError(message[0] as String, message[1] as String, message[2] as String?), "CustomViewCallback", callback) }
                    else -> ErrorReporter.reportNew("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.", "", "CustomViewCallback", callback)
                }
            }

            28 -> {
                val callback = (target as Holder).callback
                when (message) {
                    is List<*> -> { if (message.size > 1) ErrorReporter.report(PigeonError(message[0] as String, message[1] as String, message[2] as String?), "FileChooserParams", callback) }
                    else -> ErrorReporter.reportNew("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.", "", "FileChooserParams", callback)
                }
            }

            else -> {
                // Every kind not matched above lands here, kind 27 included, and is reported under
                // the FlutterAssetManager name.
                val callback = (target as Holder).callback
                when (message) {
                    is List<*> -> { if (message.size > 1) ErrorReporter.report(PigeonError(message[0] as String, message[1] as String, message[2] as String?), "FlutterAssetManager", callback) }
                    else -> ErrorReporter.reportNew("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.", "", "FlutterAssetManager", callback)
                }
            }
        }
    }

    /**
     * Needs target to be MainActivity and answers each call exactly once: success for the two
     * known methods and notImplemented for any other method name.
     */
    override fun onMethodCall(
        call: MethodCall,
        result: MethodResult
    ) {
        (target as MainActivity).run {
            when (call.method) {
                "memory" -> {
                    val memoryInfo = ActivityManager.MemoryInfo()
                    // getMemoryInfo fills memoryInfo in place, so totalMem is read only after this
                    // call has run.
                    val manager = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).apply { getMemoryInfo(memoryInfo) }
                    result.success(mapOf("total" to memoryInfo.totalMem, "lowRam" to manager.isLowRamDevice))
                }

                "openWith" -> {
                    val uri = call.argument("uri") as String?
                    val title = call.argument("title") as String?
                    val intent = Intent(Intent.ACTION_VIEW, uri?.let { Uri.parse(it) })
                    result.success(uri != null && intent.resolveActivity(packageManager) != null && try { startActivity(Intent.createChooser(intent, title)); true } catch (_: Exception) { false })
                }

                else -> result.notImplemented()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun dispatch(listener: Any?) {
        // Kinds 13 to 17 each call a different ChannelSink method with the target cast to match.
        // Any other kind passes the target as a list of messages.
        when (kind) {
            13 -> (listener as ChannelSink).onChannelMessage(target as ChannelMessage)
            14 -> (listener as ChannelSink).onPayload(target as ChannelPayload)
            15 -> (listener as ChannelSink).onStreamEvent(target as StreamEvent)
            // currentMessage is read when dispatch runs, not when the adapter was built, so the
            // sink sees the host's message at that moment.
            16 -> (listener as ChannelSink).onChannelMessage((target as ActivityHolder).host.currentMessage)
            17 -> (listener as ChannelSink).onEvent(target as ChannelEvent)
            else -> (listener as ChannelSink).onMessages(target as List<ChannelMessage>)
        }
    }

    /**
     * The exception itself is ignored: the listener is always given error code 2 after the log
     * line.
     */
    override fun onFailure(e: Exception?) {
        (target as LocationListener).run {
            Log.e(
                "Geolocator",
                "Error trying to get last the last known GPS location"
            )

            onError(2)
        }
    }

    override fun onComplete(task: PendingTask) {
        (target as RequestState).run {
            // A failed task and a successful task with a null result both produce the same error,
            // built from code 3. On success the reply is true if either flag is set, and false
            // when flags is null.
            if (!task.isSuccessful) result.error(ErrorReporter.codeOf(3), ErrorReporter.messageOf(3), null)
            else (task.result as Envelope?)?.let { result.success(it.response.flags?.run { primary || secondary } ?: false) } ?: result.error(ErrorReporter.codeOf(3), ErrorReporter.messageOf(3), null)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(message: Any?, reply: ReplyCallback) {
        (target as ApiBinding).run {
            ((message as List<Any?>)[0] as Long).let {
                try {
                    owner.api.handle(it, ReplyWrapper(this))
                    listOf(null)
                } catch (error: Throwable) {
                    // A PigeonError keeps its own code, message and details. Any other Throwable
                    // becomes its simple class name, its toString text, and a string of its cause
                    // plus stack trace.
                    if (error is PigeonError) error.run { listOf(code, errorMessage, details) } else listOf(
                        error.javaClass.simpleName,
                        error.toString(),
                        "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
                }.let(reply::send)
            }
        }
    }

    override fun accept(value: Any?) {
        // Kind 8 buffers and may publish the sample; every other kind hands it straight to the
        // sample listener.
        if (kind == 8) (target as CacheManager).run {
            (value as Sample).let {
                // The buffered copy keeps the sample's time and encodes the payload together with
                // its headers. It is added to samples before the check below, so it stays buffered
                // even when it is not published.
                BufferedSample(it.time, Encoder.encode(it.payload, it.headers)).also { buffered ->
                    samples.add(buffered)
                    // Publishes when startTime holds exactly this constant, or when the sample
                    // ends at or after startTime.
                    if (startTime == -9223372036854775807L || value.endTime >= startTime) publish(buffered)
                }
            }
        } else (target as SampleListener).onSample(value as Sample)
    }

    /**
     * Converts microseconds to a sample index with truncating division, then clamps it to the
     * range 0 to totalSamples - 1. For example, timeUs 2_500_000 at sampleRate 44100 gives 110250,
     * which becomes 99999 if totalSamples is 100000.
     */
    override fun getSampleIndex(timeUs: Long): Long = (target as TrackParams).run { MathUtils.clamp(timeUs * sampleRate / 1_000_000, 0, totalSamples - 1) }
}
