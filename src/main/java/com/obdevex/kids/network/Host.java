package com.obdevex.kids.network;

/** The host setting: JVM property kids.host replaces the host of every vendor address (the replacement speaks plain http); ports and paths stay. */
public final class Host {

    public static String of(String address) {
        String host = System.getProperty("kids.host");
        if (host == null) return address;
        int start = address.indexOf("://");
        if (start < 0) return host;
        start += 3;
        int end = start;
        while (end < address.length() && ":/?".indexOf(address.charAt(end)) < 0) end++;
        return (address.startsWith("https:") ? "http://" : address.substring(0, start)) + host + address.substring(end);
    }
}
