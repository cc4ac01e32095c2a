/*
 * Checks that the keyboard-height plugin reports the IME bottom inset to Dart in logical pixels
 * once the inset stops changing. It also checks that the plugin keeps doing so for an activity
 * recreated after a configuration change. Each test stubs Dart's reply on the pigeon channel with
 * an empty list and dispatches insets to the first child of the decor view.
 */
package com.briderex.chat_bottom_container

import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testing.Dart

@RunWith(RobolectricTestRunner::class)
class ChatBottomContainerPluginTest {
    private val channel = "dev.flutter.pigeon.chat_bottom_container.FSAChatBottomContainerFlutterApi.keyboardHeight"

    @Test
    fun sendsTheKeyboardHeightOnceWhenTheInsetSettles() {
        val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        val dart = Dart(activity.flutterEngine)
        dart.replies[channel] = emptyList<Any>()
        val probe = (activity.window.decorView as ViewGroup).getChildAt(0)
        val density = activity.resources.displayMetrics.density
        // Three heights arrive 20 ms apart, so the plugin must hold each one back while the next
        // comes in.
        for (px in listOf(100, 300, 600)) {
            val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, px)).build()
            ViewCompat.dispatchApplyWindowInsets(probe, insets)
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        // Nothing is sent while the inset is still changing.
        assertTrue(dart.sentOn(channel).isEmpty())
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        // One message carries only the last height, in logical pixels: at a density of 2.0, 600 px
        // becomes 300.0.
        assertEquals(listOf(listOf(600 / density.toDouble())), dart.sentOn(channel))
    }

    @Test
    fun followsTheActivityRecreatedForAConfigurationChange() {
        val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        val dart = Dart(activity.flutterEngine)
        dart.replies[channel] = emptyList<Any>()
        val plugin = activity.flutterEngine!!.plugins.get(ChatBottomContainerPlugin::class.java) as ChatBottomContainerPlugin
        val recreated = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        // Detaches and reattaches in the order Flutter uses for a configuration change, handing
        // the plugin the recreated activity.
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges { recreated }
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build()
        ViewCompat.dispatchApplyWindowInsets((recreated.window.decorView as ViewGroup).getChildAt(0), insets)
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        // Only the last message is compared; it must carry the recreated activity's 300 px inset,
        // divided by that activity's density.
        assertEquals(listOf(300 / recreated.resources.displayMetrics.density.toDouble()), dart.sentOn(channel).lastOrNull())
    }
}
