/*
 * Exposes device checks to Flutter over the "app.plugins.gosh.flutter.device/device" method
 * channel, choosing a branch by method name in onMethodCall. onAttachedToEngine must run first,
 * because it sets both the channel and mContext, which most branches use. The "adsId" and
 * "startDualsServerCheck" branches answer from callbacks posted to the main looper. Most other
 * branches answer synchronously inside try/catch, turning any Exception into result.error.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import utils.DeviceUtils
import utils.DualsCheckUtils
import utils.DualsSocketServer
import utils.ServerCallback
import utils.SimulatorUtils

class DevicePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    lateinit var channel: MethodChannel
    lateinit var mContext: Context

    /**
     * Checks for the BlueStacks shared folder.
     */
    fun isBlueStacks(): Boolean {
        // Reuses checkFilesExist with a single path, so the result is true exactly when that path
        // exists.
        return checkFilesExist(
            arrayOf("/mnt/windows/BstSharedFolder")
        )
    }

    /**
     * Returns true at the first existing path and false for an empty array; a null element reaches
     * java.io.File's constructor, which throws NullPointerException.
     */
    fun checkFilesExist(files: Array<String?>): Boolean {
        for (file in files) {
            if (File(file).exists()) return true
        }
        return false
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Keeps the application context rather than an activity context, so the stored reference
        // is not tied to any one activity's lifetime.
        mContext = binding.applicationContext
        channel = MethodChannel(
            binding.binaryMessenger,
            "app.plugins.gosh.flutter.device/device"
        )
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; channel and mContext stay assigned until a later attach
        // replaces them.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(call.method) {
            "adsId" -> {
                // The reply may be null; posting to the main looper keeps result.success on the
                // platform thread whichever thread calls onResult.
                DeviceUtils.getAdsId(mContext, object : DeviceUtils.Companion.AdsIdCallback{
                    override fun onResult(adsId: String?) {
                        Handler(Looper.getMainLooper()).post {
                            result.success(adsId)
                        }
                    }
                })
            }

            "filesDir" -> {
                try {
                    println("DualsSocketServer  filesDir:")

                    result.success(mContext.filesDir.absolutePath)
                }catch (e:Exception){
                    println("DualsSocketServer  filesDir error:")
                    // When e.message is null, the code becomes the text "null" and both message
                    // and details are null; the other catch blocks behave the same.
                    result.error(
                        e.message.toString(),
                        e.message,
                        e.message
                    )
                }

            }
            "dualsCheck" -> {
                try {
                    val checkUtil = DualsCheckUtils()
                    // Replies with a two-entry map whose values come from one DualsCheckUtils
                    // instance; the print after it runs only if neither call threw.
                    result.success(
                        mapOf(
                            Pair("isExistDuals", checkUtil.isExistDuals(mContext)),
                            Pair("checkName", checkUtil.getCheckName())
                        )
                    )
                    println("DualsSocketServer  dualsCheck:")


                } catch (e: Exception) {
                    println("DualsSocketServer  dualsCheck error:" + e.message)

                    result.error(
                        e.message.toString(),
                        e.message,
                        e.message
                    )
                }
            }
            "isSimulator" -> {
                try {
                    // both checks always run
                    val isEmulator = DeviceUtils.isEmulator()
                    val isSimulatorDevice = SimulatorUtils.isSimulator()
                    // Either check reporting true is enough: false from isEmulator and true from
                    // isSimulator gives true.
                    val isSimulator = isEmulator || isSimulatorDevice
                    println("DualsSocketServer  isSimulator:")

                    result.success(isSimulator)
                }catch ( e:Exception){
                    result.error(
                        e.message.toString(),
                        e.message,
                        e.message
                    )
                    println("DualsSocketServer isSimulator error: "+ e.message )
                }
            }
            "deviceId" -> {

                try {

                    // An exception from getDeviceId is answered as a Flutter error instead of
                    // leaving the call unanswered.
                    result.success(
                        DeviceUtils.getDeviceId(
                            context = mContext
                        )
                    )
                }catch ( e:Exception){
                    println(" deviceId error:" + e.message)
                    result.error(
                        e.message.toString(),
                        e.message,
                        e.message
                    )
                }
            }

            "drmUUID" -> {
                // Unlike its neighbours, this branch has no try/catch, so an exception from
                // getDrmDeviceId leaves onMethodCall uncaught.
                result.success(DeviceUtils.getDrmDeviceId())
            }

            "startDualsServerCheck" -> {
                // result.success is called only from onFindSuspect; onError and a thrown exception
                // answer an error.
                try {
                    // A new DualsSocketServer is created on each call and held only in this local,
                    // so the plugin keeps no handle to it.
                    val socket = DualsSocketServer()
                    // The Dart call stays pending until one of these callbacks fires; both post
                    // their reply to the main looper so it reaches Flutter on the platform thread.
                    socket.startCheckServer(mContext, object : ServerCallback {
                        override fun onError(e: Exception) {
                            println("DualsSocketServer startCheckServer  onError: "+ e.message)
                            Handler(Looper.getMainLooper()).post {
                                result.error(e.message.toString(), e.message, e.message)
                            }
                        }

                        override fun onFindSuspect(message: String) {
                            println("DualsSocketServer  findSuspect: "+ message)
                            Handler(Looper.getMainLooper()).post {
                                result.success(message)
                            }
                        }

                    })
                } catch (e:Exception){
                    println("DualsSocketServer  error:")
                    // This catch covers only exceptions thrown while startCheckServer is being
                    // called; failures reported later arrive through onError.
                    result.error(e.message.toString(), e.message, e.message)
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
