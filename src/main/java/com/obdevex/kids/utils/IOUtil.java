package com.obdevex.kids.utils;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.socket.SecureStringSocketEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

public class IOUtil {
    /** The whole file, or null when it cannot be read. */
    public static byte[] file2Bytes(String path) {
        File f = new File(path);
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] b = new byte[(int) f.length()];
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) break;
                n += r;
            }
            return b;
        } catch (IOException e) {
            return null;
        }
    }

    /** Big-endian 4 bytes. */
    public static byte[] wrapInt(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /** A new file path in the app's files dir ending with the given suffix. */
    public static String randomFilePath(String suffix) {
        File dir = new File(MyApplication.getInstance().getFilesDir(), "res");
        dir.mkdirs();
        return new File(dir, UUID.randomUUID().toString().replace("-", "") + "_" + suffix).getAbsolutePath();
    }

    /** Writes a message; a failure is only logged (the reader sees the closed connection). */
    public static void write(SecureStringSocketEngine engine, String message) {
        try {
            engine.write(message);
        } catch (IOException e) {
            Logger.i("write failed: " + e);
        }
    }

    /** The next message, or null once the connection is closed or broken. */
    public static String read(SecureStringSocketEngine engine) {
        try {
            return engine.read();
        } catch (IOException e) {
            return null;
        }
    }
}
