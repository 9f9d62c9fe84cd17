/*
 * Builds the current user's list of devices as an RxJava source. If the app's login flag is false,
 * it first re-authenticates synchronously. It then fetches the user's config over HTTP, and for
 * each approved entry makes two blocking socket requests (watchers and group info) before filling
 * a Terminal from three JSON arrays read by the same index. On success each terminal is marshalled
 * into the "network3" cache under its userterminalid, and the joined id list is saved in
 * UserDefault. On any failure the terminals rebuilt from that cache are emitted instead, so a
 * subscriber that is not disposed gets one onNext and then onComplete, except after a rejected
 * re-login, which only completes.
 */
package com.obdevex.kids.logic;

import android.net.Uri;
import android.text.TextUtils;

import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryGroupInfoParams;
import com.obdevex.kids.network.request.QueryWatcherListParams;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.utils.ACache;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ImageUris;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.ParcelableUtil;
import com.obdevex.kids.utils.TerminalDefault;
import com.obdevex.kids.utils.UserDefault;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取设备信息
 */

public class LoadTerminalList2 implements ObservableOnSubscribe<List<Terminal>> {

	@Override
	public void subscribe(@NonNull ObservableEmitter<List<Terminal>> e) throws Exception {
		AppDefault appDefault = new AppDefault();
		String userid = appDefault.getUserid();
		String userkey = appDefault.getUserkey();
		UserDefault userDefault = new UserDefault(userid);
		// Re-login runs only when the application-wide login flag is false; authType 0 logs in
		// with username, password and country, and any other value uses password, display name and
		// the literal 1.
		if (!MyApplication.getInstance().isLogin) {
			Observable<Boolean> observable = null;
			AuthService authService = new AuthService();
			if (userDefault.getAuthType() == 0) {
				observable = authService
						.eiotAuth(userDefault.getLoginUsername(), userDefault.getLoginPassword(), userDefault
								.getLoginCountry(), true);
			} else {
				observable = authService
						.eiotAuth(userDefault.getLoginPassword(), userDefault.getDisplayUsername(),1, true);
			}
			try {
				// blockingFirst holds this subscribe thread until auth emits; false posts
				// LOGIN_ERROR and completes with no list, while an exception is only printed and
				// loading carries on with the old userkey.
				Boolean aBoolean = observable.blockingFirst();
				if (!aBoolean) {
					EventBus.getDefault().post(Event.LOGIN_ERROR);
					e.onComplete();
					return;
				}
				// Read again because a successful auth may have stored a new key in AppDefault,
				// and the config URL and socket params below need the current one.
				userkey = appDefault.getUserkey();
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
		NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
		// The label lets a bad socket reply inside the loop leave the whole try block, which lands
		// on postError and discards terminals already built in this pass.
		terminalList:
		try {
			String url = com.obdevex.kids.network.Host.of("http://app1.vendor.example:28081/api/user/getconfig?userid=") + userid + "&userkey=" + userkey;

			Request request = new Request.Builder().url(url).build();
			Call call = networkClient.okHttpClient().newCall(request);
			Response response = call.execute();
			// A non-success status skips parsing, closes the response and falls through to the
			// cached fallback.
			if (response.isSuccessful()) {
				String json = response.body().string();
				Logger.i(json);
				JSONObject jsonObject = new JSONObject(json);
				// getJSONArray throws when a key is absent, and the catch below turns that into
				// the cached fallback too.
				JSONArray user_terminal_array = jsonObject.getJSONArray("user_terminal");
				JSONArray terminal_array = jsonObject.getJSONArray("terminal");
				JSONArray userterm_info_array = jsonObject.getJSONArray("userterm_info");
				ArrayList<Terminal> terminals = new ArrayList<>();
				// user_terminal, terminal and userterm_info are all read at the same index i, so
				// the server must keep the three arrays aligned entry by entry.
				for (int i = 0, n = user_terminal_array.length(); i < n; i++) {
					JSONObject user_terminal = user_terminal_array.getJSONObject(i);
					// Only entries whose IS_PASS is exactly the string "1" become terminals;
					// skipped entries still advance i, so the index stays aligned with the other
					// arrays.
					if (!"1".equals(user_terminal.getString("IS_PASS"))) {
						continue;
					}

					Class<QueryWatcherListResult> watcherListResultClass = QueryWatcherListResult.class;
					QueryWatcherListParams queryWatcherListParams = new QueryWatcherListParams(userkey,
							user_terminal.getString("TERMINAL_ID"));
					QueryWatcherListResult watcherListResult = networkClient.socketBlockingRequest
							(watcherListResultClass,
									queryWatcherListParams);
					// A null result or a non-zero code aborts the entire load rather than skipping
					// just this device.
					if (watcherListResult != null && watcherListResult.code == 0) {
						// 是正常结果
					} else {
						break terminalList;
					}

					Class<QueryGroupInfoResult> groupInfoResultClass = QueryGroupInfoResult.class;
					QueryGroupInfoParams queryGroupInfoParams = new QueryGroupInfoParams(userkey,
							user_terminal.getString("TERMINAL_ID"));
					QueryGroupInfoResult groupInfoResult = networkClient.socketBlockingRequestNew(groupInfoResultClass,
							queryGroupInfoParams);
					if (groupInfoResult != null && groupInfoResult.code == 0) {
						// 是正常结果
					} else {
						break terminalList;
					}

					// Looked up by position, not by TERMINAL_ID, so this depends on the arrays
					// being aligned as described above.
					JSONObject terminal_config = terminal_array.getJSONObject(i);
					JSONObject userterm_info = userterm_info_array.getJSONObject(i);
					Terminal terminal = new Terminal();
					//将群聊信息赋值
					terminal.groupInfos = groupInfoResult.result;
					terminal.guardians = watcherListResult.result;
					// Both ids are lowercased; userterminalid later becomes the cache key and an
					// entry in the stored id list.
					terminal.terminalid = user_terminal.getString("TERMINAL_ID").toLowerCase();
					terminal.userterminalid = user_terminal.getString("USER_TERMINAL_ID").toLowerCase();
					terminal.videoterminalid = terminal_config.getString("VIDEOTERMINALID");
					terminal.isowner = parseInt(user_terminal.getString("IS_OWNER"));

					//获取是否开启免打扰
					terminal.groupIsDistrub = parseInt(user_terminal.getString("IS_DISTURB"));
					TerminalDefault terminalDefault = new TerminalDefault(terminal.terminalid);
					// Persists do-not-disturb per terminal: only 1 stores true, while 0, empty or
					// non-numeric text all store false through parseInt.
					terminalDefault.setGroupIsDistrub(terminal.groupIsDistrub == 1 ? true : false);

					terminal.imei = terminal_config.getString("IMEI");
					terminal.name = userterm_info.getString("NAME");
					terminal.relation = userterm_info.getString("RELATION");
					terminal.birthday = userterm_info.getString("BIRTHDAY");
					terminal.height = parseInt(userterm_info.getString("HEIGHT"));
					terminal.weight = parseInt(userterm_info.getString("WEIGHT"));
					terminal.gender = parseInt(userterm_info.getString("GENDER"));
					terminal.mobiletype = parseInt(userterm_info.getString("MOBILETYPE"));
					terminal.mobile = userterm_info.getString("MOBILE");
					terminal.mobile2 = userterm_info.getString("MOBILE2");
					terminal.areacode = userterm_info.getString("AREACODE");
					terminal.areacode2 = userterm_info.getString("AREACODE2");

					String icon = userterm_info.getString("NARROWIMAGEURL");
					// A null or empty URL picks a built-in icon chosen from IMEI and gender and
					// wraps it as a resource Uri.
					if (TextUtils.isEmpty(icon)) {
						int defaultIcon = Controller.getDefaultIcon(terminal.imei, terminal.gender);
						terminal.icon = ImageUris.getResUri(defaultIcon);
					} else {
						terminal.icon = Uri.parse(icon);
					}

					String strparm = terminal_config.getString("STRPARM");
					// Fills the switch fields on the same Terminal from the comma-separated
					// STRPARM string.
					parseStrParam(strparm, terminal);
					terminal.whitenum = parseInt(terminal_config.getString("WHITENUM"));// 监护号码
					terminal.confirmstate = parseInt(terminal_config.getString("ISADDUSER"));// 操作确认
					terminal.antioff = parseInt(terminal_config.getString("ANTIOFF"));// 防拆
					terminal.pedometer = parseInt(terminal_config.getString("PEDOMETER"));// 计步器
					terminal.schpower = parseInt(terminal_config.getString("SCHPOWER"));// 上课禁用
					terminal.shake = parseInt(terminal_config.getString("SHAKE"));// 微信运动摇一摇开关
					terminal.volume = parseInt(terminal_config.getString("VOLUME"));// 微信运动步骤设置
					terminal.wechat = parseInt(terminal_config.getString("WECHAT"));// 微信运动功能开关
					terminal.workmode = terminal_config.getString("WORKMODE");// 工作模式

					terminals.add(terminal);
				}
				// Returns before postError, so an empty list after filtering still counts as
				// success and clears the stored ids.
				postResult(e, userDefault, terminals);
				return;
			}
			response.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// 失败了
		postError(e, userDefault);
	}

	/**
	 * Null, "" and anything Integer.parseInt rejects (such as "1.5" or " 3") all give 0, so
	 * callers cannot tell a missing value from a real 0.
	 */
	public static int parseInt(String s) {
		if (s == null || "".equals(s)) {
			return 0;
		}
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private void parseStrParam(String strparm, Terminal ele) {
		// String.split drops trailing empty strings, so "1,2,," has length 2 and the length checks
		// below count only up to the last non-empty field.
		String[] strings = strparm.split(",");
		// With 23 or fewer fields nothing is set, not even q_a. Each nested check allows reading
		// its highest index: with 40 fields (indexes 0–39), the blocks up to length > 36 run, but
		// gps, reboot and relatives stay unset because that block needs 41.
		if (strings.length > 23) {
			ele.ring_vol = parseInt(strings[0]);// 铃声音量
			ele.call_vol = parseInt(strings[1]);// 通话音量
			ele.camera = strings[7];// 是否启用拍照
			ele.monitor = parseInt(strings[15]);// 是否启用手表监听
			ele.check_bill = parseInt(strings[16]);// 是否启用定时查询话费
			ele.behavior_mode = parseInt(strings[13]);// 是否启用行为模式(井水不犯河水)
			ele.time_set = parseInt(strings[23]);// 上课禁用开关
			if (strings.length > 32) {
				ele.make_call = parseInt(strings[27]);// 呼叫开关
				ele.search_terminal = parseInt(strings[28]);// 查找设备开关
				ele.alarm = parseInt(strings[29]);// 闹钟开关
				ele.silent = parseInt(strings[30]);// 静默开关
				ele.url_download = parseInt(strings[32]);// 下载开关
			}
			// q_a is forced to 1 whenever the string has at least 24 fields, whatever the device
			// reports.
			ele.q_a = 1;// ai对讲开关恒为1
			if (strings.length > 36) {
				ele.voice_notice = parseInt(strings[35]);// 语音通知开关
			}
			if (strings.length > 40) {
				ele.gps = parseInt(strings[37]);// 是否启用手表定位
				ele.reboot = parseInt(strings[39]);// 远程重启设备
				ele.relatives = parseInt(strings[40]);// 长号
			}
			if (strings.length > 41) {
				ele.heart_rate = parseInt(strings[41]);// 心率监测
			}
			if (strings.length > 46) {
				ele.video_jf = parseInt(strings[46]);// 视频电话掉电
			}
			if (strings.length > 48) {
				ele.wifi_setting = parseInt(strings[48]);// Wifi设置开关
			}
		}
	}

	/**
	 * Saves ids joined by ";" by prepending a separator to each and deleting the first character,
	 * so ids A and B store "A;B". An empty list stores null instead, because deleteCharAt(0) would
	 * throw on an empty builder.
	 */
	private void postResult(ObservableEmitter<List<Terminal>> e, UserDefault userDefault, List<Terminal> terminals) {
		if (terminals.size() == 0) {
			userDefault.setTerminals(null);
		} else {
			StringBuilder builder = new StringBuilder();
			for (Terminal ele : terminals) {
				builder.append(";");
				builder.append(ele.userterminalid);
				cache(ele);
			}
			builder.deleteCharAt(0);
			userDefault.setTerminals(builder.toString());
		}

		// The cache and id list are written even when the subscriber has already disposed; only
		// emission is skipped.
		if (!e.isDisposed()) {
			e.onNext(terminals);
			e.onComplete();
		}
	}

	/**
	 * Rebuilds the list from the stored ids in their saved order, so the fallback returns whatever
	 * the last successful load cached.
	 */
	private void postError(ObservableEmitter<List<Terminal>> e, UserDefault userDefault) {

		String[] split = userDefault.getTerminals().split(";");
		List<Terminal> terminals = cachedTerminals(userDefault.getUserid(), split);

		if (!e.isDisposed()) {
			e.onNext(terminals);
			e.onComplete();
		}
	}

	/**
	 * Marshalled parcel bytes go into the "network3" cache keyed by userterminalid, replacing any
	 * earlier entry for that id.
	 */
	private void cache(Terminal terminal) {
		byte[] bytes = ParcelableUtil.marshall(terminal);
		ACache aCache = ACache.get("network3");
		aCache.put(terminal.userterminalid, bytes);
	}

	/**
	 * Ids with no cached bytes are skipped, so the result can be shorter than the id array or
	 * empty.
	 */
	private List<Terminal> cachedTerminals(String userid, String[] _userterminalids) {
		ACache aCache = ACache.get("network3");
		ArrayList<Terminal> list = new ArrayList<>();
		for (int i = 0; i < _userterminalids.length; i++) {
			byte[] byteArray = aCache.getByteArray(_userterminalids[i]);
			if (byteArray != null) {
				Terminal terminal = ParcelableUtil.unmarshall(byteArray, Terminal.CREATOR);
				list.add(terminal);
			}
		}
		return list;
	}
}
