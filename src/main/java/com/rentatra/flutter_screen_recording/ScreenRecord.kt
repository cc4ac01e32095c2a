/*
 * Records the screen through an HBRecorder into a caller-chosen directory and file name, and
 * passes every recorder callback on to an optional listener. A start runs in stages. First,
 * startRecording stores the path, and checkPermissions either passes or asks the system for the
 * missing permissions under request code 22. The host must then route onRequestPermissionsResult
 * here, which on a full grant calls requestScreenCapture. That step configures the recorder from
 * the display metrics and opens the system capture prompt under code 777. The host's
 * onActivityResult then sets the output location and starts the recorder. A denial at either stage
 * reaches the listener as error -1001 with "permission_not_granted".
 */
package com.rentatra.flutter_screen_recording

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.hbisoft.hbrecorder.HBRecorder
import com.hbisoft.hbrecorder.HBRecorderListener

import java.io.File

/**
 * Implements the recorder listener so it can relay events, and hands the recorder itself as that
 * listener.
 */
class ScreenRecord(context: Activity, listener: HBRecorderListener?) : HBRecorderListener {

    companion object

    private val activity: Activity = context
    private val listener: HBRecorderListener? = listener
    private var recorder = HBRecorder(activity, this);

    private var outputDir: String? = null;
    private var fileName: String? = null;
    /**
     * These defaults are replaced by loadScreenMetrics each time the recorder is configured.
     */
    private var screenWidth = 720
    private var screenHeight = 1280
    var screenDensity = 1
    private var hdVideoEnabled = true;

    /**
     * With a null listener, each of these callbacks is dropped.
     */
    override fun HBRecorderOnStart() {
        listener?.HBRecorderOnStart()        
    }

    override fun HBRecorderOnComplete() {
        listener?.HBRecorderOnComplete()
    }

    override fun HBRecorderOnPause() {
        listener?.HBRecorderOnPause()
    }

    override fun HBRecorderOnError(errorCode: Int, reason: String) {
        listener?.HBRecorderOnError(errorCode, reason)
    }

    override fun HBRecorderOnResume() {
        listener?.HBRecorderOnResume()
    }

    /**
     * On API 30 and later it reads the real metrics of the activity's display, falling back to a
     * fresh DisplayMetrics when there is no display; earlier versions use the resources' metrics.
     */
    private fun loadScreenMetrics() {
        val metrics = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display?.let { display ->
                DisplayMetrics().also { display.getRealMetrics(it) }
            } ?: DisplayMetrics()
        } else {
            activity.resources.displayMetrics
        }
        applyMetrics(metrics)
        screenDensity = metrics.densityDpi
    }

    private fun applyMetrics(metrics: DisplayMetrics) {
        screenHeight = metrics.heightPixels
        screenWidth = metrics.widthPixels
    }

    private fun checkPermissions(): Boolean {
        val permissionsToRequest = mutableListOf<String>()
        val hasNotifications: Boolean
        val hasAudio: Boolean
        val hasMediaProjectionService: Boolean

        // Each permission is checked only from the API level that has it, and is counted as held
        // below that level. For example, on API 29 only RECORD_AUDIO can be missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            hasNotifications = hasPermission(Manifest.permission.POST_NOTIFICATIONS)
            hasAudio = hasPermission(Manifest.permission.RECORD_AUDIO)
            hasMediaProjectionService = hasPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasNotifications = hasPermission(Manifest.permission.POST_NOTIFICATIONS)
            hasAudio = hasPermission(Manifest.permission.RECORD_AUDIO)
            hasMediaProjectionService = true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasNotifications = true
            hasAudio = hasPermission(Manifest.permission.RECORD_AUDIO)
            hasMediaProjectionService = true
        } else {
            hasNotifications = true
            hasAudio = hasPermission(Manifest.permission.RECORD_AUDIO)
            hasMediaProjectionService = true
        }

        if (hasNotifications && hasAudio && hasMediaProjectionService) {
            return true
        }
        // The version guards keep only permissions that exist on this device in the request. On
        // API 33 with only audio denied, the array is just RECORD_AUDIO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotifications) {
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        if (!hasAudio) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !hasMediaProjectionService) {
            permissionsToRequest.add(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)
        }

        // Request code 22 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissionsToRequest.toTypedArray(), 22)
        return false
    }

    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Joins directory and name with a slash, so "/movies" and "a.mp4" give "/movies/a.mp4".
     */
    fun getFullPath(): String {
        val directory = outputDir;
        return "$directory/$fileName";
    }

    /**
     * Below Q the recorder was given the directory and name separately, so it is asked for the
     * path it built.
     */
    fun getOutputPath(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getFullPath();
        } else {
            recorder.getFilePath();
        }
    }

    /**
     * 777 is the code used by requestScreenCapture. The output location is set before the start so
     * the recording uses it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 777) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            applyOutputPath()
            recorder.startScreenRecording(data, resultCode)
        } else {
            // A cancelled capture prompt is reported with the same code and reason as a permission
            // denial.
            listener?.HBRecorderOnError(-1001, "permission_not_granted");
        }
    }

    fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>,
            grantResults: IntArray
    ) {
        if (requestCode != 22) {
            return;
        }

        // Permissions that were not part of the request keep their current state
        var notificationsGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                hasPermission(Manifest.permission.POST_NOTIFICATIONS)
        var audioGranted = hasPermission(Manifest.permission.RECORD_AUDIO)
        var mediaProjectionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                hasPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)

        // Results override only what was asked. An empty grantResults, as from an interrupted
        // request, leaves the states read above.
        grantResults.forEachIndexed { index, value ->
            val granted = value == PackageManager.PERMISSION_GRANTED
            when (permissions[index]) {
                Manifest.permission.POST_NOTIFICATIONS -> {
                    notificationsGranted = granted
                }

                Manifest.permission.RECORD_AUDIO -> {
                    audioGranted = granted
                }

                Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION -> {
                    mediaProjectionGranted = granted
                }
            }
        }

        // Success moves on to the capture prompt, so the flow continues in onActivityResult.
        if (notificationsGranted && audioGranted && mediaProjectionGranted) {
            requestScreenCapture();
        } else {
            listener?.HBRecorderOnError(-1001, "permission_not_granted");
        }
    }

    private fun configureRecorder() {
        loadScreenMetrics()
        recorder.setAudioBitrate(128000)
        recorder.setAudioSamplingRate(48000)
        recorder.recordHDVideo(hdVideoEnabled)
        recorder.isAudioEnabled(true)
        recorder.setAudioSource("DEFAULT")
        recorder.setVideoEncoder("H264")
        // The bitrate scales with pixel count: at 1080 by 2400 it is 5 × 2,592,000 = 12,960,000.
        recorder.setVideoBitrate(5 * screenWidth * screenHeight)
        recorder.setVideoFrameRate(24)
        // Height is passed first, then width.
        recorder.setScreenDimensions(screenHeight, screenWidth)
        recorder.setScreenDensity(screenDensity)
        recorder.setOutputFormat("MPEG_4")
        recorder.setNotificationSmallIcon(R.drawable.icon);
    }

    /**
     * Sets the text shown in the recorder's notification.
     */
    fun setDescription(desc: String) {
        recorder.setNotificationDescription(desc)
    }

    fun setTitle(title: String) {
        recorder.setNotificationTitle(title)
    }

    /**
     * From Q on, the recorder gets a file URI built from the full path; older versions get the
     * name and directory separately.
     */
    private fun applyOutputPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val fileUri: Uri? = Uri.fromFile(File(getFullPath()))
            recorder.setOutputUri(fileUri);
        } else {
            recorder.setFileName(fileName);
            recorder.setOutputPath(outputDir);
        }
    }

    /**
     * Returns true only when the permissions were already held and the capture prompt was opened.
     * A false after a pending permission request still leads to a start through
     * onRequestPermissionsResult.
     */
    fun startRecording(dir: String, fileName: String): Boolean {
        // A second start while recorder.isBusyRecording() is true returns false and keeps the
        // previous path.
        if (recorder.isBusyRecording()) {
            return false;
        }

        // Kept for the capture started once the permissions are granted
        outputDir = dir;
        this.fileName = fileName;

        if (checkPermissions()) {
            requestScreenCapture();
            return true;
        }
        
        return false;
    }

    private fun requestScreenCapture() {
        configureRecorder()
        // createScreenCaptureIntent builds the intent for the system's consent screen, and the !!
        // below throws if no manager was returned.
        val mediaProjectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?
        val permissionIntent = mediaProjectionManager?.createScreenCaptureIntent()
        activity.startActivityForResult(permissionIntent!!, 777)
    }

    /**
     * Does nothing when no recording is running.
     */
    fun stopRecording() {
        if (recorder.isBusyRecording()) {
            recorder.stopScreenRecording();
        }
    }
}
