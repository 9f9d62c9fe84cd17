/*
 * Static hub that routes clicks in chat views to whichever screen has registered handlers. Each
 * listener wrapper captures one message object and forwards clicks and long clicks through static
 * fields. Each handler kind holds only one receiver at a time: a new setter call replaces the old
 * one, and null turns forwarding off. Voice playback is tracked in currentPlayingItem, so starting
 * a new voice or finishing playback tells the handler to stop the previous item.
 */
package com.obdevex.kids.logic;

import android.util.Log;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;

/** 聊天界面点击事件处理的中间类
 *
 */
public class MessageEventHandler {

    // 开始播放消息
    public interface Handler {
        void onStopPlay(Object chatMessage);
        void playImage(Object chatMessage);
        void playVoice(Object chatMessage);
    }

    public static void setHandler(Handler _handler) {
        handler = _handler;
    }

    public interface AuthPhoneHandler {
        void onAuthPhone(AuthPhone _authPhone, boolean _isAuth);
    }

    public static void setAuthPhoneHandler(AuthPhoneHandler _authPhoneHandler) {
        authPhoneHandler = _authPhoneHandler;
    }

    public interface LongPressHandler {
        void onLongPress(View anchorView, boolean add, Object chatMessage);
    }

    public static void setLongPressHandler(LongPressHandler _longPressHandler) {
        longPressHandler = _longPressHandler;
    }

    /**
     * Called when playback ends: it reports the tracked item as stopped, then clears it so a later
     * click does not stop it a second time.
     */
    public static void onPlayCompletion() {
        if (handler != null && currentPlayingItem != null) {
            handler.onStopPlay(currentPlayingItem);
        }
        currentPlayingItem = null;
    }

    /**
     * The previous item is stopped first even when it is the same message; the new item is
     * recorded even if no handler is set.
     */
    private static void onClickVoice(Object chatMessage) {
        if (handler != null && currentPlayingItem != null) {
            handler.onStopPlay(currentPlayingItem);
        }
        currentPlayingItem = chatMessage;
        if (handler != null) {
            handler.playVoice(chatMessage);
        }
    }

    /**
     * Image clicks leave currentPlayingItem untouched, so a voice message can keep playing while
     * an image opens.
     */
    private static void onClickImage(Object chatMessage) {
        Log.e("aaa","eee");
        if (handler != null) {
            Log.e("ccc","c");
            handler.playImage(chatMessage);
        }
    }

    public static void onAuthPhone(AuthPhone _authPhone, boolean _isAuth) {
        if (authPhoneHandler != null) {
            authPhoneHandler.onAuthPhone(_authPhone, _isAuth);
        }
    }
    /**
     * A long press is dropped silently when there is no registered handler or the anchor view is
     * null.
     */
    public static void showPopWindow(View anchorView, boolean add, Object chatMessage) {
        if (longPressHandler != null && anchorView != null) {
            longPressHandler.onLongPress(anchorView, add, chatMessage);
        }
    }

    /**
     * These static fields outlive the screen that registered them until they are replaced or set
     * to null.
     */
    private static Handler handler;
    private static LongPressHandler longPressHandler;
    private static AuthPhoneHandler authPhoneHandler;
    /**
     * Holds the message last passed to playVoice, or null when nothing is playing.
     */
    private static Object currentPlayingItem;

    public static class ImageClickListenerWrapper implements View
            .OnClickListener {

        private Object chatMessage;

        public ImageClickListenerWrapper(Object _chatMessage) {
            this.chatMessage = _chatMessage;
        }

        @Override
        public void onClick(View view) {
            onClickImage(this.chatMessage);
        }
    }

    public static class AuthPhoneClickListener implements View.OnClickListener {
        private AuthPhone authPhone;
        /**
         * Starts at 0, so the first click always passes the 1000 ms check.
         */
        private long timeMillis;
        public AuthPhoneClickListener(AuthPhone _authPhone){
            this.authPhone = _authPhone;
        }

        @Override
        public void onClick(View view) {
            long nowTimeMillis = System.currentTimeMillis();
            long delTime = nowTimeMillis - timeMillis;
            // Debounce: a click within 1000 ms of the last accepted one is ignored and does not
            // move the timer. For example, after a click accepted at t, one at t+800 is dropped
            // and one at t+1200 is accepted.
            if (delTime > 1000) {
                timeMillis = nowTimeMillis;
            }else {
                return;
            }
            // Only the pass_tv view means approve; any other view this listener is attached to
            // means reject.
            if (view.getId() == R.id.pass_tv) {
                onAuthPhone(this.authPhone, true);
            } else {
                onAuthPhone(this.authPhone, false);
            }
        }
    }

    public static class VoiceListenerWrapper implements com.obdevex.kids.view.chat.Listener {

        private Object chatMessage;

        public VoiceListenerWrapper(Object _chatMessage) {
            this.chatMessage = _chatMessage;
        }

        @Override
        public void onClick(View view) {
            onClickVoice(this.chatMessage);
        }

        @Override
        public void onLongClick(View view) {
            // A group message with no sender is passed as add=true; for a direct message, isLeft
            // is passed as add. Any other type shows no popup.
            if (this.chatMessage instanceof GroupChatMessage) {
                GroupChatMessage gcMsg = (GroupChatMessage) this.chatMessage;
                boolean add = gcMsg.getSender() == null;
                showPopWindow(view, add, gcMsg);
            } else if (this.chatMessage instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) this.chatMessage;
                showPopWindow(view, chatMessage.isLeft, chatMessage);
            }
        }
    }

    public static class ImageListenerWrapper implements com.obdevex.kids.view.chat.Listener {

        private Object chatMessage;

        public ImageListenerWrapper(Object _chatMessage) {
            this.chatMessage = _chatMessage;
        }

        @Override
        public void onClick(View view) {
            onClickImage(this.chatMessage);
        }

        @Override
        public void onLongClick(View view) {
            // An image long press always passes add=true, while a text long press always passes
            // false.
            showPopWindow(view, true, this.chatMessage);
        }
    }

    public static class TextListenerWrapper implements com.obdevex.kids.view.chat.Listener {

        private Object chatMessage;

        public TextListenerWrapper(Object _chatMessage) {
            this.chatMessage = _chatMessage;
        }

        @Override
        public void onClick(View view) {
            // do nothing
        }

        @Override
        public void onLongClick(View view) {
            showPopWindow(view, false, this.chatMessage);
        }
    }

    public interface ImageViewSizeChangeListener{
        void onImageViewSizeChanged(View view);
    }

    private static ImageViewSizeChangeListener onSizeChangeListener;

    /**
     * 提供给播放消息view 回调
     * @param view
     */
    public static void onImageViewSizeChanged(View view) {
        // The view is forwarded only when a listener is registered; otherwise the size change is
        // ignored.
        if (onSizeChangeListener != null) {
            onSizeChangeListener.onImageViewSizeChanged(view);
        }
    }

    public static void setOnImageViewSizeChangeListener(ImageViewSizeChangeListener listener){
        onSizeChangeListener = listener;
    }
}
