/*
 * Tests the liveness flow's entry points: which screen launchLiveness opens for each detect type,
 * and when a grant page comes first. It also checks which stop reason stopDetect reports for each
 * stop type, and that the manager refuses a second start while a session runs. Listener calls are
 * captured with dynamic proxies, and the main looper is idled so that posted callbacks reach them.
 */
package com.evvemex.liveness

import android.content.Intent
import com.evvemex.lv5.sdk.detect.action.ActionLivenessActivity
import com.evvemex.lv5.sdk.detect.actionflash.ActionFlashLivenessActivity
import com.evvemex.lv5.sdk.detect.color.FlashLivenessActivity
import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity
import com.evvemex.lv5.sdk.detect.guide.GrantActivity
import com.evvemex.lv5.sdk.manager.SybeRoDetectConfig
import com.evvemex.lv5.sdk.manager.SybeRoDetectListener
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessInitResult
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessStopDetectType
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDetectListener
import com.evvemex.lv5.sdk.manager.management.FaceLivenessLiveDetector
import com.evvemex.server.LivenessServer
import com.ralderex.live.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LivenessManagerBaseTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A listener that records each call as "name:args". */
    private inline fun <reified T> recorder(calls: MutableList<String>): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls.add(method.name + ":" + args.orEmpty().joinToString(",")); null
        } as T

    /**
     * The class name of the next activity started from the application, or null when none was
     * started; reading it also takes it off the queue.
     */
    private fun started(): String? = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun launchOpensTheScreenOfTheDetectTypeOrTheGrantPage() {
        val config = SybeRoDetectConfig()
        // Detect types 1 and 3 share the flash screen; type 4 is left out of the list and is
        // checked below to start nothing.
        val screens = listOf(1 to FlashLivenessActivity::class.java, 2 to ActionLivenessActivity::class.java, 3 to FlashLivenessActivity::class.java,
            5 to ActionFlashLivenessActivity::class.java, 7 to DistanceFlashFaceLivenessDetectActivity::class.java)
        for ((index, screen) in screens) {
            LivenessManagerBase.launchLiveness(app, index, config, null)
            assertEquals(screen.name, started())
        }
        LivenessManagerBase.launchLiveness(app, 4, config, null)
        assertNull(started())

        val factory = ConfigFactory.getInstance(app)
        // Once grant text is set, launching opens the grant page first instead of the detect
        // screen.
        factory.grantData = "I agree to the liveness check"
        LivenessManagerBase.launchLiveness(app, 2, config, null)
        val grant = shadowOf(app).nextStartedActivity
        assertEquals(GrantActivity::class.java.name, grant.component!!.className)
        // The page is started from the application context, so the intent needs a new task.
        assertTrue(grant.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // These are set before the page is built: with type ACTION, agreeing is expected to open
        // the action screen.
        AppContextHolder.Holder.instance.initResult = FaceLivenessInitResult(FaceLivenessInitResult.DetectType.ACTION)
        SybeRoDetectManager.ManagerHolder.instance.config = config
        val page = Robolectric.buildActivity(GrantActivity::class.java, grant).setup().get()
        page.findViewById<android.view.View>(R.id.grant_agree).performClick()
        assertEquals(ActionLivenessActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
        // Agreeing finishes the page and clears the grant text.
        assertNull(factory.grantData)
    }

    @Test
    fun stopDetectReportsTheStopReasonOfItsType() {
        // A null type is expected to report STOP_DEFAULT, and each other type its own stop reason.
        val expected = listOf(null to Constants.STOP_DEFAULT, FaceLivenessStopDetectType.TYPE_GO_TO_BACKGROUND to Constants.STOP_BACKGROUND,
            FaceLivenessStopDetectType.TYPE_NO_AUDIO_RECORD_PERMISSION to Constants.STOP_NO_AUDIO,
            FaceLivenessStopDetectType.TYPE_SCREEN_RECORD_AUTHORIZATION_FAIL to Constants.STOP_SCREEN_AUTH_FAIL,
            FaceLivenessStopDetectType.TYPE_NOT_SUPPORT_SCREEN_RECORD to Constants.STOP_NO_SCREEN_RECORD,
            FaceLivenessStopDetectType.DEVICE_NOT_SUPPORT to Constants.STOP_DEVICE_NOT_SUPPORT,
            FaceLivenessStopDetectType.TYPE_HALF_EXPAND to Constants.STOP_HALF_EXPAND)
        val calls = mutableListOf<String>()
        val detector = FaceLivenessLiveDetector.getInstance()
        detector.setDetectListener(recorder<FaceLivenessDetectListener>(calls))
        for ((type, _) in expected) {
            // A new session is put in place before every stop.
            AppContextHolder.Holder.instance.session = DetectSession(app, BaseFaceLivenessConfig())
            detector.stopDetect(type)
            // The result is posted to the main looper; idling delivers it before the next stop.
            ShadowLooper.idleMainLooper()
        }
        detector.setDetectListener(null)
        // Only the code and the message are compared: each recorded call is cut after its second
        // comma, dropping any later arguments.
        assertEquals(expected.map { (_, stop) -> "onResult:${stop.code},${stop.message}" }, calls.map { it.split(",").take(2).joinToString(",") })
    }

    @Test
    fun aSecondStartWhileASessionRunsIsRefusedWithoutACallback() {
        val server = LivenessServer("token-1")
        // Points the SDK at a local server that knows token-1; start() returns its host.
        val config = SybeRoDetectConfig().apply { setBizToken("token-1"); setHost(server.start()) }
        val first = mutableListOf<String>()
        val second = mutableListOf<String>()
        val manager = SybeRoDetectManager.ManagerHolder.instance
        manager.start(app, config, recorder<SybeRoDetectListener>(first))
        // Both later starts, one with a null context, come while the first session runs and must
        // not call their listener.
        manager.start(app, config, recorder<SybeRoDetectListener>(second))
        manager.start(null, config, recorder<SybeRoDetectListener>(second))
        // The first start answers from another thread, so the loop idles the main looper for up to
        // 5 s until a call is recorded.
        val end = System.currentTimeMillis() + 5000
        while (first.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals(listOf("onPreDetectFinish:1000,LIVENESS_FINISH"), first)
        assertTrue(second.isEmpty())
        // The session still counts as running after the pre-detect callback.
        assertTrue(LivenessManagerBase.running)
        FaceLivenessLiveDetector.getInstance().release()
        // Ending with STOP_DEFAULT reports onDetectFinish with code 1011 and USER_CANCEL for the
        // token, and clears running.
        manager.handleLivenessOnResult(Constants.STOP_DEFAULT.code, Constants.STOP_DEFAULT.message, "token-1", null, null, null)
        assertEquals("onDetectFinish:1011,USER_CANCEL,token-1", first.last())
        assertTrue(!LivenessManagerBase.running)
        server.stop()
    }
}
