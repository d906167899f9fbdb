/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, treating null
 * as the empty string.
 */
package com.tellarel.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，小写十六进制
 */
public class MD5Util {

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte yields two hex digits, and the masks drop sign extension: byte 0xAB
                // (-85) gives (b >> 4) & 0xf = 10 and b & 0xf = 11, written "ab", while 0x05 keeps
                // its leading "0".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Thrown unchecked because every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
