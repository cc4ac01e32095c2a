package testing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import application.MainActivity
import com.evvemex.liveness.AppContextHolder
import com.evvemex.liveness.CameraSource
import com.evvemex.server.LivenessServer
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

/**
 * The start command: starts application.MainActivity as the launcher does, then plays the Dart
 * side from the calls file (property "calls", default examples/calls.txt), printing each reply and
 * each message native sends to Dart. Lines:
 *   CHANNEL METHOD [JSON]    a method call; no reply within property "wait" ms (10000) is printed
 *   listen CHANNEL [JSON]    an EventChannel's "listen"
 *   view VIEWTYPE ID [JSON]  creates the platform view through its factory and adds it to the activity
 *   intent JSON              a new intent for MainActivity with these extras
 *   wait MS                  runs the app for MS
 *   mp4 PATH SIZE [MIME...]  writes a real MP4 of SIZE bytes at PATH, whose tracks the host reports as MIMEs
 *   png PATH W H / wav PATH MS  writes a real PNG of W x H / a WAV of MS at PATH (and its folders)
 *   send CHANNEL METHOD [JSON]  a method call whose reply is printed when it comes, while later lines run
 *   liveness TOKEN...        starts the liveness server stand-in issuing these tokens; "@liveness" in JSON is its URL
 *   camera N                 the camera the liveness session opened previews N frames, each brighter than the last
 *   # ...                    a comment
 * JSON numbers become Integer, Long or Double, as Flutter's codec gives them; "@bytes:PATH" the file's bytes.
 * Native graphics, as on a device: BitmapFactory decodes real images and refuses other bytes.
 * Another activity of this app that the app starts is run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private var liveness: LivenessServer? = null
    private var livenessUrl: String? = null

    @Test
    fun start() {
        // -Dbrowser=PACKAGE: the host has a browser offering Custom Tabs (twitter_login's sign-in browser)
        System.getProperty("browser")?.let { addCustomTabsBrowser(it) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val engine = activity.flutterEngine!!
        val dart = Dart(engine)
        val waitMs = System.getProperty("wait", "10000").toLong()
        var printed = 0
        val late = mutableListOf<String>()
        fun report() {
            while (printed < dart.sent.size) {
                val sent = dart.sent[printed++]
                println("<- ${sent.channel} ${show(sent.value)}")
            }
            while (late.isNotEmpty()) println(late.removeAt(0))
            // An activity the app starts is printed; MainActivity (singleTop) gets it as a new intent.
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { intent ->
                println("started $intent ${show(intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } })}")
                if (intent.component?.className == MainActivity::class.java.name) {
                    controller.newIntent(intent)
                    report()
                } else if (intent.component?.packageName == activity.packageName) {
                    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
                    report()
                }
            }
        }
        fun call(channel: String, method: String, args: Any?) {
            val reply = dart.call(channel, method, args, waitMs)
            println(when {
                reply == null -> "-> no reply within $waitMs ms"
                reply.notImplemented -> "-> notImplemented"
                reply.error != null -> "-> error ${reply.error.code}: ${reply.error.message} ${show(reply.error.details)}"
                else -> "-> ${show(reply.value)}"
            })
        }
        report()
        for (line in File(System.getProperty("calls", "examples/calls.txt")).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            println(line)
            val word = line.substringBefore(' ')
            val parts = line.split(Regex("\\s+"), when (word) {
                "view", "send" -> 4
                "intent" -> 2
                "mp4", "png", "wav", "liveness" -> 0
                else -> 3
            })
            when (word) {
                "wait" -> dart.run(parts[1].toLong())
                "mp4" -> Media.hostedMp4(File(parts[1]), parts[2].toInt(), *parts.drop(3).toTypedArray())
                "png" -> Media.png(File(parts[1]).apply { parentFile?.mkdirs() }, parts[2].toInt(), parts[3].toInt())
                "wav" -> Media.wav(File(parts[1]).apply { parentFile?.mkdirs() }, parts[2].toInt())
                "intent" -> {
                    val extras = value(parts[1]) as Map<*, *>
                    val bundle = Bundle()
                    extras.forEach { (key, v) ->
                        when (v) {
                            is Boolean -> bundle.putBoolean(key as String, v)
                            is Int -> bundle.putInt(key as String, v)
                            else -> bundle.putString(key as String, v?.toString())
                        }
                    }
                    controller.newIntent(Intent(activity, MainActivity::class.java).putExtras(bundle))
                }
                "send" -> {
                    val codec = StandardMethodCodec.INSTANCE
                    val message = codec.encodeMethodCall(MethodCall(parts[2], parts.getOrNull(3)?.let(::value)))
                    engine.dartExecutor.sendFromDart(parts[1], message) { bytes ->
                        late.add("-> ${parts[1]} ${parts[2]} " + if (bytes == null) "notImplemented" else try {
                            show(codec.decodeEnvelope(bytes))
                        } catch (e: FlutterException) {
                            "error ${e.code}: ${e.message}"
                        })
                    }
                }
                "liveness" -> liveness = LivenessServer(*parts.drop(1).toTypedArray()).also { livenessUrl = it.start() }
                "camera" -> {
                    val camera = (AppContextHolder.Holder.instance.session.cameraSource.camera as CameraSource.LegacyCamera).camera
                    val size = camera.parameters.previewSize
                    for (i in 0 until parts[1].toInt()) {
                        shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { (40 + 20 * i).toByte() })
                    }
                }
                "listen" -> call(parts[1], "listen", parts.getOrNull(2)?.let(::value))
                "view" -> {
                    val factory = engine.platformViewRegistry.getFactory(parts[1])
                    if (factory == null) {
                        println("-> no factory for view type ${parts[1]}")
                    } else {
                        val args = factory.createArgsCodec.decodeMessage(
                            StandardMessageCodec.INSTANCE.encodeMessage(parts.getOrNull(3)?.let(::value)))
                        val view = factory.create(activity, parts[2].toInt(), args).view
                        activity.findViewById<ViewGroup>(android.R.id.content).addView(view)
                        makeSurfaces(view)
                        println("-> view ${view?.javaClass?.name}")
                    }
                }
                else -> call(parts[0], parts[1], parts.getOrNull(2)?.let(::value))
            }
            report()
        }
        liveness?.stop()
    }

    /** The host makes the surfaces of a view it shows, as a device does (Robolectric makes none by itself). */
    private fun makeSurfaces(view: View?) {
        if (view is SurfaceView) shadowOf(view).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }
        if (view is ViewGroup) for (i in 0 until view.childCount) makeSurfaces(view.getChildAt(i))
    }

    private fun value(json: String): Any? = convert(JSONTokener(json).nextValue())

    private fun convert(v: Any?): Any? = when (v) {
        JSONObject.NULL -> null
        is JSONObject -> HashMap<String, Any?>().also { map -> v.keys().forEach { map[it] = convert(v.get(it)) } }
        is JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until v.length()) list.add(convert(v.get(i))) }
        is String -> if (v == "@liveness") livenessUrl else if (v.startsWith("@bytes:")) File(v.removePrefix("@bytes:")).readBytes() else v
        else -> v
    }

    private fun show(v: Any?): String = when (v) {
        is ByteArray -> "<${v.size} bytes>"
        is String -> "\"$v\""
        is Map<*, *> -> v.entries.joinToString(", ", "{", "}") { "${it.key}: ${show(it.value)}" }
        is List<*> -> v.joinToString(", ", "[", "]") { show(it) }
        is Array<*> -> show(v.toList())
        else -> v.toString()
    }
}
