/*
 * Stores ads, alive info, retry monitor URLs and download records in a local SQLite database
 * opened through DatabaseHelper, using the tables t_ad, alive_info, retry_monitor and
 * download_info. Lists are saved as JSON array text by toJsonArray and turned back into lists by
 * parseStringList. Failures are caught and logged, and the caller gets false, null, an empty list
 * or nothing. The one exception is getAd, which rethrows as SQLException. The alive_info methods
 * and insertAd are serialized on aliveLock and every download_info method on downloadLock. The
 * retry_monitor methods, getAd and deleteOpenAdByPkg take no lock.
 */
package com.aliyun.da.render.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.aliyun.da.render.AdClient;
import com.aliyun.da.render.AdData;
import com.aliyun.da.render.manager.AdManager;
import com.aliyun.da.render.rest.AliveInfo;
import com.aliyun.da.render.rest.AppInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DBUtils {

    /**
     * The database is fetched on each call with getWritableDatabase or getReadableDatabase. No
     * method here closes it; they close only the cursors they read.
     */
    private DatabaseHelper dbHelper;
    /**
     * These lock objects are static, so every DBUtils instance in the process shares them. Java
     * monitors are reentrant, so a method already holding aliveLock can call deleteAliveInfoByPkg,
     * which takes the same lock again.
     */
    private static final byte[] aliveLock = new byte[0];
    private static final byte[] retryLock = new byte[0];
    private static final byte[] adLock = new byte[0];
    private static final byte[] downloadLock = new byte[0];

    private static int SECOND_MILLIS = 1000;
    private static int MINUTE_MILLIS = SECOND_MILLIS * 60;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the age after which getAliveInfo discards a stored alive_info
     * row.
     */
    private static int ALIVE_EXPIRE_MILLIS = 30 * MINUTE_MILLIS;

    public DBUtils(Context context) {
        dbHelper = new DatabaseHelper(context);
    }


    /**
     * Returns false for a null ad or when any exception is thrown during the insert. The exception
     * is logged, not rethrown.
     */
    public boolean insertAd(AdData ad) {
        if (ad == null) {
            return false;
        }

        SQLiteDatabase db = null;
        try {
            synchronized (aliveLock) {
                db = dbHelper.getWritableDatabase();
                LogUtil.d("DBUtils", "insertOpenAD insert data in db for:" + ad.getPkg());
                insertAdRow(db, ad);
            }
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * The 19 bound values follow the column list in the same order. The three monitor lists are
     * stored as JSON array text, which cursorToAd reads back through parseStringList.
     */
    private void insertAdRow(SQLiteDatabase db, AdData ad) {
        String insertTable = "insert into t_ad (id, content ,content_type, ad_type, action_type, action_data, " +
                "update_timestamp, display_time, start_time, end_time, pkg, interval_time, app_icon, " +
                "event_monitor, pv_monitor, click_monitor, policy, source, ad_orientation)" +
                "values (?,    ?,       ?,            ?,        ?,            ?,           ?,                ?," +
                "            ?,          ?,     ?,          ?,         ?,          ?,      ?,     ?,  ?, ?,      ?)";
        db.execSQL(insertTable,
                new Object[]{ad.getId(), ad.getContent(), ad.getContentType(), ad.getAdType(), ad.getActionType(), ad.getActionData(),
                        ad.getUpdateTimestamp(), ad.getDisplayTime(), ad.getStartTime(),
                        ad.getEndTime(), ad.getPkg(), ad.getIntervalTime(), ad.getAppIcon(),
                        toJsonArray(ad.getEventMonitor()), toJsonArray(ad.getPvMonitor()), toJsonArray(ad.getClickMonitor()),
                        ad.getPolicy(), ad.getSource(), ad.getAdOrientation()});
    }

    /**
     * A null or empty list becomes "[]", and a list of "a" and "b" becomes ["a","b"].
     */
    public String toJsonArray(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null && list.size() > 0) {
            for (String item : list) {
                jsonArray.put(item);
            }
        }
        return jsonArray.toString();
    }

    /**
     * A null or empty pkg is rejected before any database access. The delete and the insert run
     * under one hold of aliveLock, so another alive_info method in this process sees either the
     * old row or the new one, never both.
     */
    public void insertAliveInfo(String pkg, String aliveInfo) {
        if (TextUtils.isEmpty(pkg)) {
            LogUtil.w("DBUtils", "insertAliveInfo, pkg is null, return error");
            return;
        }
        SQLiteDatabase db = null;
        try {
            synchronized (aliveLock) {
                // insert一个pkg相同的alive info，前删除
                deleteAliveInfoByPkg(pkg);
                db = dbHelper.getWritableDatabase();
                String insertTable = "insert into alive_info (pkg, data, click_time)" +
                        "values (?,    ?,       ?)";
                // click_time is set to the current time, and getAliveInfo measures the 30-minute
                // expiry from it.
                db.execSQL(insertTable, new Object[] {pkg, aliveInfo, System.currentTimeMillis()});
                LogUtil.d("DBUtils", "insertAliveInfo, pkg:" + pkg + ", data:" + aliveInfo);
            }
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
        }
    }

    /**
     * Takes aliveLock itself, so it can be called on its own or from inside another aliveLock
     * block.
     */
    public void deleteAliveInfoByPkg(String pkg) {
        SQLiteDatabase db = null;
        try {
            synchronized (aliveLock) {
                db = dbHelper.getWritableDatabase();
                db.execSQL("delete from alive_info where pkg=?", new String[]{pkg});
                LogUtil.d("DBUtils", "deleteAliveInfoByPkg, pkg:" + pkg);
            }
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
        }
    }

    /**
     * Returns null when pkg has no row, when the row has expired, or when reading or parsing
     * fails. An expired row is also deleted as a side effect.
     */
    public AliveInfo getAliveInfo(String pkg) {

        Cursor cursor = null;
        AliveInfo aliveInfo = null;
        try {
            synchronized (aliveLock) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("select * from alive_info where pkg=?", new String[]{pkg});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // Reads from a select * row by position: column 3 is taken as the stored time
                    // and column 2, further down, as the JSON data.
                    long installTime = cursor.getLong(3);
                    // alive info older than 30 minutes is dropped
                    if (System.currentTimeMillis() - installTime > ALIVE_EXPIRE_MILLIS) {
                        LogUtil.w("DBUtils", "getAliveInfo, installed after 30 mins, delete alive info. pkg: " + pkg);
                        deleteAliveInfoByPkg(pkg);
                    } else {
                        String aliveInfoStr = cursor.getString(2);
                        LogUtil.d("DBUtils", "getAliveInfo, pkg:" + pkg + ", alive info:" + aliveInfoStr);
                        // A malformed JSON string throws here, is caught below, and leaves
                        // aliveInfo null.
                        JsonElement el = new JsonParser().parse(aliveInfoStr);
                        aliveInfo = new Gson().fromJson(el, AliveInfo.class);
                        LogUtil.d("DBUtils", "deleteAliveInfoByPkg, pkg:" + pkg);
                    }
                } else {
                    LogUtil.d("DBUtils", "deleteAliveInfoByPkg, pkg:" + pkg);
                }
            }
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogUtil.i("DBUtils", e.getMessage(), e);
            }
        }

        return aliveInfo;
    }

    /**
     * Fields are read by column position from a select * row of t_ad, so these indexes depend on
     * the table's column order. Positions 3, 4 and 17 are not read.
     */
    private AdData cursorToAd(Cursor cursor) {

        AdData ad = new AdData();
        ad.setId(cursor.getString(1));
        ad.setContent(cursor.getString(2));
        ad.setActionType(cursor.getString(5));
        ad.setActionData(cursor.getString(6));
        ad.setUpdateTimestamp(cursor.getLong(7));
        ad.setDisplayTime(cursor.getLong(8));
        ad.setStartTime(cursor.getLong(9));
        ad.setEndTime(cursor.getLong(10));
        ad.setPkg(cursor.getString(11));
        ad.setIntervalTime(cursor.getLong(12));
        ad.setAppIcon(cursor.getString(13));
        ad.setEventMonitor(parseStringList(cursor.getString(14)));
        ad.setPvMonitor(parseStringList(cursor.getString(15)));
        ad.setClickMonitor(parseStringList(cursor.getString(16)));
        ad.setSource(cursor.getString(18));
        ad.setAdOrientation(cursor.getString(19));

        return ad;
    }


    /**
     * Runs without a lock. When no row matches it returns a blank AdData rather than null. Any
     * failure while querying or mapping is logged and rethrown as SQLException.
     */
    public AdData getAd(String tClientPkg, String id)
            throws SQLException {
        Cursor cursor = null;
        AdData ad = new AdData();

        try {
            LogUtil.d("DBUtils", "getAdFromCursor, pkg:" + tClientPkg + ", adid =" + id);
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from t_ad where pkg=? and id=?",
                    new String[]{tClientPkg, id});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                ad = cursorToAd(cursor);
            }
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
            throw new SQLException("get ad from db error");
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return ad;
    }

    /**
     * Returns null for a null or empty string and for text that is not a JSON array. For example,
     * ["x","y"] gives a two-item list.
     */
    private List<String> parseStringList(String ListStr) {
        if (TextUtils.isEmpty(ListStr)) {
            return null;
        }
        List<String> list = null;
        try {
            JSONArray jsonArray = new JSONArray(ListStr);
            final int count = jsonArray.length();
            list = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void deleteOpenAdByPkg(String pkg) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Removes only rows for pkg whose ad_type is "open" and whose start_time is at or
            // before now, so open ads starting later are kept. The current time is bound as a
            // string.
            db.execSQL("delete from t_ad where pkg=? and ad_type=? and start_time<=?", new Object[] {pkg, "open",
                    String.valueOf(System.currentTimeMillis())});
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
        }
    }

    /**
     * Runs without any of the lock objects. update_time is the value deleteExpiredRetryMonitor
     * compares against.
     */
    public void insertRetryMonitor(String monitorUrl) {
        try {
            long currentTimeMsec = System.currentTimeMillis();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String insertTable = "insert into retry_monitor (monitorurl, update_time) values (?, ?)";
            db.execSQL(insertTable, new Object[]{monitorUrl, currentTimeMsec});
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
        }
    }

    /**
     * Deletes every row with this exact URL, so duplicates left by repeated inserts are removed
     * together.
     */
    public void deleteRetryMonitor(String monitorUrl) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String insertTable = "delete from retry_monitor where monitorurl = ?";
            db.execSQL(insertTable, new Object[]{monitorUrl});
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
        }
    }

    /**
     * Returns at most five URLs, in whatever order SQLite yields them, since the query has no
     * order by. On an error it returns the URLs read so far, possibly none.
     */
    public List<String> getRetryMonitorUrls() {
        List<String> retryMonitors = new ArrayList<String>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select _id,monitorurl from retry_monitor limit 5",
                    null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String url = cursor.getString(1);
                retryMonitors.add(url);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return retryMonitors;
    }

    /**
     * Runs under downloadLock. A null appInfo throws inside the try and is only logged.
     * monitor_url is stored as JSON array text and read back with parseStringList.
     */
    public void saveDownloadPkgInfo(AppInfo appInfo) {
        try {
            synchronized (downloadLock) {
                LogUtil.d("DBUtils","saveDownloadPkgInfo enter");
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String insertTable = "insert into download_info (pkg, url, monitor_url, size, version, md5, time, status) " +
                        "values (?,?,?,?,?,?,?,?)";
                db.execSQL(insertTable, new Object[]{appInfo.pkg, appInfo.url, toJsonArray(appInfo.monitor_url), appInfo.size,
                        appInfo.version, appInfo.md5, appInfo.time, appInfo.status});
            }
        } catch (Exception e) {
            LogUtil.d("DBUtils", e.getMessage(), e);
        }
    }

    /**
     * Refreshing time keeps the row out of getInvalidMdList for another 24 hours and moves it
     * first in getTopAppInfo's newest-first order. An md5 that matches no row changes nothing.
     */
    public void updateDownloadTime(String md5) {
        try {
            synchronized (downloadLock) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("update download_info set time = ? where md5 = ? ",
                        new Object[]{System.currentTimeMillis(), md5});
            }
        } catch (Exception e) {
            LogUtil.d("DBUtils", e.getMessage(), e);
        }
    }

    /**
     * getTopAppInfo selects only rows with status 0, so setting any other status hides the row
     * from it.
     */
    public void updateDownloadStatus(String md5, int status) {
        try {
            synchronized (downloadLock) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("update download_info set status = ?  where md5 = ? ",
                        new Object[]{status, md5});
            }
        } catch (Exception e) {
            LogUtil.d("DBUtils", e.getMessage(), e);
        }
    }

    public void updateDownloadTimeAndStatus(String md5, int status) {
        try {
            synchronized (downloadLock) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("update download_info set time = ?, status = ?  where md5 = ? ",
                        new Object[]{System.currentTimeMillis(), status, md5});
            }
        } catch (Exception e) {
            LogUtil.d("DBUtils", e.getMessage(), e);
        }
    }

    /**
     * Picks the row with the latest time among those with status 0. It returns from inside the
     * loop, so at most one row is mapped, and the finally block still closes the cursor. Returns
     * null when no row has status 0 or on error.
     */
    public AppInfo getTopAppInfo() {
        AppInfo appInfo = null;
        Cursor cursor = null;
        try {
            synchronized (downloadLock) {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("select pkg,url,monitor_url,size,version,md5 from download_info where status = ? order by time DESC",
                        new String[]{"0"});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String pkg = cursor.getString(0);
                    String url = cursor.getString(1);
                    String monitor_url_str = cursor.getString(2);
                    long size = cursor.getLong(3);
                    int version = cursor.getInt(4);
                    String md5 = cursor.getString(5);
                    appInfo = new AppInfo();
                    appInfo.pkg = pkg;
                    appInfo.url = url;
                    appInfo.monitor_url = parseStringList(monitor_url_str);
                    appInfo.size = size;
                    appInfo.version = version;
                    appInfo.md5 = md5;
                    LogUtil.d("DBUtils","getTopAppInfo md5 = "+ appInfo.md5 + "; version = " + version);
                    return appInfo;
                }
            }
        } catch (Exception e) {
            LogUtil.d("DBUtils", e.getMessage(), e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return appInfo;
    }

    /**
     * Collects the md5 of every download_info row whose time is more than 24 hours old (60 × 60 ×
     * 24 × 1000 = 86,400,000 ms), whatever its status. A row updated 25 hours ago is included; one
     * updated 23 hours ago is not.
     */
    public List<String> getInvalidMdList() {
        List<String> mdList = new LinkedList<String>();
        Cursor cursor = null;
        try {
            synchronized (downloadLock) {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("select md5 from download_info where time < ?",
                        new String[]{System.currentTimeMillis() - (60 * 60 * 24 * 1000) + ""});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String md5 = cursor.getString(0);
                    LogUtil.d("DBUtils","getInvalidMdList md5 = "+ md5);
                    mdList.add(md5);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogUtil.d("DBUtils", e.getMessage(), e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return mdList;
    }

    /**
     * Returns the first row with this md5, with its status filled in, whatever that status is.
     * Returns null for an empty md5, for no match, or for an error before any row was added.
     */
    public AppInfo getValidInfoByMd5(String md5) {
        if(TextUtils.isEmpty(md5)){
            return null;
        }
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        Cursor cursor = null;
        try {
            synchronized (downloadLock) {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("select pkg,url,monitor_url,size,version,md5, status from download_info where md5 = ?",
                        new String[]{md5});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String pkg = cursor.getString(0);
                    String url = cursor.getString(1);
                    String monitor_url_str = cursor.getString(2);
                    long size = cursor.getLong(3);
                    int version = cursor.getInt(4);
                    String cursorMd5 = cursor.getString(5);
                    int status = cursor.getInt(6);
                    AppInfo appInfo = new AppInfo();
                    appInfo.pkg = pkg;
                    appInfo.url = url;
                    appInfo.monitor_url = parseStringList(monitor_url_str);
                    appInfo.size = size;
                    appInfo.version = version;
                    appInfo.md5 = cursorMd5;
                    appInfo.status = status;
                    LogUtil.d("DBUtils","getValidInfoByMd5 pkg = "+ pkg + "; version = " + version + "; status = " + status);
                    appInfoList.add(appInfo);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogUtil.d("DBUtils", e.getMessage(), e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        // When several rows share the md5, only the first one the query yields is returned.
        return (appInfoList.size() > 0) ? appInfoList.get(0) : null;
    }

    /**
     * Removes every download_info row with this md5. A failure is logged at warning level.
     */
    public void deleteDownloadByMd5(String md5) {
        try {
            synchronized (downloadLock) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("delete from download_info where md5 = ?", new Object[]{md5});
            }
        } catch (Exception e) {
            LogUtil.w("DBUtils", e.getMessage()+e);
        }
    }


    private void deleteExpiredRetryMonitor() {
        try {
            // Cuts off rows more than three days old: 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms,
            // which still fits in an int before it is widened to long.
            long time = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("delete from retry_monitor where update_time < ?",
                    new Object[]{time});
        } catch (Exception e) {
            LogUtil.i("DBUtils", e.getMessage(), e);
        }
    }


    /**
     * Clears AdManager's expired data first and then the old retry URLs, through the DBUtils held
     * by the AdClient singleton. AdClient must therefore already have its dbUtils set.
     */
    public static void clearExpiredData() {
        AdManager.getInstance().clearExpiredData();
        AdClient.getInstance().dbUtils.deleteExpiredRetryMonitor();
    }
}
