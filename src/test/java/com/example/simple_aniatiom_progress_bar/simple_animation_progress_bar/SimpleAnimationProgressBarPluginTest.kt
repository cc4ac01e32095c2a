/*
 * Builds a FlutterActivity under Robolectric and checks, through the engine's registered plugins,
 * that the simple_animation_progress_bar channel answers getPlatformVersion with "Android " plus
 * the running release.
 */
package com.example.simple_aniatiom_progress_bar.simple_animation_progress_bar

import android.os.Build
import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Dart

@RunWith(RobolectricTestRunner::class)
class SimpleAnimationProgressBarPluginTest {
    @Test
    fun answersThePlatformVersionThroughTheRegisteredPlugin() {
        val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        val dart = Dart(activity.flutterEngine)
        assertEquals("Android ${Build.VERSION.RELEASE}", dart.call("simple_animation_progress_bar", "getPlatformVersion")!!.value)
        // Any method name besides getPlatformVersion is expected to come back as not implemented
        // rather than as a value or an error.
        assertTrue(dart.call("simple_animation_progress_bar", "other")!!.notImplemented)
    }
}
