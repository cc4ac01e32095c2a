package testing

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import org.robolectric.shadows.ShadowLooper
import java.nio.ByteBuffer

/** One reply as Dart sees it: a value, an error, or notImplemented (no reply envelope). */
data class Reply(val value: Any? = null, val error: FlutterException? = null, val notImplemented: Boolean = false)

/** A message native code sent to Dart: a method call, an event or a basic message, decoded. */
data class Sent(val channel: String, val value: Any?)

/** The Dart side of the stand-in engine, as the tests and AppStart play it. */
class Dart(val engine: FlutterEngine) {
    val sent = mutableListOf<Sent>()
    private val methods = StandardMethodCodec.INSTANCE

    /** Replies Dart gives to native messages, by channel (null, as with no Dart handler, for the rest). */
    val replies = mutableMapOf<String, Any?>()

    init {
        engine.dartExecutor.setDartHandler { channel, message ->
            sent.add(Sent(channel, decode(message)))
            if (channel in replies) StandardMessageCodec.INSTANCE.encodeMessage(replies[channel]) else null
        }
    }

    /** What native sent on [channel], in order. */
    fun sentOn(channel: String) = sent.filter { it.channel == channel }.map { it.value }

    private fun decode(message: ByteBuffer?): Any? {
        if (message == null) return null
        return try {
            methods.decodeMethodCall(message.duplicate()).let { listOf(it.method!!, it.arguments) }
        } catch (e: RuntimeException) {
            try { methods.decodeEnvelope(message.duplicate()) } catch (e2: RuntimeException) {
                StandardMessageCodec.INSTANCE.decodeMessage(message.duplicate())
            }
        }
    }

    /** Calls [method] on a MethodChannel and waits (running the main looper) up to [waitMs] for its reply. */
    fun call(channel: String, method: String, args: Any? = null, waitMs: Long = 5000): Reply? {
        var reply: Reply? = null
        var done = false
        engine.dartExecutor.sendFromDart(channel, methods.encodeMethodCall(MethodCall(method, args))) { bytes ->
            done = true
            reply = if (bytes == null) Reply(notImplemented = true) else try {
                Reply(methods.decodeEnvelope(bytes))
            } catch (e: FlutterException) {
                Reply(error = e)
            }
        }
        await(waitMs) { done }
        return reply
    }

    /** Runs the main looper for [ms], its clock (timers, animations) moving with real time. */
    fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /** Runs the main looper until [cond] holds or [waitMs] passes. */
    fun await(waitMs: Long = 5000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + waitMs
        while (!cond() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (!cond()) Thread.sleep(10)
        }
        return cond()
    }
}
