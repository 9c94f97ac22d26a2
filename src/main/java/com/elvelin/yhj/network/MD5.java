/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as 32 lowercase hex characters,
 * two per digest byte; a null argument fails at getBytes.
 */
package com.elvelin.yhj.network;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，登录时密码以它发送
 */
public class MD5 {

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制，如 "123456" 得 "e10adc3949ba59abbe56e057f20f883e"
     */
    public static String getMD5Str(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns the signed byte into 0..255; without it a byte such as
                // -1 would print as ffffffff.
                String hex = Integer.toHexString(b & 0xFF);
                // Bytes below 16 give a single digit, e.g. 0x0a gives a, so a 0 is prepended to
                // keep every byte two characters wide.
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
