/*
 * Drives the picture-in-picture handler of MainActivity through the Flutter method channel, using
 * Dart to call methods and read what the native side sends back. args builds the enablePIP
 * payload, and each test overrides keys as it needs. The floating window is the second child of
 * the content view. Its geometry is compared in pixels converted from dp, and touches and clicks
 * on it produce channel messages.
 */
package pip

import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import application.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Dart
import utils.SystemUtils.toPixels

@RunWith(RobolectricTestRunner::class)
class PIPHandlerTest {
    private val channel = "main_method_channel"
    private val live = "com.ralderex_live.live."
    /**
     * success and fail are the two reply maps, keyed by c and m, that calls are compared against.
     */
    private val success = mapOf("c" to 0, "m" to "success")
    private val fail = mapOf("c" to -1, "m" to "fail")
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    private val dart by lazy { Dart(activity.flutterEngine!!) }
    private val content by lazy { activity.findViewById<ViewGroup>(android.R.id.content) }

    /**
     * These are the defaults for enablePIP. The extra pairs are put last, so they replace keys or
     * add ones such as oa.
     */
    private fun args(vararg extra: Pair<String, Any?>) = hashMapOf<String, Any?>(
        "a" to "anchor", "l" to "live1", "e" to true, "o" to false, "sd" to 1,
        "vs" to "90,160", "sr" to "0,0,360,640", "to" to "10,100", "mg" to "12,60,12,60",
        "v" to listOf(hashMapOf("o" to "u1", "st" to 0, "sp" to false, "r" to "Anchor is away"), hashMapOf("o" to "u2", "st" to 0, "sp" to true)),
        "b" to listOf(hashMapOf("i" to 5, "f" to 0, "p" to "4,4,28,28", "is" to "16,16")),
    ).apply { putAll(extra) }

    /**
     * Prefixes the method name with the live namespace and unwraps the reply. It throws
     * NullPointerException if no reply came back.
     */
    private fun pip(method: String, args: Any? = null) = dart.call(channel, live + method, args)!!.value

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun answersWithoutAWindowAndFailsOnMissingKeys() {
        // isPIPSupported follows the package manager's picture-in-picture feature: it is false
        // until the shadow declares that feature.
        assertEquals(false, pip("isPIPSupported"))
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        assertEquals(true, pip("isPIPSupported"))
        // Removing l makes enablePIP fail, and android.pipSize with only vs fails as well.
        assertEquals(fail, pip("enablePIP", args().apply { remove("l") }))
        assertEquals(fail, pip("android.pipSize", mapOf("vs" to "1,1")))
        for (method in listOf("iOS.updatePIPFrame", "iOS.preheatPIP", "iOS.terminatePIP", "pipButtonClick", "hidePIP", "stopPIP")) {
            // These methods all succeed with no floating window open.
            assertEquals(method, success, pip(method))
        }
        // The content view still holds only the activity's own child, so no window was added.
        assertEquals(1, content.childCount)
    }

    @Test
    fun showsAFloatingWindowThatGoesBackToTheLive() {
        assertEquals(success, pip("enablePIP", args()))
        // The window is read only after dart.run(400).
        dart.run(400)
        val window = content.getChildAt(1) as ViewGroup
        // x is 12 dp, the first value of mg, not the 10 given in to. y is the 100 from to.
        assertEquals(toPixels(12f).toFloat(), window.x)
        assertEquals(toPixels(100f).toFloat(), window.y)
        // The width is 2 × 90 dp: the vs width times the two entries in v. The height is the vs
        // height, 160 dp.
        assertEquals(2 * toPixels(90f), window.layoutParams.width)
        assertEquals(toPixels(160f), window.layoutParams.height)
        val cells = window.getChildAt(0) as ViewGroup
        assertEquals(2, cells.childCount)
        // The first cell shows the r text of u1.
        assertEquals("Anchor is away", ((cells.getChildAt(0) as ViewGroup).getChildAt(1) as TextView).text)
        // The button, then a tap on the window.
        window.getChildAt(1).performClick()
        // The button sends pipButtonClick with the i of its b entry, 5.
        assertEquals(listOf(live + "pipButtonClick", 5), dart.sentOn(channel).single())
        touch(window, MotionEvent.ACTION_DOWN, 60f, 60f)
        touch(window, MotionEvent.ACTION_UP, 60f, 60f)
        // The tap starts an activity. Handing that intent back to the same activity is what sends
        // gotoLive with live1.
        controller.newIntent(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf(live + "gotoLive", mapOf("id" to "live1", "result" to "success")), dart.sentOn(channel).last())
    }

    @Test
    fun dragsToAnEdgeAndFollowsUpdates() {
        pip("enablePIP", args())
        dart.run(400)
        val window = content.getChildAt(1)
        touch(window, MotionEvent.ACTION_DOWN, 60f, 60f)
        // Dragging 100 dp down from y 100 reports the position as 12,200, and after dart.run the
        // window has moved there.
        touch(window, MotionEvent.ACTION_MOVE, 60f, 60f + toPixels(100f))
        touch(window, MotionEvent.ACTION_UP, 60f, 60f + toPixels(100f))
        assertEquals(listOf(live + "onPipPositionChange", mapOf("to" to "12,200")), dart.sentOn(channel).single())
        dart.run(400)
        assertEquals(toPixels(200f).toFloat(), window.y)

        // A new vs of 45,80 halves the width to 2 × 45 dp.
        assertEquals(success, pip("android.pipSize", mapOf("vs" to "45,80")))
        dart.run(400)
        assertEquals(2 * toPixels(45f), window.layoutParams.width)
        // Moves y from 200 to the 150 given in to.
        assertEquals(success, pip("avoidPipPositionConflict", mapOf("to" to "10,150")))
        dart.run(400)
        assertEquals(toPixels(150f).toFloat(), window.y)
        assertEquals(success, pip("android.pipRemind", mapOf("v" to listOf(hashMapOf("o" to "u1", "st" to 0, "sp" to false)))))
        // Sending a single v entry leaves one cell.
        assertEquals(1, (window as ViewGroup).getChildAt(0).let { it as ViewGroup }.childCount)
        assertEquals(success, pip("hidePIP"))
        // hidePIP only hides the window, while stopPIP detaches it from its parent.
        assertEquals(View.GONE, window.visibility)
        assertEquals(success, pip("stopPIP"))
        assertNull(window.parent)
    }

    @Test
    fun usesTheSystemPipOutOfTheAppAndTellsItsEnd() {
        // With oa set, the activity enters system picture-in-picture mode and no window view is
        // added to content.
        assertEquals(success, pip("enablePIP", args("oa" to true)))
        assertTrue(activity.isInPictureInPictureMode)
        assertEquals(1, content.childCount)
        controller.pause().stop()
        // Pausing and stopping the activity then sends closeLive with the l value, live1.
        assertEquals(listOf(live + "closeLive", "live1"), dart.sentOn(channel).single())
    }
}
