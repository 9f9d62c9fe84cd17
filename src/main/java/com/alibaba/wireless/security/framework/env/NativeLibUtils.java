/*
 * Helpers for locating and unpacking native libraries, and for reading, once per process, how the
 * package manager flags the running app. findLibraryPath calls a class loader's findLibrary by
 * reflection. extractEntry copies a zip entry to disk through a per-process temp file and judges
 * success by comparing file length with the entry's size. isSystemApp, isPersistentApp and
 * isStoreMode each look up the app's own PackageInfo on their first call and cache the answer in a
 * pair of static fields, so the Context passed to later calls is not consulted.
 */
package com.alibaba.wireless.security.framework.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibUtils {

    /**
     * Each ...Pending flag stays true until the matching check has run; the flag paired with it
     * then holds the cached result.
     */
    private static boolean systemFlagPending = true;
    private static boolean systemFlag = false;
    private static boolean persistentFlagPending = true;
    private static boolean persistentFlag = false;
    private static boolean nativeLibsFlagPending = true;
    private static boolean nativeLibsFlag = false;

    /**
     * Returns null for a null loader or a null or empty name. Otherwise it tries the public lookup
     * first and falls back to a method declared on the loader's own class.
     */
    public static String findLibraryPath(ClassLoader loader, String libName) {
        if (null == loader || null == libName || "".equals(libName)) {
            return null;
        }
        String result = findLibraryByReflection(loader, libName, true);
        if (result == null) {
            result = findLibraryByReflection(loader, libName, false);
        }
        return result;
    }

    private static String findLibraryByReflection(
            ClassLoader loader,
            String libName,
            boolean isPublic) {
        String result = null;
        try {
            if (loader != null) {
                Method method = null;
                if (isPublic) {
                    // getMethod sees only public methods, inherited ones included.
                    method = loader.getClass().getMethod("findLibrary", String.class);
                } else {
                    // getDeclaredMethod sees any visibility, but only methods declared on the
                    // loader's runtime class itself, not on its superclasses.
                    method = loader.getClass().getDeclaredMethod("findLibrary", String.class);
                }
                if (method != null) {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    // Any reflection or invocation failure falls to the empty catch and yields
                    // null; a result that is not a String also yields null.
                    Object obj = method.invoke(loader, libName);
                    if (obj != null && obj instanceof String) {
                        result = (String) obj;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True only for an app flagged as system and not updated. The answer is computed on the first
     * call and reused, and any lookup failure caches false.
     */
    public static boolean isSystemApp(Context context) {
        if (systemFlagPending) {
            PackageManager pm = context.getPackageManager();
            boolean flag = false;
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    // 是系统应用，且未被更新过
                    if (((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                            && ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                        flag = true;
                    }
                }
            } catch (Throwable notused) {
            }
            systemFlag = flag;
            systemFlagPending = false;
        }
        return systemFlag;
    }

    /**
     * Returns true when destFile ends up with the entry's size, even if the copy itself threw; a
     * null argument gives false. ZipEntry.getSize() returns -1 when the size is unknown, and then
     * no length can match, so the result is false.
     */
    public static boolean extractEntry(ZipFile zip, ZipEntry ze, File destFile) {
        if (zip == null || ze == null || destFile == null) {
            return false;
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean result = false;
        File tmpDestFile = null;
        try {
            // The temp name ends in the process id, so two processes extracting the same file
            // write to separate temp files. A leftover from this pid is removed first.
            tmpDestFile = new File(destFile.getAbsolutePath() + ".tmp."
                    + android.os.Process.myPid());
            if (tmpDestFile.exists()) {
                tmpDestFile.delete();
            }
            bis = new BufferedInputStream(zip.getInputStream(ze));
            bos = new BufferedOutputStream(new FileOutputStream(tmpDestFile));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            // The streams are closed before the length checks so buffered bytes are flushed into
            // tmpDestFile. The finally block closes them again, which is a no-op on a closed
            // stream.
            bis.close();
            bos.close();
            // 如果目标文件已存在且大小符合，认为拷贝成功
            if (destFile.exists() && destFile.length() == ze.getSize()) {
                result = true;
            } else {
                // 如果临时文件大小符合，重命名为目标文件
                if (tmpDestFile.exists() && tmpDestFile.length() == ze.getSize()) {
                    // The old destination is deleted first so the rename can replace it; a failed
                    // rename leaves result false.
                    destFile.delete();
                    boolean ret = tmpDestFile.renameTo(destFile);
                    if (ret) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception notused) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception notused) {
                }
            }
            // Deleting the temp file here covers every path; after a successful rename it no
            // longer exists.
            if (tmpDestFile != null) {
                tmpDestFile.delete();
            }
            // A destination with the expected size counts as success even when an exception
            // interrupted this call, for example when another process has already finished the
            // same extraction.
            if (!result && destFile.exists()
                    && destFile.length() == ze.getSize()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the platform defines FLAG_EXTRACT_NATIVE_LIBS and that flag is clear for this app.
     * The field is read by reflection, so on a platform without it the lookup throws, the
     * exception is caught, and false is cached. The result is logged and cached like the other
     * checks.
     */
    public static boolean isStoreMode(Context context) {
        if (nativeLibsFlagPending) {
            PackageManager pm = context.getPackageManager();
            boolean flag = false;
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    Field fnew = ApplicationInfo.class.getField("FLAG_EXTRACT_NATIVE_LIBS");
                    if (fnew != null && (pi.applicationInfo.flags & fnew.getInt(null)) == 0) {
                        flag = true;
                    }
                }
            } catch (Throwable notused) {
            }
            SecurityLog.log("storemode is " + flag);
            nativeLibsFlag = flag;
            nativeLibsFlagPending = false;
        }
        return nativeLibsFlag;
    }

    /**
     * 判断当前应用是否为更新过的系统应用
     */
    public static boolean isPersistentApp(Context context) {
        // Caches whether FLAG_UPDATED_SYSTEM_APP is set, whatever FLAG_SYSTEM says; a lookup
        // failure caches false.
        if (persistentFlagPending) {
            PackageManager pm = context.getPackageManager();
            boolean flag = false;
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        flag = true;
                    }
                }
            } catch (Throwable notused) {
            }
            persistentFlag = flag;
            persistentFlagPending = false;
        }
        return persistentFlag;
    }
}
