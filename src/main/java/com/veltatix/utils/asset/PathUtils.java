package com.veltatix.utils.asset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PathUtils {
    /**
     * Where the packages of one asset type are unpacked, one folder each.
     */
    public static String getAssetDir(int type) {
        return NvAssetManager.getInstance().getDir("asset", type);
    }

    /**
     * Unpacks every entry of the zip into dir; false when the zip cannot be read or an entry
     * would land outside dir.
     */
    public static boolean unzipFile(String zipPath, String dir) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            String root = new File(dir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
