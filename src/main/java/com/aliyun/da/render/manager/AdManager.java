// Stand-in for the ad SDK's ad manager: drops ads whose end time has passed.
package com.aliyun.da.render.manager;

import com.aliyun.da.render.AdClient;
import com.aliyun.da.render.util.DatabaseHelper;
import com.aliyun.da.render.util.LogUtil2;

/**
 * Deletes t_ad rows whose end_time is positive and before now, through a DatabaseHelper that is
 * opened for this call and closed in finally.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() { return INSTANCE; }

    public void clearExpiredData() {
        DatabaseHelper helper = new DatabaseHelper(AdClient.getInstance().getContext());
        try {
            // An end_time of 0 or less never expires here. A failure is logged, not thrown.
            helper.getWritableDatabase().execSQL("delete from t_ad where end_time > 0 and end_time < ?",
                    new Object[]{System.currentTimeMillis()});
        } catch (Exception e) {
            LogUtil2.warn("AdManager", "clear expired ads failed: " + e);
        } finally {
            helper.close();
        }
    }
}
