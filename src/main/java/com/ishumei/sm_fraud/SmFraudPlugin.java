/*
 * Bridges a Flutter method channel named "sm_fraud" to the SmAntiFraud device SDK.
 * onAttachedToEngine must run first, because it stores the application context and creates the
 * channel and the main-looper handler that the other methods use. onMethodCall dispatches
 * "create", "getDeviceId", "getSDKVersion" and "getPlatformVersion". "create" turns the Dart-side
 * config map into an SmOption through initSmSDK. The SDK's server-id callbacks are sent back to
 * Dart as onSuccess or onError calls on the same channel.
 */
package com.ishumei.sm_fraud;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ishumei.smantifraud.SmAntiFraud;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SmFraudPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private static final String TAG = "SmFltLog";
  private MethodChannel channel;
  private Context mCtx;
  private Handler mainHandler;

  private static final String OPTION_ORG = "organization";
  private static final String OPTION_APPID = "appId";
  private static final String OPTION_PUBLICKEY = "publicKeyAndroid";
  private static final String OPTION_AREA = "area";
  private static final String OPTION_CHANNEL = "channel";
  private static final String OPTION_ENCRYPTVER = "encryptVer";
  private static final String OPTION_URL = "url";
  private static final String OPTION_CONFURL = "confUrl";
  private static final String OPTION_AINFOKEY = "ainfoKey";
  private static final String OPTION_AINFO_KEY = "aInfoKeyAndroid";
  private static final String OPTION_CLOUDCONF = "cloudConf";
  private static final String OPTION_TRANSPORT = "transport";
  private static final String OPTION_USE_HTTPS = "useHttps";
  private static final String OPTION_NOTCOLLECT = "notCollect";

  private static final String Method_ID_SmAntiFraud_create = "create";
  private static final String Method_ID_SmAntiFraud_getDeviceId = "getDeviceId";
  private static final String Method_ID_SmAntiFraud_getSDKVersion = "getSDKVersion";


  // 解析 dart 侧初始化配置
  private boolean initSmSDK(final Map config) {
    SmAntiFraud.SmOption opt = new SmAntiFraud.SmOption();

    // Both results are posted through mainHandler, so channel.invokeMethod runs on the main looper
    // whatever thread the SDK calls back on. Dart gets a map with "serverId" or "errorCode".
    opt.setServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
      public void onSuccess(String smid) {
        final HashMap retToDart = new HashMap();

        retToDart.put("serverId", smid);

        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            channel.invokeMethod("onSuccess", retToDart);
          }
        });

      }

      public void onError(final int errorCode) {
        final HashMap retToDart = new HashMap();

        retToDart.put("errorCode", errorCode);

        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            channel.invokeMethod("onError", retToDart);
          }
        });
      }
    });

    // String options are applied only when the value is a non-empty String. A missing key, an
    // empty string or a value of another type leaves the SmOption default in place.
    if (isNotEmptyStr(config, OPTION_ORG)) {
      opt.setOrganization((String) config.get(OPTION_ORG));
    }
    if (isNotEmptyStr(config, OPTION_APPID)) {
      opt.setAppId((String) config.get(OPTION_APPID));
    }
    if (isNotEmptyStr(config, OPTION_PUBLICKEY)) {
      opt.setPublicKey((String) config.get(OPTION_PUBLICKEY));
    }
    if (isNotEmptyStr(config, OPTION_AREA)) {
      opt.setArea((String) config.get(OPTION_AREA));
    }
    if (isNotEmptyStr(config, OPTION_CHANNEL)) {
      opt.setChannel((String) config.get(OPTION_CHANNEL));
    }
    if (isNotEmptyStr(config, OPTION_URL)) {
      opt.setUrl((String) config.get(OPTION_URL));
    }
    if (isNotEmptyStr(config, OPTION_CONFURL)) {
      opt.setConfUrl((String) config.get(OPTION_CONFURL));
    }
    // 可选
    if (config.containsKey(OPTION_CLOUDCONF)) {
      // Boolean options are cast directly. A present key holding a non-boolean throws
      // ClassCastException, and a null value throws NullPointerException on unboxing; onMethodCall
      // returns either one to Dart as an error.
      opt.setCloudConf((boolean) config.get(OPTION_CLOUDCONF));
    }
    if (config.containsKey(OPTION_TRANSPORT)) {
      opt.setTransport((boolean) config.get(OPTION_TRANSPORT));
    }
    if (config.containsKey(OPTION_USE_HTTPS)) {
      opt.setUsingHttps((boolean) config.get(OPTION_USE_HTTPS));
    }

    // 不收集参数
    if (config.containsKey(OPTION_NOTCOLLECT)) {
      // A null or empty list is skipped. Otherwise the elements are copied into a HashSet, which
      // also drops duplicates.
      final List notCollect = (List) config.get(OPTION_NOTCOLLECT);
      if (notCollect != null && !notCollect.isEmpty()) {
        opt.setNotCollect(new HashSet<String>(notCollect));
      }
    }

    // 初始化 不同版本 create 函数返回值不一致 如下兼容
    if(SmAntiFraud.getSDKVersion().startsWith("2")){
      SmAntiFraud.create(mCtx, opt);
      return true;
    }else{
      // For other versions, the boolean that create returns is what the Dart caller receives.
      return SmAntiFraud.create(mCtx, opt);
    }
  }

  /**
   * Returns true only for a non-empty String value. A missing key, a null value and a non-String
   * value all give false.
   */
  private boolean isNotEmptyStr(Map config, String key) {
    Object val = config.get(key);
    if (val == null) {
      return false;
    } else if (val instanceof String) {
      return !((String) val).isEmpty();
    } else {
      return false;
    }
  }


  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    mCtx = flutterPluginBinding.getApplicationContext();
    // The channel name "sm_fraud" ties this handler to the Dart side, and initSmSDK's callbacks
    // reuse this same channel.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "sm_fraud");
    channel.setMethodCallHandler(this);
    mainHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Clears the handler so that incoming channel calls no longer reach this plugin.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(
      @NonNull final MethodCall call,
      @NonNull final MethodChannel.Result result
  ) {
    switch (call.method) {
      case Method_ID_SmAntiFraud_create:
        try {
          final Map config = (Map) call.arguments;
          // The boolean from initSmSDK becomes the Dart result. Null arguments fail at the first
          // config.get. Any exception while parsing is returned as an error whose code is "create"
          // and whose message is the exception's.
          result.success(initSmSDK(config));
        } catch (Exception e) {
          // a mistyped option or non-map arguments
          result.error(call.method, e.getMessage(), null);
        }
        break;
      case Method_ID_SmAntiFraud_getDeviceId:
        String devId = SmAntiFraud.getDeviceId();
        if (TextUtils.isEmpty(devId)) {
          // an empty id is passed on unchanged
        }
        result.success(devId);
        break;
      case Method_ID_SmAntiFraud_getSDKVersion:
        result.success(SmAntiFraud.getSDKVersion());
        break;

      case "getPlatformVersion":
        result.success("Android " + android.os.Build.VERSION.RELEASE);
        break;

      default:
        // Any other method name tells Dart that the call is not implemented.
        result.notImplemented();
        break;
    }
  }
}
