/*
 * Sends PNG bytes over the flutter_mediapipe_face_detection channel and checks the detector's
 * answers: detectFaces returns a JSON string with the input size and each face's relative box and
 * keypoints, and hasFaces returns a Boolean. Images come from png, which draws on a Bitmap and
 * encodes it, so the expected box follows directly from the drawn square. Errors for bytes that
 * are not an image and for a zero timeout both come back with the code DETECTION_ERROR.
 */
package com.ralderex.flutter.facedetection

import android.graphics.Bitmap
import android.graphics.Color
import application.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testing.Dart
import java.io.ByteArrayOutputStream

// Native graphics: BitmapFactory decodes real images and fails on bytes that are not one.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MediaPipeFaceDetectionPluginTest {
    private val channel = "flutter_mediapipe_face_detection"
    private val dart = Dart(Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!)

    /** A white 100x80 PNG, with a dark 40x40 square at (20, 10) when [square]. */
    private fun png(square: Boolean): ByteArray {
        // ARGB_8888 at 100x80; all expected relative coordinates below divide by these two sizes.
        val bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        // setPixels writes a 40x40 block with its left edge at x=20 and its top edge at y=10,
        // using a stride of 40 to match the block width.
        if (square) bitmap.setPixels(IntArray(40 * 40) { Color.DKGRAY }, 0, 40, 20, 10, 40, 40)
        // PNG is lossless, so the quality argument of 100 does not change the encoded pixels.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * Every call carries timeoutMs, which defaults to 5000; passing 0 is how the timeout path is
     * reached.
     */
    private fun detect(method: String, bytes: ByteArray, timeoutMs: Int = 5000) =
        dart.call(channel, method, mapOf("imageBytes" to bytes, "timeoutMs" to timeoutMs))!!

    @Test
    fun detectsTheDarkSquareAsOneFace() {
        val json = JSONObject(detect("detectFaces", png(square = true)).value as String)
        assertEquals(100, json.getInt("input_width"))
        assertEquals(80, json.getInt("input_height"))
        val detections = json.getJSONArray("face_detections")
        assertEquals(1, detections.length())
        val box = detections.getJSONObject(0).getJSONObject("relative_bounding_box")
        // Box values come from the square: x 20/100=0.2, y 10/80=0.125, width 40/100=0.4, height
        // 40/80=0.5.
        assertEquals(0.2, box.getDouble("x_min"), 1e-6)
        assertEquals(0.125, box.getDouble("y_min"), 1e-6)
        assertEquals(0.4, box.getDouble("width"), 1e-6)
        assertEquals(0.5, box.getDouble("height"), 1e-6)
        val keypoints = detections.getJSONObject(0).getJSONArray("relative_keypoints")
        assertEquals(6, keypoints.length())
        for (i in 0 until keypoints.length()) {
            val kp = keypoints.getJSONObject(i)
            // All six keypoints must lie inside the square: x from 0.2 to (20+40)/100=0.6, y from
            // 0.125 to (10+40)/80=0.625.
            assertTrue(kp.getDouble("x") in 0.2..0.6 && kp.getDouble("y") in 0.125..0.625)
        }
        assertEquals(true, detect("hasFaces", png(square = true)).value)
    }

    @Test
    fun answersNoFaceForAPlainImageAndAnErrorForBadBytesOrATimeout() {
        val json = JSONObject(detect("detectFaces", png(square = false)).value as String)
        // A plain white image still yields a full JSON answer, with the input size and an empty
        // face_detections array.
        assertEquals(0, json.getJSONArray("face_detections").length())
        assertEquals(100, json.getInt("input_width"))
        assertEquals(false, detect("hasFaces", png(square = false)).value)

        assertEquals("DETECTION_ERROR", detect("detectFaces", "not an image".toByteArray()).error!!.code)
        // A zero timeout fails even on the image that otherwise holds a face.
        assertEquals("DETECTION_ERROR", detect("hasFaces", png(square = true), timeoutMs = 0).error!!.code)
        assertTrue(dart.call(channel, "other")!!.notImplemented)
    }
}
