/*
 * Collects notify and passthrough messages for one user through a single blocking V5 request,
 * turns them into message rows, inserts them in one transaction and hands the same list to
 * PushManager. Each notify item carries a JSON array, and only the objects whose pushPos is
 * MESSAGE_CENTER become rows, one row per object. Passthrough items are stored with their JSON
 * unchanged. Nothing is stored or pushed when the request fails or yields no rows.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.dao.TaobaoMessageDao;
import com.obdevex.kids.entities.TaobaoMessage;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryMessageTaobaoParams;
import com.obdevex.kids.network.response.QueryMessageTaobaoResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTaobaoMessage implements Runnable {
	private final String userid, userkey;

	public GetTaobaoMessage(String userkey, String userid) {
		this.userid = userid;
		this.userkey = userkey;
	}

	@Override
	public void run() {
		NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
		QueryMessageTaobaoResult result = networkClient.socketBlockingRequestV5(
				QueryMessageTaobaoResult.class, new QueryMessageTaobaoParams(userid, userkey));
		if (result != null && result.code == 0) {
			ArrayList<TaobaoMessage> messages = new ArrayList<TaobaoMessage>();
			if (result.result.notify != null)
				for (QueryMessageTaobaoResult.Item item : result.result.notify) {
					// A malformed array, or an object without pushPos, throws JSONException.
					// Objects already added from this item stay, the rest of the item is skipped
					// and the loop moves on to the next item.
					try {
						JSONArray arr = new JSONArray(item.json);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jobj = arr.getJSONObject(i);
							if ("MESSAGE_CENTER".equals(jobj.getString("pushPos"))) {
								String json = jobj.toString();
								messages.add(new TaobaoMessage(null, userid, item.terminalid, false,
										item.time, item.id, item.imei, json));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			if (result.result.passthrough != null)
				for (QueryMessageTaobaoResult.Item item : result.result.passthrough) {
					// Passthrough JSON is never parsed, so its body is stored exactly as received.
					TaobaoMessage t = new TaobaoMessage(null, userid, item.terminalid,
							false, item.time, item.id, item.imei, item.json);
					messages.add(t);
				}
			
			if (messages.size() > 0) {
				DaoSession session = MyApplication.getInstance().getDefaultSession();
				TaobaoMessageDao dao = session.getTaobaoMessageDao();
				// Rows from all items go in one transaction, and PushManager receives exactly the
				// rows that were inserted.
				dao.insertInTx(messages);
				PushManager.onNewTaobaoMessage(messages);
			}
		}

	}
}
