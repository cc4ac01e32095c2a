/*
 * Hosts the Flutter UI and bridges it to native code through one method channel. The channel
 * exists only after configureFlutterEngine runs, so onNewIntent and the PIP handler reach it
 * through null-safe calls. onCreate sets up system bars, the splash screen, TXLive and TRTC plugin
 * registration, the SimulatorUtils check and the display mode. handleMethodCall then answers Dart
 * requests for app info, installed-package checks, sharing, picture-in-picture and native library
 * loading.
 */
package application

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Display
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.gyf.immersionbar.ImmersionBar
import com.tencent.effect.tencent_effect_flutter.XmagicProcesserFactory
import com.tencent.live.TXLivePluginManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtcplugin.TRTCCloudPlugin
import io.flutter.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.HashMap
import pip.PIPHandler
import plugins.GoshLivePlugin
import unnamed.PIPChannelMethods
import unnamed.PluginHelper
import utils.ApkUtils
import utils.SimulatorUtils
import utils.SoLoadUtils

class MainActivity : FlutterActivity() {
    private var pipHandler: PIPHandler? = null
    private var methodChannel: MethodChannel? = null

    private val channelName = "main_method_channel"

    private var tag = "MainActivity"

    /**
     * Sets up the main method channel before any Dart call can reach it, and the channel's handler
     * sends every call to handleMethodCall. The extra plugin is added inside try so a failure
     * while registering it is only logged and the engine keeps running.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        PluginHelper.registerPlugins(flutterEngine)
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)
        methodChannel?.setMethodCallHandler {
                call, result -> handleMethodCall(this@MainActivity, call, result)
        }

        try {
            flutterEngine.plugins.add(GoshLivePlugin())
        } catch (e: Exception) {
            Log.e(
                "MainActivity", "Error registering plugin gosh_live, com.ralderex.live.GoshLivePlugin",
                e
            )
        }
    }

    /**
     * Reads the current display's refresh rate; if it is at least 60 and modes are listed, asks
     * the window for the first mode whose rate truncates to 60, e.g. a 59.94 Hz mode truncates to
     * 59 and is skipped while a 60.0 Hz mode is chosen. With no match the window keeps its default
     * mode.
     */
    fun setHighRefreshRate() {
        val display: Display? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.display
        } else {
            windowManager?.defaultDisplay // 老版本替代
        }
        val supportedRefreshRates: Array<Display.Mode>? = display?.supportedModes
        val maxRefreshRate = display?.refreshRate?.toInt() ?: 0
        if (maxRefreshRate < 60 || supportedRefreshRates == null) {
            return
        }
        for (index in supportedRefreshRates.indices) {
            if (supportedRefreshRates[index].refreshRate.toInt() == 60) {
                window.attributes.preferredDisplayModeId = supportedRefreshRates[index].modeId
                break
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets full-screen transparent system bars and installs the splash screen before the
        // plugin setup below.
        ImmersionBar.with(this)
            .fullScreen(true)
            .transparentBar()
            .init()
        installSplashScreen()
        // One processor instance is passed to both registrations, so the two plugins receive the
        // same object.
        val processer = XmagicProcesserFactory()
        TXLivePluginManager.register(processer)
        TRTCCloudPlugin.register(processer)
        TRTCCloud.setLogLevel(0)

        // initialize is called before check, and both run against this activity.
        SimulatorUtils.initialize(this)
        SimulatorUtils.check(this)

        setHighRefreshRate()
        Log.d(tag, "flavor_type: vizz")
    }

    /**
     * Runs when the activity gets a new intent; if the gotoLive extra is true, sends GOTO_LIVE to
     * Dart with the id extra (empty string when missing) and result success. Before the channel
     * exists this does nothing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val isGotoLive = intent.getBooleanExtra("gotoLive", false)
        if (isGotoLive) {
            val arguments = HashMap<String, String>()
            arguments["id"] = intent.getStringExtra("id") ?: ""
            arguments["result"] = "success"
            methodChannel?.invokeMethod(PIPChannelMethods.GOTO_LIVE.value, arguments)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns true at once when a library path is already recorded; otherwise it needs a non-empty
     * soDir argument, returning false without one and else the result of loading from that
     * directory.
     */
    fun ensureSoDirLoaded(call: MethodCall): Boolean {
        val loadedLibPath = SoLoadUtils.loadedLibPath
        if (loadedLibPath.isNullOrEmpty()) {
            val soDir = call.argument<String>("soDir")
            if (soDir.isNullOrEmpty()) {
                return false
            }
            return SoLoadUtils.loadNativeLibrary(applicationContext, soDir)
        } else {
            return true
        }
    }

    /**
     * Dispatches Dart calls by method name; missing string arguments become empty strings, and
     * each share branch sends content and url joined by one space, e.g. content Hi and url x.y
     * give "Hi x.y". Share branches report the helper's boolean through result.success, never an
     * error.
     */
    private fun handleMethodCall(
        context: MainActivity,
        call: MethodCall,
        result: MethodChannel.Result,
    ) {

        when {
            call.method =="startTestService" -> {
                Log.d(tag, "startTestService")
                result.success("Res from stopTestService!")
            }
            call.method =="stopTestService" -> {
                Log.d(tag, "stopTestService")
                result.success("Res from stopTestService!")
            }
            call.method == "getAppFlavor" -> {
                Log.d(tag, "getAppFlavor： vizz")
                result.success("vizz")
            }
            call.method == "isInstalled" -> {
                val packageName = call.argument<String>("packageName") ?: ""
                result.success(ApkUtils.isAppInstalled(context.activity, packageName))
            }
            call.method == "shareToWhatsApp" -> {
                val content = call.argument<String>("content") ?: ""
                val url = call.argument<String>("url") ?: ""
                val isSuccess = ApkUtils.shareTextToApp(context.activity,"com.whatsapp","$content $url")
                if (isSuccess) {
                    result.success(true)
                } else {
                    result.success(false)
                }
            }
            call.method == "saveImageAndShareToIns" -> {
                val content = call.argument<String>("content") ?: ""
                val url = call.argument<String>("url") ?: ""
                val path = call.argument<String>("path") ?: ""
                val file = File(path)
                val isSuccess = ApkUtils.shareImageToApp(context.activity, "com.instagram.android", file, "$content $url")
                if (isSuccess) {
                    result.success(true)
                } else {
                    result.success(false)
                }
            }
            call.method == "shareToTelegram" -> {
                val content = call.argument<String>("content") ?: ""
                val url = call.argument<String>("url") ?: ""
                val isSuccess = ApkUtils.shareTextToApp(context.activity, "org.telegram.messenger", "$content $url")
                if (isSuccess) {
                    result.success(true)
                } else {
                    result.success(false)
                }
            }
            // An empty iconUrl selects a text-only system share; otherwise the icon URL is passed
            // along with the same text.
            call.method == "shareToSys" -> {
                var success: Boolean
                val content = call.argument<String>("content") ?: ""
                val url = call.argument<String>("url") ?: ""
                val iconUrl = call.argument<String>("iconUrl") ?: ""
                if (iconUrl.isEmpty()) {
                    success = ApkUtils.shareTextToSystem(context.activity, "$content $url")
                } else {
                    success = ApkUtils.shareToSystemWithIcon(context.activity, "", "$content $url", iconUrl, 0)
                }
                if (success) {
                    result.success(true)
                } else {
                    result.success(false)
                }
            }
            call.method == PIPChannelMethods.START_PIP.value || call.method == PIPChannelMethods.STOP_PIP.value ||
            call.method == PIPChannelMethods.IS_PIP_SUPPORTED.value || call.method == PIPChannelMethods.UPDAT_PIP_FRAME.value ||
            call.method == PIPChannelMethods.PREHEAT_IOS_PIP.value || call.method == PIPChannelMethods.TERMINATE_PIP.value ||
            call.method == PIPChannelMethods.TAP_PIP_BUTTON.value || call.method == PIPChannelMethods.UPDATE_PIP.value ||
            call.method == PIPChannelMethods.PIP_REMIND.value || call.method == PIPChannelMethods.HIDE_PIP.value ||
            call.method == PIPChannelMethods.UPDATE_PIP_TARGET_SIZE.value || call.method == PIPChannelMethods.AVOID_PIP_POSITION_CONFLICT.value -> {
                // The PIP handler is created on the first PIP call with the channel and this
                // activity, then reused, so all later PIP calls go to that one instance.
                if (pipHandler == null) {
                    pipHandler = PIPHandler(methodChannel, context)
                }
                pipHandler?.onMethodCall(call, result)
            }
            call.method == "checkAndAddNativeSoDir" -> {
                result.success(ensureSoDirLoaded(call))
            }
            call.method == "isIncludeSo" -> {
                result.success(true)
            }
            else -> {
                // Any other method name is answered with notImplemented, so the Dart side gets a
                // missing-plugin error instead of waiting for a reply.
                result.notImplemented()
            }
        }
    }
}
