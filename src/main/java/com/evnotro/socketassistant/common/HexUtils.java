/*
 * Hex text to bytes for the frames MainActivity builds.
 */
package com.evnotro.socketassistant.common;

public class HexUtils {

    /**
     * Reads two hex digits per byte, e.g. "0103" gives {0x01, 0x03}; the text has no spaces.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
