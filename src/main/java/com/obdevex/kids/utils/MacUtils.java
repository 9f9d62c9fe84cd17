/*
 * Reads the hardware address of the wlan0 interface through NetworkInterface, returning "" when it
 * is absent or any exception occurs.
 */
package com.obdevex.kids.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacUtils {
    /** MAC address of the Wi-Fi interface ("aa:bb:..."), or "" when unknown. */
    public static String getMobileMAC(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The name match ignores case, and every other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) continue;
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                // Each byte becomes two lower-case hex digits, with colons between, so bytes 0x0A
                // and 0xFF give "0a:ff".
                for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
