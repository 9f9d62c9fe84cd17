/*
 * Card that shows two terminals in one inflated layout, each with icon, name, family group chat
 * button, one-to-one chat button, call button and two unread badges. init only looks up the views,
 * and no button reacts until setTerminal runs, since it stores both terminals in t1 and t2, fills
 * both halves and attaches the click handlers. The chat buttons and the icon open
 * GroupChatActivity_, SingleChatActivity_ or GrowUpActivity_ with the terminal under the
 * "terminal" extra, and the call button passes it to CallManager.checkVideoPayState.
 * onActivityStart and the two onNew...Message methods refresh the badges from counts stored on
 * those terminals.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.ui.groupchat.GroupChatActivity_;
import com.obdevex.kids.ui.growup.GrowUpActivity_;
import com.obdevex.kids.ui.singlechat.SingleChatActivity_;
import com.facebook.drawee.view.SimpleDraweeView;

public class DoubleTerminalView2 extends LinearLayout {


    /**
     * Views for the first terminal, t1; the fields ending in 2 mirror them for t2.
     */
    private SimpleDraweeView terminal_icon;
    private TextView terminalName;
    private TextView buttonCall;
    private TextView buttonGroupChat;
    private TextView buttonSingleChat;

    private BadgeView badgeSingleChat;
    private BadgeView badgeGroupChat;

    private SimpleDraweeView terminal_icon2;
    private TextView terminalName2;
    private TextView buttonCall2;
    private TextView buttonGroupChat2;
    private TextView buttonSingleChat2;

    private BadgeView badgeSingleChat2;
    private BadgeView badgeGroupChat2;

    /**
     * Terminals currently shown; null until setTerminal runs, which the refresh methods check
     * before touching badges.
     */
    private Terminal t1;
    private Terminal t2;

    public DoubleTerminalView2(Context context) {
        super(context);

        init(context);
    }


    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflated with this as parent and attachToRoot true, so the layout's views become
        // children of this LinearLayout and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.include_terminal_2, this, true);

        terminal_icon = (SimpleDraweeView) findViewById(R.id.terminal_icon);
        terminalName = (TextView) findViewById(R.id.name_tv);

        buttonCall = (TextView) findViewById(R.id.call_btn);
        buttonGroupChat = (TextView) findViewById(R.id.group_chat_btn);
        buttonSingleChat = (TextView) findViewById(R.id.single_chat_btn);

        badgeSingleChat = (BadgeView) findViewById(R.id.badge_single);
        badgeGroupChat = (BadgeView) findViewById(R.id.badge_group);


        terminal_icon2 = (SimpleDraweeView) findViewById(R.id.terminal_icon2);
        terminalName2 = (TextView) findViewById(R.id.name_tv2);

        buttonCall2 = (TextView) findViewById(R.id.call_btn2);
        buttonGroupChat2 = (TextView) findViewById(R.id.group_chat_btn2);
        buttonSingleChat2 = (TextView) findViewById(R.id.single_chat_btn2);

        badgeSingleChat2 = (BadgeView) findViewById(R.id.badge_single2);
        badgeGroupChat2 = (BadgeView) findViewById(R.id.badge_group2);
    }

    /**
     * Both terminals and their guardians lists are dereferenced without checks, so neither may be
     * null. Each call rewrites both halves and replaces every click handler.
     */
    public void setTerminal(Terminal terminal, Terminal terminal2) {

        t1 = terminal;
        t2 = terminal2;
        terminal_icon.setImageURI(terminal.icon);
        terminalName.setText(terminal.name);

        // Guardians plus the terminal itself
        int count = terminal.guardians.size() + 1;
        // Label is the chat_family string with the count in brackets, e.g. two guardians give
        // "(3)".
        buttonGroupChat.setText(getResources().getString(R.string.chat_family) + "(" + count + ")");
        // gender 1 picks the talk_with_him text; any other value picks talk_with_her.
        buttonSingleChat.setText(terminal.gender == 1?R.string.talk_with_him:R.string.talk_with_her);

        badgeGroupChat.setMessageCount(terminal.groupChatCount);
        badgeSingleChat.setMessageCount(terminal.singleChatCount);


        // Handlers read t1 at click time rather than the parameter, so they open whichever
        // terminal is stored when tapped.
        buttonGroupChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GroupChatActivity_.class);
                intent.putExtra("terminal", t1);
                getContext().startActivity(intent);
            }
        });

        buttonSingleChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SingleChatActivity_.class);
                intent.putExtra("terminal", t1);
                getContext().startActivity(intent);
            }
        });

        buttonCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call button starts no activity itself; it hands the terminal to
                // CallManager.checkVideoPayState.
                CallManager.checkVideoPayState(t1);
            }
        });

        terminal_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GrowUpActivity_.class);
                intent.putExtra("terminal", t1);
                getContext().startActivity(intent);
            }
        });

        // The second half repeats the first with terminal2 and the views ending in 2.
        terminal_icon2.setImageURI(terminal2.icon);
        terminalName2.setText(terminal2.name);

        int count2 = terminal2.guardians.size() + 1;
        buttonGroupChat2.setText(getResources().getString(R.string.chat_family) + "(" + count2 + ")");
        buttonSingleChat2.setText(terminal2.gender == 1?R.string.talk_with_him:R.string.talk_with_her);

        badgeGroupChat2.setMessageCount(terminal2.groupChatCount);
        badgeSingleChat2.setMessageCount(terminal2.singleChatCount);


        buttonGroupChat2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GroupChatActivity_.class);
                intent.putExtra("terminal", t2);
                getContext().startActivity(intent);
            }
        });

        buttonSingleChat2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SingleChatActivity_.class);
                intent.putExtra("terminal", t2);
                getContext().startActivity(intent);
            }
        });

        buttonCall2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CallManager.checkVideoPayState(t2);
            }
        });

        terminal_icon2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GrowUpActivity_.class);
                intent.putExtra("terminal",t2);
                getContext().startActivity(intent);
            }
        });

    }

    /**
     * Re-reads both unread counts of each stored terminal into its badges; a half whose terminal
     * is still null is left as it is.
     */
    public void onActivityStart() {

        if(t1 != null)
            badgeSingleChat.setMessageCount(t1.singleChatCount);

        if(t1 != null)
         badgeGroupChat.setMessageCount(t1.groupChatCount);


        if(t2 != null)
             badgeSingleChat2.setMessageCount(t2.singleChatCount);

        if(t2 != null)
            badgeGroupChat2.setMessageCount(t2.groupChatCount);
    }

    /**
     * Matches terminalid against t1 first, then t2, so if both share the id only the first half
     * changes; t1.terminalid must be non-null for equals. The badge is set from the stored
     * terminal's singleChatCount, so the new total has to be in that field before this call.
     */
    public void onNewSingleMessage(String terminalid, int count) {
        if (t1 != null && t1.terminalid.equals(terminalid)) {
            badgeSingleChat.setMessageCount(t1.singleChatCount);
        }else if(t2 != null && t2.terminalid.equals(terminalid)){
            badgeSingleChat2.setMessageCount(t2.singleChatCount);
        }
    }

    /**
     * Same matching as onNewSingleMessage, refreshing the group badge from groupChatCount.
     */
    public void onNewGroupMessage(String terminalid, int count) {
        if (t1 != null && t1.terminalid.equals(terminalid)) {
            badgeGroupChat.setMessageCount(t1.groupChatCount);
        } else if (t2 != null && t2.terminalid.equals(terminalid)) {
            badgeGroupChat2.setMessageCount(t2.groupChatCount);
        }
    }
}
