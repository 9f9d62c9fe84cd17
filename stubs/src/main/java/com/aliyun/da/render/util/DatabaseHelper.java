// Stand-in for the ad SDK's database: the t_ad, alive_info, retry_monitor and download_info tables DBUtils reads by column position.
package com.aliyun.da.render.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "ad_render.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table t_ad (_id integer primary key autoincrement, id text, content text, content_type text, "
                + "ad_type text, action_type text, action_data text, update_timestamp integer, display_time integer, "
                + "start_time integer, end_time integer, pkg text, interval_time integer, app_icon text, event_monitor text, "
                + "pv_monitor text, click_monitor text, policy text, source text, ad_orientation text)");
        db.execSQL("create table alive_info (_id integer primary key autoincrement, pkg text, data text, click_time integer)");
        db.execSQL("create table retry_monitor (_id integer primary key autoincrement, monitorurl text, update_time integer)");
        db.execSQL("create table download_info (pkg text, url text, monitor_url text, size integer, version integer, "
                + "md5 text, time integer, status integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
