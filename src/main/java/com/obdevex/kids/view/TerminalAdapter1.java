/*
 * A RecyclerView adapter that lists terminals' group chats by overriding SimpleAdapter's
 * createViewHolder and bindViewHolder hooks. Each row shows the group icon, an unread badge, a
 * title built from the group_chat_title format with the name and member count, the last message
 * with its time, and a do-not-disturb marker. A row click passes that row's Terminal to the
 * Listener set through setListener. update(terminalId) asks for a redraw of the matching rows.
 */
package com.obdevex.kids.view;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 终端群聊信息的适配器
 */
public class TerminalAdapter1 extends SimpleAdapter<Terminal, TerminalAdapter1.ViewHolder> {

    /**
     * A format string read once from resources; it is filled with the terminal name and the member
     * count in bindViewHolder.
     */
    private final String pattern;

    public TerminalAdapter1(LayoutInflater inflater) {
        super(inflater);
        pattern = inflater.getContext().getString(R.string.group_chat_title);
    }

    /**
     * Matches on terminalid and notifies every position that matches, so duplicates are all
     * refreshed; when nothing matches, nothing happens.
     */
    public void update(String terminalId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).terminalid.equals(terminalId)) notifyItemChanged(i);
        }
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_terminal_group_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(Terminal terminal, ViewHolder holder, int position) {
        holder.icon_sdv.setImageURI(terminal.groupIcon);
        holder.badge.setMessageCount(terminal.groupChatCount);
        // 群聊数，  是监护人的数量加上终端
        holder.subject_tv.setText(String.format(pattern, terminal.name, terminal.guardians.size() + 1));
        // The date is cleared in the empty case because holders are recycled and would otherwise
        // keep a time from a previously bound row.
        if (TextUtils.isEmpty(terminal.lastGroupMessage)) {
            holder.info_tv.setText(R.string.no_chat_log);
            holder.date_tv.setText("");
        } else {
            holder.info_tv.setText(terminal.lastGroupMessage);
            holder.date_tv.setText(terminal.lastGroupMessageDatetime);
        }
        if (terminal.groupIsDistrub == 1) // 开启免打扰
            holder.state_iv.setVisibility(View.VISIBLE);
        else // 关闭免打扰
            holder.state_iv.setVisibility(View.INVISIBLE);
        // A new wrapper is made on each bind and captures the listener current at that moment, so
        // a later setListener reaches rows only once they are bound again.
        holder.itemView.setOnClickListener(new ListenerWrapper(terminal, listener));
    }

    // 群聊终端的点击事件
    static class ListenerWrapper implements View.OnClickListener {

        private Listener listener;
        private Terminal terminal;

        public ListenerWrapper(Terminal terminal, Listener listener) {
            this.terminal = terminal;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored.
            if (listener != null) listener.onClick(terminal);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView icon_sdv; // 群聊头像

        BadgeView badge;   // 新消息的数量

        TextView subject_tv; // 群聊的主题  成员数, 名字
        TextView info_tv;  // 聊天的内容
        ImageView state_iv;  // 是否是打扰状态
        TextView date_tv; // 聊天时间


        public ViewHolder(View itemView) {
            super(itemView);
            icon_sdv = (SimpleDraweeView) itemView.findViewById(R.id.icon_sdv);
            badge = (BadgeView) itemView.findViewById(R.id.badge);

            subject_tv = (TextView) itemView.findViewById(R.id.subject_tv);
            info_tv = (TextView) itemView.findViewById(R.id.info_tv);
            state_iv = (ImageView) itemView.findViewById(R.id.state_iv);

            date_tv = (TextView) itemView.findViewById(R.id.date_tv);
        }
    }

    /**
     * Handed to each row's ListenerWrapper when the row is bound.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onClick(Terminal terminal);
    }
}
