/*
 * RecordingActivity wires ScreenRecord into an Activity: it creates it in onCreate, forwards the
 * activity and permission results to it, and records each HBRecorderListener callback as a string
 * in events. ScreenRecordTest runs it under Robolectric along two paths. With permissions already
 * granted, startRecording asks for screen-capture consent under request code 777, and accepting
 * starts recording into the given file. Without them, it first requests permissions under code 22,
 * and refusing the consent that follows is reported as an error callback.
 */
package com.rentatra.flutter_screen_recording

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.hbisoft.hbrecorder.HBRecorderListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A caller as the README shows it: it creates ScreenRecord and forwards the results to it. */
class RecordingActivity : Activity(), HBRecorderListener {
    /**
     * Assigned in onCreate; using it before the activity is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var screenRecord: ScreenRecord
    /**
     * Callbacks are appended in the order they arrive, so tests can compare the whole sequence.
     */
    val events = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is passed twice, once as the Activity and once as the HBRecorderListener
        // that receives the callbacks.
        screenRecord = ScreenRecord(this, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        screenRecord.onActivityResult(requestCode, resultCode, data)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        screenRecord.onRequestPermissionsResult(requestCode, permissions, grantResults)

    override fun HBRecorderOnStart() { events += "start" }
    override fun HBRecorderOnComplete() { events += "complete" }
    override fun HBRecorderOnPause() { events += "pause" }
    override fun HBRecorderOnError(errorCode: Int, reason: String) { events += "error $errorCode $reason" }
    override fun HBRecorderOnResume() { events += "resume" }
}

@RunWith(RobolectricTestRunner::class)
class ScreenRecordTest {
    /**
     * The three permissions startRecording checks for, in the order the request is expected to
     * list them.
     */
    private val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)
    private val dir = RuntimeEnvironment.getApplication().cacheDir.path

    @Test
    fun recordsIntoTheGivenFileAfterConsentAndCompletesOnStop() {
        // Granting them up front skips the request and makes startRecording go straight to the
        // consent screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val activity = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        assertTrue(activity.screenRecord.startRecording(dir, "clip.mp4"))
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(777, consent.requestCode)
        // Accepting consent with an empty Intent is enough to produce the start callback.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, Intent())
        assertEquals(listOf("start"), activity.events)
        // A second startRecording while a recording is running answers false and does not change
        // the output path.
        assertFalse(activity.screenRecord.startRecording(dir, "other.mp4"))
        activity.screenRecord.stopRecording()
        assertEquals(listOf("start", "complete"), activity.events)
        // The output path is the directory and the file name joined with "/".
        assertEquals("$dir/clip.mp4", activity.screenRecord.getOutputPath())
        assertTrue(File(dir, "clip.mp4").exists())
    }

    @Test
    fun asksForPermissionsThenReportsRefusedConsent() {
        val activity = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        // Without permissions, startRecording answers false and requests them under code 22.
        assertFalse(activity.screenRecord.startRecording(dir, "clip.mp4"))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(22, request.requestCode)
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        // The result is delivered by hand because Robolectric does not call
        // onRequestPermissionsResult on its own.
        activity.onRequestPermissionsResult(22, request.requestedPermissions,
            IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        // Refused consent gives error -1001 permission_not_granted, with no start callback and no
        // file written.
        assertEquals(listOf("error -1001 permission_not_granted"), activity.events)
        assertFalse(File(dir, "clip.mp4").exists())
    }
}
