// Stand-in for the call SDK's media settings (bitrate mode, resolution), kept as values.
package com.cyvabex.cloud.lemon;

public class MtcMdm {
    private static int bitrateMode, width, height;

    public static int Mtc_MdmAnSetBitrateMode(int mode) { bitrateMode = mode; return 0; }

    public static int Mtc_MdmAnGetBitrateMode() { return bitrateMode; }

    public static int Mtc_MdmAnSetResolution(int w, int h) { width = w; height = h; return 0; }
}
