package utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL
import androidx.core.content.FileProvider

/**
 * Sharing to other apps. Files leave the app through share.FileProvider (authority
 * "<package>.fileprovider", paths in res/xml/file_paths.xml) with read permission granted.
 */
object ApkUtils {
    fun isAppInstalled(activity: Activity, packageName: String): Boolean {
        if (packageName.isEmpty()) {
            return false
        }
        return try {
            activity.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Sends text to one app; false when the app is not installed or takes no shared text. */
    fun shareTextToApp(activity: Activity, packageName: String, text: String): Boolean {
        if (!isAppInstalled(activity, packageName)) {
            return false
        }
        return start(activity, textIntent(text).setPackage(packageName))
    }

    /** Sends an image file with its text to one app; false when the app or the file is missing. */
    fun shareImageToApp(activity: Activity, packageName: String, file: File, text: String): Boolean {
        if (!isAppInstalled(activity, packageName) || !file.isFile) {
            return false
        }
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, uriOf(activity, file) ?: return false)
            .putExtra(Intent.EXTRA_TEXT, text)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .setPackage(packageName)
        return start(activity, intent)
    }

    fun shareTextToSystem(activity: Activity, text: String): Boolean =
        start(activity, Intent.createChooser(textIntent(text), null))

    /**
     * Fetches the icon on a worker thread, then opens the system chooser with it as the preview
     * (without one when the fetch fails), started for requestCode.
     */
    fun shareToSystemWithIcon(activity: Activity, title: String, text: String, iconUrl: String, requestCode: Int): Boolean {
        Thread {
            val icon = try {
                File(activity.cacheDir, "share/icon").also { file ->
                    file.parentFile?.mkdirs()
                    URL(iconUrl).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                }
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post {
                val intent = textIntent(text).putExtra(Intent.EXTRA_TITLE, title)
                icon?.let { uriOf(activity, it) }?.let {
                    intent.clipData = ClipData.newRawUri(title, it)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                try {
                    activity.startActivityForResult(Intent.createChooser(intent, title.ifEmpty { null }), requestCode)
                } catch (e: ActivityNotFoundException) {
                    // No app takes shared text: the chooser has nothing to show.
                }
            }
        }.start()
        return true
    }

    private fun textIntent(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    private fun uriOf(activity: Activity, file: File): Uri? = try {
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun start(activity: Activity, intent: Intent): Boolean = try {
        activity.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
