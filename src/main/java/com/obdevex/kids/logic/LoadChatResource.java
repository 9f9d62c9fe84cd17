/*
 * Downloads the media file behind a chat message on a shared I/O executor and records the outcome
 * on that message. Each runnable builds a JSON body from the user key, the user id and the message
 * content, which holds the server message id before the download. It sets the status to 0, runs a
 * blocking file load, then writes back the local path or a failure status. It then updates the row
 * through its DAO and posts the message on the EventBus. Voice messages (type 0) also get their
 * playback length in whole seconds, from getDuration, stored as extra info.
 */
package com.obdevex.kids.logic;

import android.media.MediaPlayer;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.ChatMessageDao;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadChatResource {


    /**
     * Runnable for a one-to-one message; the message object is changed in place and then saved, so
     * a caller holding the same instance sees the new content and status.
     */
    static class LoadSingleResource implements Runnable {
        private ChatMessage message;
        private String userkey;
        private String userid;

        public LoadSingleResource(ChatMessage message, String userkey, String userid) {
            this.message = message;
            this.userkey = userkey;
            this.userid = userid;
        }

        @Override
        public void run() {
            // The current content goes in as msgid; a JSONException ends the run before the
            // message or the network is touched.
            JSONObject jsonObject = new JSONObject();
            String body;
            try {
                jsonObject.put("userkey", userkey)
                        .put("userid", userid)
                        .put("msgid", message.getContent());
                body = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            MyApplication app = MyApplication.getInstance();
            NetworkClient client = app.getNetworkClient();
            ChatMessageDao dao = app.getDefaultSession().getChatMessageDao();

            // Status stays 0 during the load and ends as 2 on success or 1 on failure; it is saved
            // only by the update at the end.
            if (message.getStatus() != 0) {
                message.setStatus(0);
            }

            byte cmd1, cmd2;
            String path;
            // Type 0 goes to a fresh .amr path and every other type to a .jpg path, each with its
            // own pair of command bytes; the timestamp keeps file names distinct.
            if (message.getType() == 0) {
                cmd1 = 0x03;
                cmd2 = 0x05;
                path = IOUtil.randomFilePath(System.currentTimeMillis() + ".amr");
            } else {
                cmd1 = 0x06;
                cmd2 = 0x07;
                path = IOUtil.randomFilePath(System.currentTimeMillis() + ".jpg");
            }

            // Success means only a non-null return; the local path chosen above, not the returned
            // value, becomes the new content.
            boolean isSuccess = client.loadFileBlocking(body, cmd1, cmd2, path) != null;
            Logger.i("load resource with msgid: " + message.getContent()
                    + ", result: " + isSuccess);
            if (isSuccess) {
                message.setContent(path);
                message.setStatus(2);
                if (message.getType() == 0) {
                    message.setExtraInfo(getDuration(path));
                }
            } else {
                message.setStatus(1);
            }
            // The update and the post run for both outcomes, so subscribers get the message
            // whether it loaded or failed.
            dao.update(message);
            EventBus.getDefault().post(message);
        }
    }


    /**
     * Group counterpart of LoadSingleResource; here the content becomes the value the loader
     * returns, types other than 0 and 1 pass a null path, and every call uses 0xff as its second
     * command byte.
     */
    static class LoadGroupResource implements Runnable {
        private GroupChatMessage message;
        private String userkey;
        private String userid;

        public LoadGroupResource(GroupChatMessage message, String userkey, String userid) {
            this.message = message;
            this.userkey = userkey;
            this.userid = userid;
        }

        @Override
        public void run() {
            JSONObject jsonObject = new JSONObject();
            String body;
            try {
                jsonObject.put("userkey", userkey)
                        .put("userid", userid)
                        .put("msgid", message.getContent());
                body = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            MyApplication app = MyApplication.getInstance();
            NetworkClient client = app.getNetworkClient();
            GroupChatMessageDao dao = app.getDefaultSession().getGroupChatMessageDao();

            if (message.getStatus() != 0) {
                message.setStatus(0);
            }

            String result;
            if (message.getType() == 0) {
                String path = IOUtil.randomFilePath(System.currentTimeMillis() + ".amr");
                result = client.loadFileBlockingNew(body, (byte) 0x03, (byte) 0xff, path);
            } else if (message.getType() == 1) {
                String path = IOUtil.randomFilePath(System.currentTimeMillis() + ".jpg");
                result = client.loadFileBlockingNew(body, (byte) 0x06, (byte) 0xff, path);
            } else {
                result = client.loadFileBlockingNew(body, (byte) 0x06, (byte) 0xff, null);
            }
            boolean isSuccess = result != null;
            Logger.i("load resource with msgid: " + message.getContent()
                    + ", result: " + isSuccess);
            if (isSuccess) {
                message.setContent(result);
                message.setStatus(2);
                if (message.getType() == 0) {
                    message.setExtraInfo(getDuration(result));
                }
            } else {
                message.setStatus(1);
            }
            dao.update(message);
            EventBus.getDefault().post(message);
        }
    }


    /**
     * Returns at once; the work runs on NetworkClient.ioExecutor, so the result arrives only
     * through the DAO update and the EventBus post.
     */
    public static void loadGroupResource(GroupChatMessage message, String userkey, String userid) {
        NetworkClient.ioExecutor.execute(new LoadGroupResource(message, userkey, userid));
    }

    public static void loadSingleResource(ChatMessage message, String userkey, String userid) {
        NetworkClient.ioExecutor.execute(new LoadSingleResource(message, userkey, userid));
    }


    /**
     * Returns the audio length in seconds, rounded up and capped at 15. The 1000 ms default stays
     * when the path is null or MediaPlayer throws, which gives 1. Example: 4200 ms gives ceil(4.2)
     * = 5, and 20000 ms gives 20, which is capped to 15.
     */
    public static int getDuration(String path) {
        int duration = 1000;
        if (path != null) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the player is released whether or not prepare succeeded.
                mediaPlayer.release();
            }
        }
        duration = (int) Math.ceil(duration * 1.0 / 1000);
        return Math.min(duration, 15);
    }
}
