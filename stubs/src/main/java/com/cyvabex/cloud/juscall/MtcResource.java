// Stand-in for the call SDK's resource package setting.
package com.cyvabex.cloud.juscall;

public class MtcResource {
    static String packageName;

    public static void setPackageName(String name) { packageName = name; }
}
