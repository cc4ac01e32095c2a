/*
 * Drives MainActivity under Robolectric through its Flutter method channels, calling each method
 * as Dart would through the Dart helper and checking the answers, the intents the activity starts
 * and the messages it sends back. The controller, activity and helper are lazy, so a test can set
 * up displays or installed packages before the activity is first built. Each test runs on new app
 * folders, which is why the FileProvider cache is cleared before every test.
 */
package application

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.view.Display
import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowDisplayManager
import testing.Dart

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val channel = "main_method_channel"
    /**
     * setup() takes the activity through create, start and resume, but only on first use: nothing
     * is built until a test touches activity or dart.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    /**
     * Bound to the activity's Flutter engine, so reading it builds the activity.
     */
    private val dart by lazy { Dart(activity.flutterEngine!!) }

    /**
     * Registers a bare PackageInfo with the shadow package manager, which is enough for the
     * activity to see the package as installed.
     */
    private fun install(pkg: String) =
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    /** FileProvider keeps its roots in a static cache; each test has new app folders. */
    @Before
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    @Test
    fun startsWithBarsDisplayModeAndChannels() {
        // The display modes are set before the lazy activity is first read on the next lines, so
        // the activity sees both: id 1 at 120 Hz and id 2 at 60 Hz, with the same size.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                ShadowDisplayManager.ModeBuilder.modeBuilder(1).setWidth(320).setHeight(470).setRefreshRate(120f).build(),
            ShadowDisplayManager.ModeBuilder.modeBuilder(2).setWidth(320).setHeight(470).setRefreshRate(60f).build())
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRefreshRate(120f)
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        // With the display running at 120 Hz, the activity is expected to ask for mode 2, the 60
        // Hz one.
        assertEquals(2, activity.window.attributes.preferredDisplayModeId)
        assertEquals("vizz", dart.call(channel, "getAppFlavor")!!.value)
        assertEquals("Res from stopTestService!", dart.call(channel, "startTestService")!!.value)
        assertEquals("Res from stopTestService!", dart.call(channel, "stopTestService")!!.value)
        assertEquals(true, dart.call(channel, "isIncludeSo")!!.value)
        // An unknown method answers as not implemented rather than with an error.
        assertTrue(dart.call(channel, "noSuchMethod")!!.notImplemented)
        val config = dart.call("gosh_live_plugin", "getBeautyConfig")!!.value as String
        // The expected text is built from the same ABI list: with SUPPORTED_ABIS of x86_64 and
        // arm64-v8a it is {"cpu_abis":["x86_64","arm64-v8a"],"beauty_so_included":true}.
        assertEquals("""{"cpu_abis":${android.os.Build.SUPPORTED_ABIS.joinToString(",", "[", "]") { "\"$it\"" }},"beauty_so_included":true}""", config)
        // Only checks that the call has a handler and succeeds; its value is not compared.
        assertTrue(dart.call("gosh_live_plugin", "getGpuRender")!!.let { !it.notImplemented && it.error == null })
    }

    @Test
    fun isInstalledNeedsAnInstalledPackage() {
        install("com.whatsapp")
        // No packageName argument, an empty one and an uninstalled package all answer false; only
        // the package installed above answers true.
        assertEquals(false, dart.call(channel, "isInstalled")!!.value)
        assertEquals(false, dart.call(channel, "isInstalled", mapOf("packageName" to ""))!!.value)
        assertEquals(false, dart.call(channel, "isInstalled", mapOf("packageName" to "org.telegram.messenger"))!!.value)
        assertEquals(true, dart.call(channel, "isInstalled", mapOf("packageName" to "com.whatsapp"))!!.value)
    }

    @Test
    fun sharesTextToTheInstalledAppOnly() {
        val args = mapOf("content" to "Watch", "url" to "https://example.org/1")
        // Before the app is installed, the share answers false and starts nothing.
        assertEquals(false, dart.call(channel, "shareToWhatsApp", args)!!.value)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        install("com.whatsapp")
        install("org.telegram.messenger")
        for ((method, pkg) in listOf("shareToWhatsApp" to "com.whatsapp", "shareToTelegram" to "org.telegram.messenger")) {
            assertEquals(true, dart.call(channel, method, args)!!.value)
            val sent = shadowOf(activity).nextStartedActivity
            assertEquals(pkg, sent.`package`)
            // The text sent is the content and the url joined by one space.
            assertEquals("Watch https://example.org/1", sent.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun sharesAnImageToInstagramThroughTheFileProvider() {
        install("com.instagram.android")
        // The image sits in the cache folder, which the provider exposes under its cache root, so
        // the URI ends in cache/shot.png.
        val image = File(activity.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val args = mapOf("content" to "Hi", "url" to "u", "path" to image.path)
        assertEquals(true, dart.call(channel, "saveImageAndShareToIns", args)!!.value)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.instagram.android", sent.`package`)
        assertEquals("content://com.ralderex.live.fileprovider/cache/shot.png", (sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)).toString())
        // The receiving app must be granted read access to the content URI.
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // A path to a file that does not exist answers false.
        assertEquals(false, dart.call(channel, "saveImageAndShareToIns", args + ("path" to "/missing.png"))!!.value)
    }

    @Test
    fun sharesToTheSystemChooserWithAFetchedIcon() {
        // Without iconUrl the chooser starts at once, wrapping a send intent whose text is "Hi u".
        assertEquals(true, dart.call(channel, "shareToSys", mapOf("content" to "Hi", "url" to "u"))!!.value)
        val plain = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, plain.action)
        assertEquals("Hi u", plain.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val icon = File.createTempFile("icon", ".png").apply { writeBytes(byteArrayOf(9, 9)) }
        assertEquals(true, dart.call(channel, "shareToSys", mapOf("content" to "Hi", "url" to "u", "iconUrl" to icon.toURI().toString()))!!.value)
        // With an iconUrl the icon is fetched before sharing, so the test waits until an activity
        // has been started instead of reading it straight away.
        assertTrue(dart.await { shadowOf(activity).peekNextStartedActivity() != null })
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://com.ralderex.live.fileprovider/cache/share/icon", send.clipData!!.getItemAt(0).uri.toString())
        // The fetched bytes are copied to cache/share/icon, the file the clip URI points to.
        assertEquals(listOf<Byte>(9, 9), File(activity.cacheDir, "share/icon").readBytes().toList())
    }

    @Test
    fun loadsANativeLibraryFolderOnce() {
        // Before any folder is loaded, an empty or absent soDir answers false.
        assertEquals(false, dart.call(channel, "checkAndAddNativeSoDir", mapOf("soDir" to ""))!!.value)
        assertEquals(false, dart.call(channel, "checkAndAddNativeSoDir")!!.value)
        val dir = File(activity.cacheDir, "so").apply { mkdirs() }
        // This is a real shared library of the host JVM, so System.load can load it on this
        // machine.
        File(System.getProperty("java.home"), "lib/libzip.so").copyTo(File(dir, "libzip.so"))
        assertEquals(true, dart.call(channel, "checkAndAddNativeSoDir", mapOf("soDir" to dir.path))!!.value)
        // Once a folder has loaded, the call answers true even for an empty soDir.
        assertEquals(true, dart.call(channel, "checkAndAddNativeSoDir", mapOf("soDir" to ""))!!.value)
    }

    @Test
    fun forwardsAGotoLiveIntentToDart() {
        // Drops the messages sent while the activity started, so only this test's sends are
        // compared.
        dart.sent.clear()
        controller.newIntent(Intent().putExtra("id", "7"))
        controller.newIntent(Intent().putExtra("gotoLive", true).putExtra("id", "7"))
        // The intent without gotoLive sends nothing; the second one sends one gotoLive call
        // carrying its id and a result of success.
        assertEquals(listOf(listOf("com.ralderex_live.live.gotoLive", mapOf("id" to "7", "result" to "success"))), dart.sentOn(channel))
    }
}
