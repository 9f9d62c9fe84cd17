package com.obdevex.kids.utils;

import java.io.File;

public class FileUtil {
    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a folder and all it holds; true when it is gone. */
    public static boolean deleteFolder(String path) {
        File dir = new File(path);
        delete(dir);
        return !dir.exists();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
