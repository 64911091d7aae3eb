package com.talravik.app.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The device's own address for SIP, read from its network interfaces.
 */
public class Network {

    public Network(Context context) {
    }

    /**
     * First address of the asked family on an interface that is up, leaving out loopback and
     * link-local addresses; the loopback address when there is none. Null when the interfaces
     * cannot be read.
     */
    public String getLocalIP(boolean ipv6) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface networkInterface : interfaces == null
                    ? Collections.<NetworkInterface>emptyList() : Collections.list(interfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    if (ipv6 ? address instanceof Inet6Address : address instanceof Inet4Address) {
                        String host = address.getHostAddress();
                        // An IPv6 address may carry its interface as "%scope".
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return ipv6 ? "::1" : "127.0.0.1";
    }
}
