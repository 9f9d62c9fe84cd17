/*
 * Sends a chat message in two phases. On the caller's thread the message is marked read with
 * status 0 and inserted or updated in its table. A task on NetworkClient.ioExecutor then uploads
 * it with a blocking send, stores the final status and posts the message. One overload handles
 * one-to-one ChatMessage rows; the other handles GroupChatMessage rows and uses
 * sendFileBlockingNew. EventBus subscribers receive the same message object after its status has
 * changed.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.ChatMessageDao;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.network.NetworkClient;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a message the user sends (read, status 0), uploads it over the binary port on
 * NetworkClient.ioExecutor, then stores and broadcasts its new status: 2 sent, 1 failed.
 * Request: [cmd] + JSON {userkey, userid, terminalid, fileType (1 voice, 2 picture, 3 text),
 * duration} + the file. cmd 0x04 is a voice, 0x08 a picture or a text (answered with 0x04).
 */
public class SendChatResource {
    static final byte CMD_VOICE = 0x04, CMD_FILE = 0x08;

    public static void sendMessage(final ChatMessage message, String userkey, String userid) {
        final ChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getChatMessageDao();
        message.setStatus(0);
        message.setIsRead(true);
        // A message without an id is new and is inserted. One that is already stored, such as a
        // resend, is updated in place, so it is not stored twice.
        if (message.get_id() == null) dao.insert(message);
        else dao.update(message);
        // The JSON body is built on the caller's thread before the task is queued; the message's
        // extra info is sent as the duration.
        final String body = body(userkey, userid, message.getTo(), message.getType(), message.getExtraInfo());
        NetworkClient.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkClient client = MyApplication.getInstance().getNetworkClient();
                // Type 0 is sent with the voice command and every other type with CMD_FILE. This
                // call blocks the executor thread until it returns true or false.
                boolean ok = client.sendFileBlocking(body, message.getType() == 0 ? CMD_VOICE : CMD_FILE, message.getContent());
                message.setStatus(ok ? 2 : 1);
                dao.update(message);
                // The update and the post both run on the executor thread, after the upload has
                // finished.
                EventBus.getDefault().post(message);
            }
        });
    }

    public static void sendMessage(final GroupChatMessage message, String userkey, String userid) {
        final GroupChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao();
        message.setStatus(0);
        message.setIsRead(true);
        if (message.get_id() == null) dao.insert(message);
        else dao.update(message);
        final String body = body(userkey, userid, message.getTerminalid(), message.getType(), message.getExtraInfo());
        NetworkClient.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkClient client = MyApplication.getInstance().getNetworkClient();
                boolean ok;
                if (message.getType() == 2) {
                    // Type 2 is text. Its content string is encoded as UTF-8 bytes and sent as the
                    // file part; other types pass their content unchanged.
                    ok = client.sendFileBlockingNew(body, CMD_FILE, message.getContent().getBytes(java.nio.charset.Charset.forName("UTF-8")));
                } else {
                    ok = client.sendFileBlockingNew(body, message.getType() == 0 ? CMD_VOICE : CMD_FILE, message.getContent());
                }
                message.setStatus(ok ? 2 : 1);
                dao.update(message);
                EventBus.getDefault().post(message);
            }
        });
    }

    private static String body(String userkey, String userid, String terminalid, int type, int duration) {
        try {
            // fileType is the local type plus one. For example, type 0 becomes fileType 1 (voice)
            // and type 2 becomes 3 (text).
            return new JSONObject().put("userkey", userkey).put("userid", userid).put("terminalid", terminalid)
                    .put("fileType", type + 1).put("duration", duration).toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown as an unchecked exception, so callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }
}
