/*
 * Supplies the device's own IP address for ad requests, found by walking every network interface
 * and each of its addresses.
 */
package com.taltator.addapptr.http;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device values sent with ad requests.
 */
public class AdRequestParams {

    private AdRequestParams() {
    }

    /**
     * This device's first non-loopback address, IPv4 preferred, or null if it has none.
     */
    public static String getIP() {
        String found = null;
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (address instanceof Inet4Address) {
                        // The first IPv4 address ends the search at once, even when an IPv6
                        // address was found earlier.
                        return address.getHostAddress();
                    }
                    if (found == null) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        // Only the first IPv6 address is kept, with any zone suffix cut off:
                        // "fe80::1%wlan0" becomes "fe80::1".
                        found = zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (SocketException | NullPointerException ignored) {
            // No interfaces to read.
        }
        // This line is also reached after a caught exception, so an IPv6 address found before the
        // exception is still returned.
        return found;
    }
}
