/*
 * Builds outgoing voice and picture messages for the current watch, shows them in the list at once
 * and publishes them on a stream for the caller to send. onVoice and onPicture, overridden from
 * the base class, receive the file path. setTerminal must come before any send, because each
 * message takes the watch id from the terminal and the sender's relation and icon from its group
 * info. Praise and camera clicks are exposed as streams rather than handled here.
 */
package com.obdevex.kids.ui.singlechat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.logic.SendChatResource;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.ui.groupchat.ChatViewDelegateBase;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.view.HoldSpeakButton;
import com.obdevex.kids.view.Title;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * Chat with the watch: hold to talk, send a picture, ask the watch to take a photo, praise.
 */
@EBean
public class SingleChatViewDelegateImp extends ChatViewDelegateBase implements SingleChatViewDelegate {
    @RootContext
    BaseActivity context;
    @ViewById
    Title title;
    @ViewById
    RecyclerView recycler_view;
    @ViewById
    HoldSpeakButton speak_btn;
    @ViewById
    TextView record_tip_tv;
    @ViewById
    View camera_iv;

    /**
     * Hot subject: messages published before the caller subscribes are not replayed, so
     * onSendMessage must be subscribed before the user can send.
     */
    private final PublishSubject<ChatMessage> sendSubject = PublishSubject.create();
    private final PublishSubject<Object> praiseSubject = PublishSubject.create();
    private final AppDefault appDefault = new AppDefault();

    @Override
    public int getLayoutId() {
        return R.layout.activity_single_chat;
    }

    @AfterViews
    void afterViews() {
        init(context, recycler_view, speak_btn, record_tip_tv);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        title.setRightButton(R.drawable.icon_praise, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view itself is the emitted item; subscribers learn only that praise
                // was pressed.
                praiseSubject.onNext(v);
            }
        });
    }

    @Override
    public void setTerminal(Terminal terminal) {
        super.setTerminal(terminal);
        title.setTitle(terminal.name);
    }

    @Click
    void picture_iv() {
        pickPicture();
    }

    @Override
    public Observable<ChatMessage> onSendMessage() {
        return sendSubject;
    }

    @Override
    public Observable<Object> onClickRemoteCamera() {
        return RxView.clicks(camera_iv);
    }

    @Override
    public Observable<Object> onClickPraise() {
        return praiseSubject;
    }

    @Override
    protected void onVoice(String path, int seconds) {
        // Voice messages are type 0 and carry the recording length in seconds as extraInfo;
        // pictures below are type 1 with 0.
        send(path, 0, seconds);
    }

    @Override
    protected void onPicture(String path) {
        send(path, 1, 0);
    }

    private void send(String path, int type, int extraInfo) {
        String userid = appDefault.getUserid();
        ChatMessage message = new ChatMessage(null, 0, true, userid, terminal.terminalid,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), path, extraInfo, type, true);
        // Looks up the current user among the watch's group members by user id; that member's
        // relation becomes the sender name shown.
        QueryGroupInfoResult.Data me = Controller.findByOpenId(terminal.groupInfos, userid);
        message.isLeft = false;
        message.name = me.relation;
        message.icon = Controller.getUserIcon(me);
        // Added to the list before publishing, so the message appears at once, whatever the send
        // later reports.
        add(message);
        sendSubject.onNext(message);
    }

    /** A failed upload is sent again; a failed download of the watch's file is loaded again. */
    @Override
    protected void retry(Object message) {
        ChatMessage m = (ChatMessage) message;
        // isLeft marks a message from the watch; send sets it false for the user's own messages,
        // so those go back through the upload path.
        if (m.isLeft) {
            LoadChatResource.loadSingleResource(m, appDefault.getUserkey(), appDefault.getUserid());
        } else {
            SendChatResource.sendMessage(m, appDefault.getUserkey(), appDefault.getUserid());
        }
    }
}
