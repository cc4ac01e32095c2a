package utils

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.UUID

class DeviceUtils {
    companion object {
        interface AdsIdCallback {
            fun onResult(adsId: String?)
        }

        private val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)

        /** Asks Google's ad-id service on a worker thread; the callback gets null when it cannot answer. */
        fun getAdsId(context: Context, callback: AdsIdCallback) {
            Thread {
                val id = try {
                    AdvertisingIdClient.getAdvertisingIdInfo(context).id
                } catch (e: Exception) {
                    null
                }
                callback.onResult(id)
            }.start()
        }

        /** The build of the Android emulator and of the common PC emulators. */
        fun isEmulator(): Boolean =
            Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
                Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
                Build.HARDWARE in setOf("goldfish", "ranchu", "vbox86") || Build.PRODUCT.startsWith("sdk") ||
                Build.MANUFACTURER.contains("Genymotion") || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")

        @SuppressLint("HardwareIds")
        fun getDeviceId(context: Context): String? =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        /** The Widevine DRM device id as hex, or null without Widevine. */
        fun getDrmDeviceId(): String? {
            var drm: MediaDrm? = null
            return try {
                drm = MediaDrm(WIDEVINE_UUID)
                drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID).joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                null
            } finally {
                drm?.close()
            }
        }
    }
}
