package com.obdevex.kids.utils;

import android.net.Uri;

import com.obdevex.kids.components.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A small file cache: one folder per cache name under the app's cache dir, one file per key. */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(String name) {
        return new ACache(new File(MyApplication.getInstance().getCacheDir(), name));
    }

    private File file(String key) {
        return new File(dir, Uri.encode(key));
    }

    public void put(String key, byte[] value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value);
        } catch (IOException e) {
            Logger.i("ACache put failed: " + e);
        }
    }

    public void put(String key, String value) {
        put(key, value.getBytes());
    }

    /** The stored bytes, or null when the key is absent. */
    public byte[] getByteArray(String key) {
        File f = file(key);
        return f.exists() ? IOUtil.file2Bytes(f.getAbsolutePath()) : null;
    }

    public String getString(String key) {
        byte[] b = getByteArray(key);
        return b == null ? null : new String(b);
    }
}
