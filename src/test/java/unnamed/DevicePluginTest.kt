/*
 * Drives the device MethodChannel through a real MainActivity engine, with Robolectric shadows
 * supplying the Android ID, build fingerprint, uid and pid that each answer depends on.
 */
package unnamed

import android.provider.Settings
import application.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowProcess
import testing.Dart

@RunWith(RobolectricTestRunner::class)
class DevicePluginTest {
    private val channel = "app.plugins.gosh.flutter.device/device"
    /**
     * Lazy, so each test builds the activity and attaches the Dart handler on first use.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val dart by lazy { Dart(activity.flutterEngine!!) }

    @Test
    fun answersDeviceFacts() {
        // Set before the call, so deviceId reads this value.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        assertEquals(activity.filesDir.absolutePath, dart.call(channel, "filesDir")!!.value)
        assertEquals("a1b2", dart.call(channel, "deviceId")!!.value)
        // No Widevine and no Google Play services on this host.
        assertEquals(null, dart.call(channel, "drmUUID")!!.value)
        assertEquals(null, dart.call(channel, "adsId")!!.value)
    }

    @Test
    fun tellsAnEmulator() {
        assertEquals(false, dart.call(channel, "isSimulator")!!.value)
        // An emulator build fingerprint turns the answer true.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys")
        assertEquals(true, dart.call(channel, "isSimulator")!!.value)
    }

    @Test
    fun tellsAClonedAppByItsUser() {
        assertEquals(mapOf("isExistDuals" to false, "checkName" to null), dart.call(channel, "dualsCheck")!!.value)
        // Android forms a uid as user id times 100000 plus app id, so this puts the app in user
        // 999; the check then reports it with checkName "uid".
        ShadowProcess.setUid(999 * 100000 + 10123)
        assertEquals(mapOf("isExistDuals" to true, "checkName" to "uid"), dart.call(channel, "dualsCheck")!!.value)
    }

    @Test
    fun findsASecondRunningInstanceOnce() {
        ShadowProcess.setPid(100)
        // The first instance listens and gets no answer.
        assertEquals(null, dart.call(channel, "startDualsServerCheck", waitMs = 500))
        ShadowProcess.setPid(200)
        // A different pid gets the first instance's pid and files folder as "pid path".
        assertEquals("100 ${activity.filesDir.absolutePath}", dart.call(channel, "startDualsServerCheck")!!.value)
        // The same process asking again is not a second instance.
        ShadowProcess.setPid(100)
        assertEquals(null, dart.call(channel, "startDualsServerCheck", waitMs = 500))
    }
}
