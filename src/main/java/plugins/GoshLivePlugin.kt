/*
 * Answers two calls on the "gosh_live_plugin" Flutter method channel, which is bound in
 * onAttachedToEngine and unbound on detach. "getBeautyConfig" runs renderChecker.check() and
 * returns a JSON string with the CPU ABIs and beauty_so_included. "getGpuRender" returns
 * renderChecker.render as it stands, so it reflects a check only if "getBeautyConfig" was called
 * earlier on this plugin instance.
 */
package plugins

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.light.gles.RenderChecker
import utils.SystemUtils

class GoshLivePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    lateinit var channel: MethodChannel

    val renderChecker = RenderChecker()

    fun getBeautyConfig(): String {
        val result = JSONObject()
        // 添加 CPU 支持信息
        val cpuAbis = JSONArray()
        SystemUtils.getCpuAbis().forEach { it.let { abi -> cpuAbis.put(abi) } }
        result.put("cpu_abis", cpuAbis)

        // This flag is always written as true; it is not detected at runtime.
        result.put("beauty_so_included", true)

        return result.toString()
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "gosh_live_plugin")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getBeautyConfig" -> {
                renderChecker.check()
                result.success(getBeautyConfig())
            }

            "getGpuRender" -> {
                result.success(renderChecker.render)
            }

            else -> {
                result.notImplemented()
            }
        }
    }
}
