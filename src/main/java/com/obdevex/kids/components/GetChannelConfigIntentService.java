/*
 * Runs one background pass per start request on the IntentService worker thread, so its blocking
 * socket and HTTP calls stay off the main thread. It refreshes the ad flag from the channel
 * config. When the server's welfare version is newer, it stores the welfare content in the
 * welfare_data preferences and posts Event.SHOW_WELFARE. If external storage is mounted, it looks
 * up the newest app package, downloads it into the external cache when needed and allowed, and
 * posts the GetNewAppResult over EventBus.
 */
package com.obdevex.kids.components;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdevex.kids.base.Event;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GetNewAppParams;
import com.obdevex.kids.network.request.QueryChannelConfigParams;
import com.obdevex.kids.network.request.WelfareHandlerParams;
import com.obdevex.kids.network.response.GetNewAppResult;
import com.obdevex.kids.network.response.QueryChannelConfigResult;
import com.obdevex.kids.network.response.WelfareResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.NetUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * 获取频道配置信息IntentService
 */
public class GetChannelConfigIntentService extends IntentService {

    public GetChannelConfigIntentService() {
        super("GetChannelConfigIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        AppDefault appDefault = new AppDefault();
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();

        QueryChannelConfigResult channelConfigResult = networkClient.socketBlockingRequest(QueryChannelConfigResult.class, new QueryChannelConfigParams());
        if (channelConfigResult != null && channelConfigResult.code == 0) {
            // The flag is true only when showfifthhads is 1; it is left unchanged when the request
            // fails or returns a non-zero code.
            appDefault.setIsShowAd(channelConfigResult.result.showfifthhads == 1);
        }

        // 检查是否显示福利
        if (appDefault.isShowWelfare()) {
            WelfareResult welfareResult = networkClient.socketBlockingRequest(WelfareResult.class, new WelfareHandlerParams());
            if (welfareResult != null && welfareResult.code == 0 && !TextUtils.isEmpty(welfareResult.result.htmlurl)) {
                SharedPreferences sharedPreferences =
                        getApplicationContext().getSharedPreferences("welfare_data", Context.MODE_PRIVATE);

                String forword_version = sharedPreferences.getString("version", "-1");
                // With nothing stored, the default "-1" makes any server version of 0 or more
                // count as newer. Example: stored 3 and server 4 is saved and posted; server 3
                // writes nothing and posts no event.
                if (Long.valueOf(welfareResult.result.version) > Long.valueOf(forword_version)) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("version", welfareResult.result.version);
                    edit.putString("title", welfareResult.result.title);
                    edit.putString("htmlurl", welfareResult.result.htmlurl);
                    edit.putString("descinfo", welfareResult.result.descinfo);
                    edit.putString("imgurl", welfareResult.result.imgurl);
                    edit.putString("mediaurl", welfareResult.result.mediaurl);
                    edit.putString("tflag", welfareResult.result.tflag);
                    edit.putString("ttype", welfareResult.result.ttype);
                    edit.putString("url", welfareResult.result.url);
                    edit.putString("tztitle", welfareResult.result.tztitle);
                    edit.putString("tzdescinfo", welfareResult.result.tzdescinfo);
                    edit.putString("iftanchu", welfareResult.result.iftanchu);
                    // Each newer version is marked unread again.
                    edit.putString("isread", "0");

                    // 福利:活动不弹框才显示红点
                    if ("1".equals(welfareResult.result.iftanchu)) {
                        edit.putString("show_dot", "0");
                    } else {
                        edit.putString("show_dot", "1");
                    }

                    // apply writes to disk asynchronously, but the in-memory preferences already
                    // hold the new values when the event below is posted.
                    edit.apply();

                    EventBus.getDefault().post(Event.SHOW_WELFARE);
                }
            }
        }

        // 下载最新的版本
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        GetNewAppResult getNewAppResult = networkClient.socketBlockingRequest(GetNewAppResult.class, new GetNewAppParams());
        if (getNewAppResult != null && getNewAppResult.code == 0) {
            if (getNewAppResult.result.url == null) {
                return;
            }

            File cacheDir = getExternalCacheDir();
            // The file name embeds the server version, so each version gets its own file, and an
            // existing file counts as already downloaded.
            String appFilePath = cacheDir + "/app_" + getNewAppResult.result.ver + ".apk";

            File file = new File(appFilePath);
            // Rejects a name whose canonical location is not directly inside the cache directory,
            // for example a version string containing "../"; nothing is posted then.
            if (!isDirectChild(new File(String.valueOf(cacheDir)), file)) {
                return;
            }
            if(!file.exists()){
                // 下载文件
                if (download(getNewAppResult.result.url,appFilePath,getNewAppResult)) {
                    getNewAppResult.appFilePath = appFilePath;
                    EventBus.getDefault().post(getNewAppResult);
                }
            }else{
                getNewAppResult.appFilePath = appFilePath;
                EventBus.getDefault().post(getNewAppResult);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the parent
     * check; any I/O error counts as not a child.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 下载文件到指定目录下
     */
    private boolean download(String downloadUrl, String saveFile, GetNewAppResult getNewAppResult) {

        // Off Wi-Fi, the result is posted before appFilePath is set and false is returned, so the
        // caller does not post a second time.
        if(!NetUtil.isWifi(GetChannelConfigIntentService.this)){

            EventBus.getDefault().post(getNewAppResult);

            return false;
        }else{
            NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
            OkHttpClient okHttpClient = networkClient.okHttpClient();

            Request request = new Request.Builder().url(downloadUrl).build();
            Call call = okHttpClient.newCall(request);
            try {
                Response response = call.execute();
                try {
                    if (response.isSuccessful()) {
                        // The body goes to a .tmp file that is renamed only after it is fully
                        // written and closed. The final name, which the existence check treats as
                        // a finished download, therefore never points at a partial file.
                        File tmpFile = new File(saveFile + ".tmp");
                        BufferedSink sink = Okio.buffer(Okio.sink(tmpFile));
                        try {
                            sink.writeAll(response.body().source());
                        } finally {
                            sink.close();
                        }
                        // Returns true only if the rename succeeds; the caller then sets
                        // appFilePath and posts.
                        return tmpFile.renameTo(new File(saveFile));
                    }
                } finally {
                    // The response is closed on every path, including non-2xx codes.
                    response.close();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            // Reached on a non-2xx response or any exception; the caller posts nothing in these
            // cases.
            return  false;
        }
    }
}
