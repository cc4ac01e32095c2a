// Stand-in for Shumei's SmAntiFraud device-risk SDK (closed, not served). No risk service is reached: create
// checks the options it is given, derives the device id from this device and calls back once from its own thread.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

public final class SmAntiFraud {
    private static final int ERROR_NO_ORGANIZATION = -1;

    private static volatile String deviceId = "";

    private SmAntiFraud() {
    }

    /** Receives the id the service confirms for this device, or why it refused. */
    public interface IServerSmidCallback {
        void onSuccess(String serverId);

        void onError(int errorCode);
    }

    /** What create is given. */
    public static final class SmOption {
        private IServerSmidCallback callback;
        private String organization;
        private String appId;
        private String publicKey;
        private String area;
        private String channel;
        private String url;
        private String confUrl;
        private boolean cloudConf;
        private boolean transport;
        private boolean usingHttps;
        private Set<String> notCollect;

        public void setServerIdCallback(IServerSmidCallback callback) {
            this.callback = callback;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setConfUrl(String confUrl) {
            this.confUrl = confUrl;
        }

        public void setCloudConf(boolean cloudConf) {
            this.cloudConf = cloudConf;
        }

        public void setTransport(boolean transport) {
            this.transport = transport;
        }

        public void setUsingHttps(boolean usingHttps) {
            this.usingHttps = usingHttps;
        }

        public void setNotCollect(Set<String> notCollect) {
            this.notCollect = notCollect;
        }
    }

    /** A 3.x version: create answers whether the options were taken. */
    public static String getSDKVersion() {
        return "3.0.0";
    }

    /** This device's id, "" before a successful create. */
    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Refuses options without an organization. Otherwise derives the id from this device's Android id, brand,
     * model and build fingerprint. Either way the callback hears once, from another thread.
     */
    public static boolean create(Context context, SmOption option) {
        final IServerSmidCallback callback = option.callback;
        final boolean accepted = option.organization != null && !option.organization.isEmpty();
        if (accepted) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = sha256(androidId + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT);
        }
        final String id = deviceId;
        if (callback != null) {
            new Thread(() -> {
                if (accepted) {
                    callback.onSuccess(id);
                } else {
                    callback.onError(ERROR_NO_ORGANIZATION);
                }
            }, "SmAntiFraud").start();
        }
        return accepted;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
