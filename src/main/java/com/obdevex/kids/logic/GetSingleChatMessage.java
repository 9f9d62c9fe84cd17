/*
 * Fetches per-terminal device events, authorization notices and one-to-one chat messages for one
 * user, stores them through the DAO session and raises a push notification per kind. run reads the
 * notification counts first and calls only the read endpoints whose count is non-zero. The two
 * event overloads of saveToDB write their list sizes into a shared ten-slot counts array, which
 * run then sums for the event notification. The chat overload returns its own count instead. Each
 * terminal gets a fresh counts array, so totals never carry over between terminals.
 */
package com.obdevex.kids.logic;

import android.support.v4.util.SimpleArrayMap;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.AuthPassDao;
import com.obdevex.kids.dao.AuthPhoneDao;
import com.obdevex.kids.dao.ChatMessageDao;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.dao.IsChagerDao;
import com.obdevex.kids.dao.IsDetachedDao;
import com.obdevex.kids.dao.IsLowbatDao;
import com.obdevex.kids.dao.KickUserDao;
import com.obdevex.kids.dao.OwnerChangeDao;
import com.obdevex.kids.dao.PushFencingDao;
import com.obdevex.kids.dao.SosMsgDao;
import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GetPushNotificationParams;
import com.obdevex.kids.network.request.QueryChatMsgParams;
import com.obdevex.kids.network.request.TerminalReadParams;
import com.obdevex.kids.network.request.UserReadParams;
import com.obdevex.kids.network.response.GetPushNotificationResult;
import com.obdevex.kids.network.response.QueryChatMsgResult;
import com.obdevex.kids.network.response.TerminalReadResult;
import com.obdevex.kids.network.response.UserReadResult;

import java.util.List;

public class GetSingleChatMessage implements Runnable {
	private final String userid, userkey;

	/**
	 * The key comes first, the reverse of the field order.
	 */
	public GetSingleChatMessage(String userkey, String userid) {
		this.userid = userid;
		this.userkey = userkey;
	}

	@Override
	public void run() {
		final NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
		GetPushNotificationResult result = networkClient.socketBlockingRequest(
				GetPushNotificationResult.class, new GetPushNotificationParams(userkey, userid));
		if (result != null && result.code == 0) {
			for (GetPushNotificationResult.MessageCount mc : result.result.terminallist) {
				// Slots 0 to 4 are filled from ischager, islowbat, sosmsg, isdetached and
				// pushfencing, and slots 5 to 8 from authpass, authphone, ownerchange and
				// kickuser. A failed request leaves its slots at zero.
				int[] counts = new int[10];
				if (mc.usercount != 0) {
					saveToDB(
							networkClient.socketBlockingRequest(
									UserReadResult.class,
									new UserReadParams(userkey, userid, mc.terminalid)), counts);
				}
				if (mc.terminalcount != 0) {
					saveToDB(
							networkClient.socketBlockingRequest(
									TerminalReadResult.class,
									new TerminalReadParams(userkey, userid, mc.terminalid)), counts);
				}
				int totalCount = 0;
				// Example: two islowbat entries and one sosmsg entry give counts[1]=2 and
				// counts[2]=1. totalCount is then 3, and the whole array goes to PushManager with
				// the breakdown by kind.
				for (int i = 0; i < counts.length; i++) {
					totalCount += counts[i];
				}
				if (totalCount != 0) {
					PushManager.onNewEiotMessage(mc.terminalid, totalCount, counts);
				}

				if (mc.imgcount != 0 || mc.chatcount != 0) {
					// This request passes userid before userkey, unlike the user and terminal read
					// params above.
					QueryChatMsgResult chatMsgResult = networkClient.socketBlockingRequest(
							QueryChatMsgResult.class,
							new QueryChatMsgParams(userid, userkey, mc.terminalid));
					int singleNum = saveToDB(chatMsgResult);
					if (singleNum != 0) {
						PushManager.onNewSingleMessage(mc.terminalid, singleNum);
					}
				}
			}
		}
	}

	/**
	 * Assumes a successful result carries non-null voice and img lists. Returns their combined
	 * size, or 0 on a null result or non-zero code, and that value drives the single-chat
	 * notification.
	 */
	private int saveToDB(QueryChatMsgResult result) {
		if (result != null && result.code == 0) {
			final ChatMessageDao dao = MyApplication.getInstance().getDefaultSession()
					.getChatMessageDao();

			if (result.result.voice.size() != 0) {
				for (ChatMessage msg : result.result.voice) {
					// The terminal is stored as the sender, the user as the recipient and msgid as
					// the content.
					msg.setTime(msg.datetime);
					msg.setFrom(result.result.terminalid);
					msg.setTo(userid);
					msg.setContent(msg.msgid);
					msg.setType(0);
				}
				dao.insertInTx(result.result.voice);
			}
			if (result.result.img.size() != 0) {
				for (ChatMessage msg : result.result.img) {
					msg.setTime(msg.datetime);
					msg.setFrom(result.result.terminalid);
					msg.setTo(userid);
					msg.setContent(msg.msgid);
					// Images are type 1, keep imgType as extra info and are stored as already
					// processed. Voice messages stay type 0 and unprocessed.
					msg.setType(1);
					msg.setExtraInfo(msg.imgType);
					msg.setIsProcessed(true);
				}
				dao.insertInTx(result.result.img);
			}
			return result.result.voice.size() + result.result.img.size();
		}
		return 0;
	}

	private void saveToDB(TerminalReadResult result, int[] counts) {
		if (result != null && result.code == 0) {
			// Counts are recorded before any insert. Each entry is stamped with this user, the
			// terminal and its display name, then each kind is inserted in its own transaction.
			counts[0] = result.result.ischager.size();
			counts[1] = result.result.islowbat.size();
			counts[2] = result.result.sosmsg.size();
			counts[3] = result.result.isdetached.size();
			counts[4] = result.result.pushfencing.size();
			DaoSession session = MyApplication.getInstance().getDefaultSession();
			if (counts[0] != 0) {
				IsChagerDao dao = session.getIsChagerDao();
				for (IsChager ic : result.result.ischager) {
					ic.setUserid(userid);
					ic.setTerminalid(result.result.terminalid);
					ic.setUserterminalname(result.result.userterminalname);
				}
				dao.insertInTx(result.result.ischager);
			}
			if (counts[1] != 0) {
				IsLowbatDao dao = session.getIsLowbatDao();
				for (IsLowbat il : result.result.islowbat) {
					il.setUserid(userid);
					il.setTerminalid(result.result.terminalid);
					il.setUserterminalname(result.result.userterminalname);
				}
				dao.insertInTx(result.result.islowbat);
			}
			if (counts[2] != 0) {
				SosMsgDao dao = session.getSosMsgDao();
				for (SosMsg sm : result.result.sosmsg) {
					sm.setUserid(userid);
					sm.setTerminalid(result.result.terminalid);
					sm.setUserterminalname(result.result.userterminalname);
				}
				dao.insertInTx(result.result.sosmsg);
			}
			if (counts[3] != 0) {
				IsDetachedDao dao = session.getIsDetachedDao();
				for (IsDetached id : result.result.isdetached) {
					id.setUserid(userid);
					id.setTerminalid(result.result.terminalid);
					id.setUserterminalname(result.result.userterminalname);
				}
				dao.insertInTx(result.result.isdetached);
			}
			if (counts[4] != 0) {
				PushFencingDao dao = session.getPushFencingDao();
				for (PushFencing pf : result.result.pushfencing) {
					pf.setUserid(userid);
					pf.setTerminalid(result.result.terminalid);
					pf.setUserterminalname(result.result.userterminalname);
				}
				dao.insertInTx(result.result.pushfencing);
			}
		}
	}

	private void saveToDB(UserReadResult result, int[] counts) {
		if (result != null && result.code == 0) {
			// Slot 6 is provisional here: when it is non-zero, the authphone branch replaces it
			// with the number of unread entries after merging.
			counts[5] = result.result.authpass.size();
			counts[6] = result.result.authphone.size();
			counts[7] = result.result.ownerchange.size();
			counts[8] = result.result.kickuser.size();
			DaoSession session = MyApplication.getInstance().getDefaultSession();
			if (counts[5] != 0) {
				AuthPassDao dao = session.getAuthPassDao();
				for (AuthPass ap : result.result.authpass) {
					ap.setUserid(userid);
					ap.setTerminalid(result.result.terminalid);
				}
				dao.insertInTx(result.result.authpass);
			}
			if (counts[6] != 0) {
				AuthPhoneDao dao = session.getAuthPhoneDao();
				for (AuthPhone ap : result.result.authphone) {
					ap.setUserid(userid);
					ap.setTerminalid(result.result.terminalid);
					// Entries whose version flag is false count as settled at once and are marked
					// processed and authorized; the rest stay pending.
					if (!ap.version) {
						ap.setIsProcessed(true);
						ap.setIsauth(true);
					}
				}

				// Stored pending requests for this terminal and user, keyed by imei followed by
				// phone, form the base that incoming entries merge into.
				List<AuthPhone> exists = dao
						.queryBuilder()
						.where(AuthPhoneDao.Properties.Terminalid.eq(result.result.terminalid),
								AuthPhoneDao.Properties.Userid.eq(userid),
								AuthPhoneDao.Properties.IsProcessed.eq(false)).list();
				SimpleArrayMap<String, AuthPhone> tmp = new SimpleArrayMap<String, AuthPhone>();
				for (AuthPhone ap : exists) {
					String key = ap.getImei() + ap.getPhone();
					tmp.put(key, ap);
				}

				// An unprocessed request for a known imei+phone only refreshes the stored one
				for (AuthPhone ap : result.result.authphone) {
					String key = ap.getImei() + ap.getPhone();
					if (!ap.getIsProcessed() && tmp.containsKey(key)) {
						AuthPhone oldap = tmp.get(key);
						oldap.setTime(ap.getTime());
						oldap.setIsRead(false);
					} else {
						// Any other entry takes the key. If a stored row already held that key, it
						// is replaced in the map but left unchanged in the database.
						tmp.put(key, ap);
					}
				}

				int realCount = 0;
				// Each unread entry in the map is written back, including stored pending rows that
				// this response did not mention. Rows with no id are inserted and the others are
				// updated. Example: one stored pending request and two incoming pending ones, one
				// of which matches it. The match refreshes the stored row and the other is added,
				// so if the new one is unread, two writes happen and counts[6] becomes 2.
				for (int i = 0; i < tmp.size(); i++) {
					AuthPhone ap = tmp.valueAt(i);
					if (!ap.getIsRead()) {
						realCount++;
						if (ap.get_id() == null) {
							dao.insert(ap);
						} else {
							dao.update(ap);
						}
					}
				}
				counts[6] = realCount;
			}
			if (counts[7] != 0) {
				// Ownership changes and kick notices are stamped with the user and terminal only,
				// with no display name, and are inserted as received.
				OwnerChangeDao dao = session.getOwnerChangeDao();
				for (OwnerChange oc : result.result.ownerchange) {
					oc.setUserid(userid);
					oc.setTerminalid(result.result.terminalid);
				}
				dao.insertInTx(result.result.ownerchange);
			}
			if (counts[8] != 0) {
				KickUserDao dao = session.getKickUserDao();
				for (KickUser ku : result.result.kickuser) {
					ku.setUserid(userid);
					ku.setTerminalid(result.result.terminalid);
				}
				dao.insertInTx(result.result.kickuser);
			}
		}
	}
}
