package cn.vellalix.ancient.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Base64 of UTF-8 text for the web bridge and the uploads, and random names for stored files.
 */
public class Base64Utils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * One line, no line breaks.
     */
    public static String encodeToString(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeToString(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * length random letters and digits.
     */
    public static String genRandomNum(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Drops every blank, tab and line break.
     */
    public static String removeSpace(String str) {
        return str.replaceAll("\\s", "");
    }
}
