/*
 * Builds the group chat screen on ChatViewDelegateBase. It wires the back button, the emoji pager
 * and the click handlers. Typed text, recorded voice and picked pictures all go through send. send
 * builds a GroupChatMessage for the logged-in user, adds it to the list at once and then emits it
 * on sendSubject to whoever subscribed through onSendMessage. setTerminal must run before any
 * send, because send reads the terminal's id and group members.
 */
package com.obdevex.kids.ui.groupchat;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.entities.EmojiData;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.logic.SendChatResource;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.view.HoldSpeakButton;
import com.obdevex.kids.view.MyFragmentPagerAdapter;
import com.obdevex.kids.view.Title;

import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * The family group chat: text with emoji, hold to talk, pictures.
 */
@EBean
public class GroupChatViewDelegateImp extends ChatViewDelegateBase implements GroupChatViewDelegate,
        EmojiFragment.OnEmojiconClickedListener {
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
    EditText input_et;
    @ViewById
    ViewPager emoji_vp;

    /**
     * A PublishSubject replays nothing, so a message emitted before anyone subscribes to
     * onSendMessage reaches no one.
     */
    private final PublishSubject<GroupChatMessage> sendSubject = PublishSubject.create();
    private final AppDefault appDefault = new AppDefault();

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_chat;
    }

    @AfterViews
    void afterViews() {
        // The base class gets the list, speak button and tip view here, before the title and pager
        // are set up.
        init(context, recycler_view, speak_btn, record_tip_tv);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        List<Fragment> pages = new ArrayList<>();
        // One page per 20 emoji, rounded up: with 45 emoji, i = 0, 1, 2 pass (0, 20, 40 < 45),
        // giving 3 pages; an empty table gives none.
        for (int i = 0; i * 20 < EmojiData.DATA.length; i++) pages.add(EmojiFragment.newInstance(i, false));
        emoji_vp.setAdapter(new MyFragmentPagerAdapter(context.getSupportFragmentManager(), pages));
    }

    @Override
    public void setTerminal(Terminal terminal) {
        super.setTerminal(terminal);
        // The count shown is guardians plus one, or 1 when the list is null; for example, 2
        // guardians show 3.
        title.setTitle(context.getString(R.string.group_chat_title, terminal.name,
                terminal.guardians == null ? 1 : terminal.guardians.size() + 1));
    }

    @Override
    public Observable<GroupChatMessage> onSendMessage() {
        return sendSubject;
    }

    @Click
    void emoji_iv() {
        emoji_vp.setVisibility(emoji_vp.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Click
    void picture_iv() {
        pickPicture();
    }

    @Click
    void send_btn() {
        String text = input_et.getText().toString();
        // Whitespace-only input is ignored and left in the box; any other text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) return;
        input_et.setText("");
        // Type codes as used here: 2 text, 1 picture, 0 voice, with extraInfo carrying the voice
        // length in seconds.
        send(text, 2, 0);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // A null emojicon is the delete key: a single DEL key-down makes the EditText remove a
        // character as the keyboard would.
        if (emojicon == null) {
            input_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            // A missing selection reports -1, so both ends are clamped to 0, and min/max orders a
            // backwards selection; for a selection from 5 back to 2, the emoji replaces the text
            // between 2 and 5.
            int start = Math.max(input_et.getSelectionStart(), 0);
            int end = Math.max(input_et.getSelectionEnd(), 0);
            input_et.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
        }
    }

    @Override
    protected void onVoice(String path, int seconds) {
        send(path, 0, seconds);
    }

    @Override
    protected void onPicture(String path) {
        send(path, 1, 0);
    }

    private void send(String content, int type, int extraInfo) {
        String userid = appDefault.getUserid();
        GroupChatMessage message = new GroupChatMessage(null, 0, true, userid, terminal.terminalid, userid,
                System.currentTimeMillis(), content, extraInfo, type, true);
        QueryGroupInfoResult.Data me = Controller.findByOpenId(terminal.groupInfos, userid);
        // isLeft false marks the message as this user's own, which retry uses to choose re-upload
        // over re-download.
        message.isLeft = false;
        message.name = me.relation;
        message.icon = Controller.getUserIcon(me);
        // The row is added before the message is emitted, so it shows before the send's outcome is
        // known.
        add(message);
        sendSubject.onNext(message);
    }

    /** A failed upload of mine is sent again; a failed download is loaded again. */
    @Override
    protected void retry(Object message) {
        // Only GroupChatMessage rows are expected; any other object throws ClassCastException
        // here.
        GroupChatMessage m = (GroupChatMessage) message;
        if (m.isLeft) {
            LoadChatResource.loadGroupResource(m, appDefault.getUserkey(), appDefault.getUserid());
        } else {
            SendChatResource.sendMessage(m, appDefault.getUserkey(), appDefault.getUserid());
        }
    }
}
