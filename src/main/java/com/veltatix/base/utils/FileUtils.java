/*
 * Streams the file through MD5 in 64 KB chunks and returns the 16-byte digest as 32 hex
 * characters.
 */
package com.veltatix.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {
    /**
     * The file's MD5 in upper-case hex, "" when it cannot be read.
     */
    public static String getFileMD5ToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // %02X on a Byte prints it unsigned and zero-padded: -1 becomes FF and 10 becomes
                // 0A.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
