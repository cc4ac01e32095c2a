/*
 * Keeps one shared instance holding the grant flag and text that init takes from the server. It
 * also offers static helpers: copying a detect config into a BaseFaceLivenessConfig, filling
 * SafeSettings from the device's 64-bit ABI support, and packing the face file and session files
 * into one zip. getInstance does not keep or use the Context passed to it.
 */
package com.evvemex.liveness;

import android.content.Context;
import android.os.Build;

import com.evvemex.lv5.sdk.manager.SybeRoDetectConfig;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessFile;
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the SDK's configs and holds the remote config that init loaded from the liveness server.
 */
public class ConfigFactory {
    /**
     * Created lazily in getInstance; because that method is synchronized, two threads cannot
     * create two instances.
     */
    private static ConfigFactory instance;

    /** The server asks for the grant page before detection. */
    public boolean grantFlag;
    /** The text the grant page shows. */
    public String grantData;
    public boolean flipEnabled;

    public static synchronized ConfigFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigFactory();
        }
        return instance;
    }

    public boolean isFlipEnabled() {
        return flipEnabled;
    }

    /**
     * Copies only host, token, language, region, model path and mode; every other field keeps the
     * default of BaseFaceLivenessConfig.
     */
    public static BaseFaceLivenessConfig createConfig(SybeRoDetectConfig detectConfig) {
        BaseFaceLivenessConfig config = new BaseFaceLivenessConfig();
        config.host = detectConfig.getHost();
        config.bizToken = detectConfig.getBizToken();
        config.language = detectConfig.getLanguage();
        config.region = detectConfig.getRegion();
        config.modelPath = detectConfig.getModelPath();
        config.mode = detectConfig.getMode();
        return config;
    }

    public static SafeSettings createSafeSettings(Context context) {
        SafeSettings settings = new SafeSettings();
        // supported is true when the device lists at least one 64-bit ABI.
        settings.supported = Build.SUPPORTED_64_BIT_ABIS.length > 0;
        return settings;
    }

    /**
     * Zips the face file and the session files into dirPath/name; each entry is named by its type.
     */
    public static File packFiles(String type, List<FaceLivenessFile> files, String dirPath, String name, String faceFilePath) throws IOException {
        // Any existing file at that path is overwritten.
        File out = new File(dirPath, name);
        // Creates the directory first so the FileOutputStream can open the file.
        out.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            // The zip comment carries the type string.
            zip.setComment(type);
            addEntry(zip, "face", faceFilePath);
            for (int i = 0; i < files.size(); i++) {
                // Entries are numbered so names stay unique when types repeat, e.g. two files of
                // type video become 0_video and 1_video, after the face entry.
                addEntry(zip, i + "_" + files.get(i).type, files.get(i).path);
            }
        }
        return out;
    }

    /**
     * Copies the file at path into a new entry in 8 KB chunks; a missing file throws
     * FileNotFoundException and stops the whole zip, which the caller's try-with-resources still
     * closes.
     */
    private static void addEntry(ZipOutputStream zip, String entry, String path) throws IOException {
        zip.putNextEntry(new ZipEntry(entry));
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                zip.write(buffer, 0, n);
            }
        }
        zip.closeEntry();
    }
}
