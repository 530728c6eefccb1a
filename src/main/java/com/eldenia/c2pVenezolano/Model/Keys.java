/*
 * Holds three key and IV string pairs, for JSON, string and QR data, in static fields shared by
 * the whole process. Static setters replace a value in place, so any read after a setter runs sees
 * the new value instead of the initializer.
 */
package com.eldenia.c2pVenezolano.Model;

public class Keys {
    /**
     * Each key has a matching iv field, and every setter changes only its own field, so replacing
     * a key leaves its IV as it was.
     */
    private static String keyJson="YOUR_KEY_JSON_16";
    private static String ivJson="YOUR_IV_JSON_016";
    private static String keyString="YOUR_KEY_STR_016";
    private static String ivString="YOUR_IV_STR_0016";

    //llaves del qr
    private static String keyQR="YOUR_KEY_QR_0016";
    private static String ivQR="YOUR_IV_QR_00016";

    public static String getKeyJson() {
        return keyJson;
    }

    public static void setKeyJson(String keyJson) {
        Keys.keyJson = keyJson;
    }

    public static String getKeyString() {
        return keyString;
    }

    public static void setKeyString(String keyString) {
        Keys.keyString = keyString;
    }

    public static String getIvJson() {
        return ivJson;
    }

    public static void setIvJson(String ivJson) {
        Keys.ivJson = ivJson;
    }

    public static String getIvString() {
        return ivString;
    }

    public static void setIvString(String ivString) {
        Keys.ivString = ivString;
    }

    public static String getKeyQR() {
        return keyQR;
    }

    public static void setKeyQR(String keyQR) {
        Keys.keyQR = keyQR;
    }

    public static String getIvQR() {
        return ivQR;
    }

    public static void setIvQR(String ivQR) {
        Keys.ivQR = ivQR;
    }
}
