/*
 * Static helpers: a hex MD5 of a string, which generateUniqueId uses as a download id, and a
 * file-existence check.
 */
package com.fenvifen.rdownload;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class DownloadUtil {

    public static String md5(String key) {
        return computeMd5(key);
    }

    /**
     * The id DefaultDownloadManager gives a request that has none: the MD5 of its URL.
     */
    public static String generateUniqueId(String url) {
        return md5(url);
    }

    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }


    /**
     * Feeds the string's bytes, in the platform default charset, through MessageDigest in
     * 1024-byte chunks. It returns null for null input or when the digest fails. The BigInteger
     * hex form drops leading zeros, so a digest whose first byte is zero yields fewer than 32
     * characters.
     */
    private static String computeMd5(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest md5Digest;
        byte[] buffer = new byte[1024];
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            ByteArrayInputStream bais;
            bais = new ByteArrayInputStream(text.getBytes());
            int n;

            while ((n = bais.read(buffer, 0, buffer.length)) != -1) {
                md5Digest.update(buffer, 0, n);
            }
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new BigInteger(1, md5Digest.digest()).toString(16);
    }

}
