/*
 * Holds the parts of a chat screen that single and group chat share, leaving what to do with a new
 * voice, a picked picture and a retry to subclasses. init() must run first: it builds the adapter,
 * the recorder and the player. It also registers this object as the static MessageEventHandler
 * handler and on EventBus, both of which onDestroy undoes. Rows ask it to play a voice or show a
 * picture through that handler, while finished downloads and uploads come back as EventBus events
 * that refresh their row.
 */
package com.obdevex.kids.ui.groupchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.AudioService;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.logic.RecoderService;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.view.HoldSpeakButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * What the single and group chat screens share: the message list, hold-to-talk recording, picture
 * picking, voice playback, picture viewing, and rows refreshed when a file is loaded or sent.
 */
public abstract class ChatViewDelegateBase extends SimpleViewDelegate
        implements MessageEventHandler.Handler {
    /**
     * Request code that onActivityResult matches to recognise the gallery reply.
     */
    static final int REQUEST_PICTURE = 1;

    protected BaseActivity activity;
    protected ChatAdapter adapter;
    protected Terminal terminal;
    private RecyclerView recyclerView;
    private TextView tipView;
    private RecoderService recoder;
    private AudioService audio;
    /**
     * elapsedRealtime at the press, used to work out the voice length.
     */
    private long recordStart;

    /** A voice recorded by hold-to-talk (seconds ≥ 1). */
    protected abstract void onVoice(String path, int seconds);

    /** A picture picked from the gallery, copied to a local file. */
    protected abstract void onPicture(String path);

    /** The retry button of a failed message. */
    protected abstract void retry(Object message);

    protected void init(BaseActivity activity, RecyclerView recyclerView, HoldSpeakButton speak, TextView tip) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.tipView = tip;
        adapter = new ChatAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        speak.setOnHoldSpeakListener(speakListener);
        recoder = new RecoderService();
        audio = new AudioService();
        audio.setContext(activity);
        // Rows reach playVoice, playImage and onStopPlay through this static slot; onDestroy
        // clears it.
        MessageEventHandler.setHandler(this);
        // EventBus calls the onEventMainThread methods on the main thread for each posted
        // ChatMessage or GroupChatMessage.
        EventBus.getDefault().register(this);
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
        adapter.setTerminal(terminal);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the rows and jumps to the newest one at the bottom.
     */
    public void setData(List<?> data) {
        adapter.setData(data);
        scrollToEnd();
    }

    public int clear() {
        return adapter.clear();
    }

    public void onMessageRemoved(Object message) {
        adapter.remove(message);
    }

    protected void add(Object message) {
        adapter.addData(message);
        scrollToEnd();
    }

    private void scrollToEnd() {
        // The guard keeps an empty list from scrolling to position -1.
        if (adapter.getItemCount() > 0) recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    protected void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, a cancelled pick and a reply without a content URI.
        if (requestCode != REQUEST_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        // The copy always gets a .jpg name, whatever the picked file's format.
        String path = IOUtil.randomFilePath(".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             FileOutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1. try-with-resources closes both streams
            // even when copying fails, and a failure returns without calling onPicture.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        onPicture(path);
    }

    /** Downloads (LoadChatResource) and uploads (SendChatResource) post the message when done. */
    public void onEventMainThread(ChatMessage message) {
        adapter.update(message);
    }

    public void onEventMainThread(GroupChatMessage message) {
        adapter.update(message);
    }

    //---------------- MessageEventHandler.Handler ----------------
    @Override
    public void onStopPlay(Object message) {
        audio.stop();
        adapter.update(message);
    }

    @Override
    public void playVoice(Object message) {
        DaoSession session = MyApplication.getInstance().getDefaultSession();
        String path;
        // Anything that is not a ChatMessage is cast to GroupChatMessage, so only these two types
        // may arrive here; the same holds in playImage.
        if (message instanceof ChatMessage) {
            ChatMessage m = (ChatMessage) message;
            path = m.getContent();
            // The first play marks the message processed and saves it; later plays skip the
            // database write.
            if (!m.getIsProcessed()) {
                m.setIsProcessed(true);
                session.getChatMessageDao().update(m);
            }
        } else {
            GroupChatMessage m = (GroupChatMessage) message;
            path = m.getContent();
            if (!m.getIsProcessed()) {
                m.setIsProcessed(true);
                session.getGroupChatMessageDao().update(m);
            }
        }
        audio.play(path);
    }

    /** Status 1 (failed) comes from the retry button: it sends or loads again. */
    @Override
    public void playImage(Object message) {
        int status = message instanceof ChatMessage ? ((ChatMessage) message).getStatus() : ((GroupChatMessage) message).getStatus();
        if (status == 1) {
            retry(message);
            adapter.update(message);
            return;
        }
        String path = message instanceof ChatMessage ? ((ChatMessage) message).getContent() : ((GroupChatMessage) message).getContent();
        // Any other status opens the picture file full-screen, and a tap anywhere on it closes the
        // dialog.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setImageURI(Uri.fromFile(new File(path)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }

    private final HoldSpeakButton.OnHoldSpeakListener speakListener = new HoldSpeakButton.OnHoldSpeakListener() {
        @Override
        public void onStart() {
            // Stops any voice being played before recording starts.
            audio.stop();
            // elapsedRealtime does not jump when the wall clock is changed, so the length stays
            // right.
            recordStart = SystemClock.elapsedRealtime();
            recoder.start(IOUtil.randomFilePath(".amr"));
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.chat_release_to_send);
        }

        @Override
        public void onTick(int count) {
            tipView.setText(activity.getString(R.string.chat_seconds_left, count));
        }

        @Override
        public void onMove(boolean in) {
            tipView.setText(in ? R.string.chat_release_to_send : R.string.chat_release_to_cancel);
        }

        @Override
        public void onEnd() {
            tipView.setVisibility(View.GONE);
            // Rounds up to whole seconds: 1200 ms gives 2 and 300 ms gives 1. The max(1, ...)
            // below keeps even a zero-length press at 1 second.
            int seconds = (int) Math.ceil((SystemClock.elapsedRealtime() - recordStart) / 1000.0);
            String path = recoder.stop();
            // A voice is sent only when the recorder returns a path to a non-empty file.
            if (path != null && new File(path).length() > 0) onVoice(path, Math.max(1, seconds));
        }

        @Override
        public void onCancel() {
            tipView.setVisibility(View.GONE);
            // A cancelled press discards the recording and sends nothing.
            recoder.cancel();
        }
    };

    @Override
    public void onStop() {
        // The null check lets onStop run even if init never did.
        if (audio != null) audio.stop();
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in init; this and the release calls expect init to have
        // run.
        EventBus.getDefault().unregister(this);
        MessageEventHandler.setHandler(null);
        audio.release();
        recoder.release();
    }
}
