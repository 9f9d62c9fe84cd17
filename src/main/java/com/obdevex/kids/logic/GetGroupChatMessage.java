/*
 * Pulls new group voice messages for each terminal of one user and stores them locally. run asks
 * the server for the per-terminal notification list, then process fetches each terminal's group
 * messages with a blocking socket request. process maps those messages to GroupChatMessage rows,
 * inserts them in one transaction and reports the count to PushManager.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GetGroupMessageParams;
import com.obdevex.kids.network.request.GetPushNotificationParams;
import com.obdevex.kids.network.response.GetGroupMessageResult;
import com.obdevex.kids.network.response.GetPushNotificationResult;

import java.util.ArrayList;

public class GetGroupChatMessage implements Runnable {
	private final String userid, userkey;

	/**
	 * Takes the key before the id, the reverse of the field order, so swapping the arguments sends
	 * the wrong values in every request.
	 */
	public GetGroupChatMessage(String userkey, String userid) {
		this.userid = userid;
		this.userkey = userkey;
	}

	@Override
	public void run() {
		final NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
		GetPushNotificationResult result = networkClient.socketBlockingRequest(
				GetPushNotificationResult.class, new GetPushNotificationParams(userkey, userid));
		if (result != null && result.code == 0) {
			final GroupChatMessageDao dao = MyApplication.getInstance().getDefaultSession()
					.getGroupChatMessageDao();
			// Each listed terminal is queried whatever its counts say. A null result or a non-zero
			// code leaves the local store untouched.
			for (GetPushNotificationResult.MessageCount mc : result.result.terminallist) {
				process(networkClient, dao, mc.terminalid);
			}
		}
	}

	private void process(NetworkClient networkClient, GroupChatMessageDao dao, String terminalid) {
		GetGroupMessageResult rlt = networkClient.socketBlockingRequestNew(
				GetGroupMessageResult.class, new GetGroupMessageParams(userkey, userid, terminalid));
		if (rlt != null && rlt.code == 0 && rlt.result.voiceGroupList != null
				&& rlt.result.voiceGroupList.size() != 0) {
			ArrayList<GroupChatMessage> data = new ArrayList<GroupChatMessage>();
			for (GetGroupMessageResult.Voice voice : rlt.result.voiceGroupList) {
				GroupChatMessage message = new GroupChatMessage();
				message.setUserid(userid);
				message.setTerminalid(terminalid);
				// Only upType 1 records a sender; other entries keep the sender unset.
				if (voice.upType == 1) {
					message.setSender(voice.openuserid);
				}
				// A non-numeric timestamp throws NumberFormatException out of run. That drops this
				// terminal's batch and stops the remaining terminals.
				message.setTime(Long.parseLong(voice.longadddatetime));
				message.setContent(voice.msgid);
				// fileType is shifted down by one, so fileType 1 gives type 0 and fileType 2 gives
				// type 1. Any type other than 0 is stored as already processed.
				int type = voice.fileType - 1;
				message.setType(type);
				if (type != 0) {
					message.setIsProcessed(true);
				}
				data.add(message);
			}
			dao.insertInTx(data);
			int newGroup = rlt.result.voiceGroupList.size();
			if (newGroup != 0) {
				PushManager.onNewGroupMessage(terminalid, newGroup);
			}
		}
	}
}
