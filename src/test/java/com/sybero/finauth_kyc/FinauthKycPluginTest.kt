/*
 * Runs finauth_kyc's startLiveDetect against a local LivenessServer that accepts token-1, with a
 * front camera registered so the detection screen can open. start sends the call the way Dart does
 * and collects replies as they come; screen builds whichever DetectActivity the SDK started, and
 * reply waits for exactly one answer. Replies are maps with a code and a message: 0 for a live
 * face, 1 for a failed pre-check or detection, 2 for a user cancel. Missing or empty arguments
 * answer false instead.
 */
package com.sybero.finauth_kyc

import android.content.Intent
import android.hardware.Camera
import com.evvemex.liveness.AppContextHolder
import com.evvemex.liveness.CameraSource
import com.evvemex.liveness.SybeRoDetectManager
import com.evvemex.lv5.lib.jni.FaceDelta
import com.evvemex.lv5.sdk.detect.DetectActivity
import com.evvemex.lv5.sdk.detect.color.FlashLivenessActivity
import com.evvemex.server.LivenessServer
import application.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import testing.Dart
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FinauthKycPluginTest {
    /**
     * Only token-1 is accepted; the results the server records are read by token afterwards.
     */
    private val server = LivenessServer("token-1")
    private lateinit var url: String
    private lateinit var dart: Dart
    private val manager get() = SybeRoDetectManager.ManagerHolder.instance

    @Before
    fun setUp() {
        url = server.start()
        // The camera has to exist before the activity and engine are built, since the detection
        // screen opens it.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        dart = Dart(Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!)
    }

    @After
    fun tearDown() = server.stop()

    private fun args(token: String = "token-1", lang: String = "en-US", host: String = url) =
        mapOf("bizToken" to token, "langCode" to lang, "modelPath" to "/data/liveness.model", "hostUrl" to host)

    /** Sends startLiveDetect as Dart does; its replies land in the list as they come. */
    private fun start(args: Map<String, Any?>): List<Any?> {
        val replies = mutableListOf<Any?>()
        val codec = StandardMethodCodec.INSTANCE
        dart.engine.dartExecutor.sendFromDart("finauth_kyc", codec.encodeMethodCall(MethodCall("startLiveDetect", args))) {
            replies.add(codec.decodeEnvelope(it!!))
        }
        return replies
    }

    /** Runs the detection screen the SDK started. */
    private fun screen(): DetectActivity {
        var intent: Intent? = null
        // The ?: keeps the first intent found, so later polls do not take another started activity
        // in its place.
        assertTrue(dart.await { intent = intent ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null })
        // The started class is looked up by name and must be a DetectActivity subclass to be
        // built.
        val screen = Class.forName(intent!!.component!!.className).asSubclass(DetectActivity::class.java)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun reply(replies: List<Any?>): Any? {
        assertTrue(dart.await { replies.isNotEmpty() })
        ShadowLooper.idleMainLooper()
        // single also makes the test fail if a second reply was sent.
        return replies.single()
    }

    @Test
    fun detectsALiveFaceFromTheCameraFramesAndRepliesCodeZero() {
        val replies = start(args())
        val activity = screen()
        assertTrue(activity is FlashLivenessActivity)
        val camera = shadowOf((AppContextHolder.Holder.instance.session.cameraSource.camera as CameraSource.LegacyCamera).camera)
        for (i in 0 until FaceDelta.REQUIRED_FRAMES) {
            // Each preview frame is 640*480*3/2 = 460800 bytes, filled with 40+20*i so consecutive
            // frames differ.
            camera.invokePreviewCallback(ByteArray(640 * 480 * 3 / 2) { (40 + 20 * i).toByte() })
        }
        assertEquals(mapOf("code" to 0, "message" to "onDetectFinish_1000:LIVENESS_SUCCESS"), reply(replies))
        assertTrue(activity.isFinishing)
        assertTrue(server.results["token-1"]!!.single().contains("\"live\":true"))
        // en-US is split into language en and region US.
        assertEquals("en", manager.config.language)
        assertEquals("US", manager.config.region)
    }

    @Test
    fun aRefusedTokenOrAnUnreachableHostRepliesCodeOne() {
        val refused = reply(start(args(token = "token-2", lang = "hi-Latn"))) as Map<*, *>
        assertEquals(1, refused["code"])
        assertTrue(refused["message"].toString().startsWith("onPreDetectFinish_1003:"))
        // hi-Latn is expected to map to language hla with no region.
        assertEquals("hla", manager.config.language)
        assertNull(manager.config.region)
        // The socket is closed as soon as its free port is read, so nothing listens there for the
        // call below.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = reply(start(args(host = "http://127.0.0.1:$closedPort"))) as Map<*, *>
        assertEquals(1, unreachable["code"])
        assertTrue(unreachable["message"].toString().startsWith("onPreDetectFinish_1004:"))
    }

    @Test
    fun aMissingOrEmptyArgumentAnswersFalse() {
        // The three calls drop hostUrl, empty modelPath and drop langCode; each answers false.
        assertEquals(false, dart.call("finauth_kyc", "startLiveDetect", args() - "hostUrl")!!.value)
        assertEquals(false, dart.call("finauth_kyc", "startLiveDetect", args() + ("modelPath" to ""))!!.value)
        assertEquals(false, dart.call("finauth_kyc", "startLiveDetect", args() - "langCode")!!.value)
        assertTrue(dart.call("finauth_kyc", "stopLiveDetect")!!.notImplemented)
    }

    @Test
    fun backAfterAKeptSessionRepliesOnceWithCodeTwo() {
        val replies = start(args())
        val activity = screen()
        // Error 1006 keeps the session open and sends no reply yet; only pressing back produces
        // one, with code 2.
        manager.notifyError(1006, "LIVENESS_RETRY")
        ShadowLooper.idleMainLooper()
        assertTrue(replies.isEmpty())
        activity.onBackPressed()
        assertEquals(mapOf("code" to 2, "message" to "onDetectFinish_1011:USER_CANCEL"), reply(replies))
    }

    @Test
    fun noFramesByHalfTheCountdownFailWithCodeOne() {
        val replies = start(args())
        screen()
        // Advancing the clock past half the countdown, with no frames given, ends detection with
        // code 1, and the server records zero frames.
        ShadowLooper.idleMainLooper(DetectActivity.COUNTDOWN_MS / 2 + 1000, TimeUnit.MILLISECONDS)
        assertEquals(mapOf("code" to 1, "message" to "onDetectFinish_1005:LIVENESS_FAILURE"), reply(replies))
        assertTrue(server.results["token-1"]!!.single().contains("\"frames\":0"))
    }
}
