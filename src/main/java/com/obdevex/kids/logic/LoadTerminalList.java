/*
 * Builds the user's terminal list as an RxJava source that emits one list and then completes.
 * subscribe first signs in again if the app is not logged in. It then requests the terminal list
 * and, for each entry, its config, watchers, group info and icon URL, and after that sends one
 * batch request for the per-user terminal info. process merges these index-aligned arrays into
 * Terminal objects and caches each one, marshalled, in the "network" ACache under its
 * userterminalid. postResult saves those ids in UserDefault, and postError reads them back and
 * emits whatever the cache still holds, so a failed load yields the last known list instead of an
 * error.
 */
package com.obdevex.kids.logic;

import android.net.Uri;
import android.text.TextUtils;

import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryGroupInfoParams;
import com.obdevex.kids.network.request.QueryUserTerminalInfoParams;
import com.obdevex.kids.network.request.QueryWatcherListParams;
import com.obdevex.kids.network.request.TerminalConfigParams;
import com.obdevex.kids.network.request.TerminalListParams;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryUserTerminalInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.network.response.TerminalConfigResult;
import com.obdevex.kids.network.response.TerminallistResult;
import com.obdevex.kids.utils.ACache;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ImageUris;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.ParcelableUtil;
import com.obdevex.kids.utils.UserDefault;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * subscribe blocks on every network call, so the thread that subscribes waits for all of them in
 * turn.
 */
public class LoadTerminalList implements ObservableOnSubscribe<List<Terminal>> {

    @Override
    public void subscribe(@NonNull ObservableEmitter<List<Terminal>> e) throws Exception {
        // The user id and key come from AppDefault; UserDefault is scoped to that user id and
        // holds the login data and the stored terminal id list.
        AppDefault ad = new AppDefault();
        String userid = ad.getUserid();
        String userkey = ad.getUserkey();
        UserDefault userDefault = new UserDefault(userid);

        //重新登录
        if (!MyApplication.getInstance().isLogin) {
            Observable<Boolean> observable;
            AuthService authService = new AuthService();
            // Auth type 0 signs in with the stored username, password and country; any other type
            // passes the stored password and display name with a literal 1.
            if (userDefault.getAuthType() == 0) {
                observable = authService.eiotAuth(userDefault.getLoginUsername(),
                        userDefault.getLoginPassword(), userDefault.getLoginCountry(), true);
            } else {
                observable = authService.eiotAuth(userDefault.getLoginPassword(),
                        userDefault.getDisplayUsername(),
                        1, true);
            }
            try {
                // blockingFirst waits for the first auth result. A false result posts
                // Event.LOGIN_ERROR and returns without calling onNext or onComplete. An exception
                // is only printed, and loading goes on with the stored key.
                Boolean aBoolean = observable.blockingFirst();
                if (!aBoolean) {
                    EventBus.getDefault().post(Event.LOGIN_ERROR);
                    return;
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }

        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        //获取终端设备列表
        TerminallistResult listResult = client.socketBlockingRequest(TerminallistResult.class,
                new TerminalListParams(userkey, userid));

        // A null result or a nonzero code falls back to the cached terminals through postError.
        if (listResult != null && listResult.code == 0) {
            int size = listResult.result.size();
            // An empty list counts as success: postResult clears the stored ids and emits an empty
            // list.
            if (size == 0) {
                postResult(e, userDefault, new ArrayList<Terminal>());
                return;
            }

            //组合Terminal对象
            TerminalConfigResult[] configs = new TerminalConfigResult[size];
            QueryWatcherListResult[] watchers = new QueryWatcherListResult[size];
            QueryGroupInfoResult[] groupInfo = new QueryGroupInfoResult[size];
            String[] iconUrl = new String[size];
            StringBuilder userterminalids = new StringBuilder();

            // Each terminal costs three blocking requests plus an icon lookup, run one after
            // another. The first null or nonzero-code reply drops everything gathered so far and
            // falls back to the cache.
            for (int i = 0; i < size; i++) {
                TerminallistResult.Terminal terminal = listResult.result.get(i);
                // Each id gets a leading comma, and the first comma is removed after the loop.
                userterminalids.append(",").append(terminal.userterminalid);

                //终端配置信息
                configs[i] = client.socketBlockingRequest(TerminalConfigResult.class,
                        new TerminalConfigParams(userkey, terminal.terminalid));
                if (configs[i] == null || configs[i].code != 0) {
                    postError(e, userDefault);
                    return;
                }

                //终端头像
                iconUrl[i] = TerminalIconService.getIconUrl(userkey, terminal.userterminalid);

                //监护人
                watchers[i] = client.socketBlockingRequest(QueryWatcherListResult.class,
                        new QueryWatcherListParams(userkey, terminal.terminalid));
                if (watchers[i] == null || watchers[i].code != 0) {
                    postError(e, userDefault);
                    return;
                }

                //群组信息
                groupInfo[i] = client.socketBlockingRequestNew(QueryGroupInfoResult.class,
                        new QueryGroupInfoParams(userkey, terminal.terminalid));
                if (groupInfo[i] == null || groupInfo[i].code != 0) {
                    postError(e, userDefault);
                    return;
                }
            }

            //用户的终端
            userterminalids.deleteCharAt(0);
            QueryUserTerminalInfoResult infoResult =
                    client.socketBlockingRequest(QueryUserTerminalInfoResult.class,
                            new QueryUserTerminalInfoParams(userkey, userterminalids.toString()));
            // The size check protects process, which reads infoResult.result at the same index as
            // listResult.result and so relies on both having the same count and order.
            if (infoResult != null && infoResult.code == 0 && size == infoResult.result.size()) {
                List<Terminal> terminals = process(listResult, infoResult,
                        configs, iconUrl, watchers, groupInfo);
                Logger.i("LoadTerminalList complete, terminals count: " + terminals.size());
                postResult(e, userDefault, terminals);
            } else {
                postError(e, userDefault);
            }

        } else {
            postError(e, userDefault);
        }
    }

    /**
     * Stores the ids joined by ";" (ids 7 and 9 give "7;9"), or null for an empty list, so
     * postError can later find the cached entries. The emitter gets one onNext and then
     * onComplete, and only if it has not been disposed.
     */
    private void postResult(ObservableEmitter<List<Terminal>> e, UserDefault userDefault,
                            List<Terminal> terminals) {
        if (terminals.size() == 0) {
            userDefault.setTerminals(null);
        } else {
            StringBuilder builder = new StringBuilder();
            for (Terminal terminal : terminals) {
                builder.append(";").append(terminal.userterminalid);
            }
            builder.deleteCharAt(0);
            userDefault.setTerminals(builder.toString());
        }

        if (!e.isDisposed()) {
            e.onNext(terminals);
            e.onComplete();
        }
    }

    private void postError(ObservableEmitter<List<Terminal>> e, UserDefault userDefault) {
        // the stored id list is null when the user had no terminals
        String ids = userDefault.getTerminals();
        // Splitting on ";" reverses the join in postResult.
        String[] terminals = ids == null ? new String[0] : ids.split(";");
        List<Terminal> list = cachedTerminals(userDefault.getUserid(), terminals);
        if (!e.isDisposed()) {
            e.onNext(list);
            e.onComplete();
        }
    }

    /**
     * Fields come from three places: ids and ownership from the list entry, personal details from
     * the info entry, and device settings and imei from the config, all at the same index.
     */
    private List<Terminal> process(TerminallistResult listResult,
                                   QueryUserTerminalInfoResult infoResult,
                                   TerminalConfigResult[] configs,
                                   String[] icons,
                                   QueryWatcherListResult[] watchers,
                                   QueryGroupInfoResult[] groupInfo) {
        ArrayList<Terminal> out = new ArrayList<>();
        int size = listResult.result.size();
        for (int i = 0; i < size; i++) {
            TerminalConfigResult.Data config = configs[i].result;
            TerminallistResult.Terminal t = listResult.result.get(i);
            QueryUserTerminalInfoResult.Data info = infoResult.result.get(i);
            Terminal terminal = new Terminal();
            terminal.groupInfos = groupInfo[i].result;
            terminal.guardians = watchers[i].result;
            terminal.terminalid = t.terminalid;
            terminal.userterminalid = t.userterminalid;
            terminal.videoterminalid = t.videoterminalid;
            terminal.isowner = t.isowner;
            terminal.imei = config.imei;
            terminal.name = info.name;
            terminal.relation = info.relation;
            terminal.birthday = info.birthday;
            terminal.height = info.height;
            terminal.weight = info.weight;
            terminal.gender = info.gender;
            terminal.mobiletype = info.mobiletype;
            terminal.mobile = info.mobile;
            terminal.mobile2 = info.mobile2;
            terminal.areacode = info.areacode;
            terminal.areacode2 = info.areacode2;
            // An empty or null icon URL falls back to a bundled icon chosen from imei and gender.
            if (TextUtils.isEmpty(icons[i])) {
                int res = Controller.getDefaultIcon(terminal.imei, terminal.gender);
                terminal.icon = ImageUris.getResUri(res);
            } else {
                terminal.icon = Uri.parse(icons[i]);
            }
            terminal.whitenum = config.whitenum;
            terminal.confirmstate = config.confirmstate;
            terminal.antioff = config.antioff;
            terminal.pedometer = config.pedometer;
            terminal.schpower = config.schpower;
            terminal.shake = config.shake;
            terminal.volume = config.volume;
            terminal.wechat = config.wechat;
            terminal.workmode = config.workmode;
            terminal.call_vol = config.call_vol;
            terminal.ring_vol = config.ring_vol;
            terminal.camera = config.camera;
            terminal.monitor = config.monitor;
            terminal.check_bill = config.check_bill;
            terminal.time_set = config.time_set;
            terminal.make_call = config.make_call;
            terminal.search_terminal = config.search_terminal;
            terminal.alarm = config.alarm;
            terminal.silent = config.silent;
            terminal.behavior_mode = config.behavior_mode;
            terminal.url_download = config.url_download;
            terminal.voice_notice = config.voice_notice;

            // q_a is set to 1 for every terminal rather than copied from config.
            terminal.q_a = 1;
            terminal.gps = config.gps;

            terminal.reboot = config.reboot;
            terminal.relatives = config.relatives;
            terminal.heart_rate = config.heart_rate;
            terminal.video_jf = config.video_jf;
            terminal.wifi_setting = config.wifi_setting;
            cache(terminal);
            out.add(terminal);
        }
        return out;
    }

    /**
     * Entries are keyed by userterminalid, the same ids that postResult stores and cachedTerminals
     * looks up.
     */
    private void cache(Terminal terminal) {
        byte[] data = ParcelableUtil.marshall(terminal);
        ACache cache = ACache.get("network");
        cache.put(terminal.userterminalid, data);
    }

    /**
     * Ids with no cached bytes are skipped, so the list can be shorter than the stored id list; an
     * empty array gives an empty list.
     */
    private List<Terminal> cachedTerminals(String userid, String[] terminals) {
        ACache cache = ACache.get("network");
        ArrayList<Terminal> list = new ArrayList<>();
        for (int i = 0; i < terminals.length; i++) {
            byte[] data = cache.getByteArray(terminals[i]);
            if (data != null) {
                Terminal terminal = ParcelableUtil.unmarshall(data, Terminal.CREATOR);
                list.add(terminal);
            }
        }
        return list;
    }
}
