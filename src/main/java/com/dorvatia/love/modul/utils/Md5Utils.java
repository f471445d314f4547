/*
 * Hashes text as its UTF-8 bytes and streams files in 8 KB chunks, so a large file is never read
 * into memory at once. Null input, or a file that is not a regular readable file, gives null.
 * Every path gets a new digest from newDigest and formats the result with toHex.
 */
package com.dorvatia.love.modul.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    public static String md5(String text) {
        return text == null ? null : md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) {
        if (data == null) {
            return null;
        }
        // A fresh MessageDigest per call means concurrent calls share no digest state.
        MessageDigest digest = newDigest();
        return toHex(digest.digest(data));
    }

    /** The file's digest, or null when it can't be read. */
    public static String getFileMd5(File file) {
        // A missing path or a directory gives null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high nibble, then the low one; for byte 0xAB (-85), (b >> 4) & 0xf is 0xa
            // and b & 0xf is 0xb, giving "ab". The mask undoes sign extension, and forDigit yields
            // lower-case letters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
