/*
 * Backs a RecyclerView of chat messages, holding an untyped list of message objects and the
 * current Terminal, and rendering every row with a MessageView. Callers push data in through
 * setData, addData, update, remove and clear. Each of these edits the list and sends the matching
 * RecyclerView change notification. Messages are matched by reference, not by equals.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.chat.MessageView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Null until the first setData or addData; every reader treats null as an empty list.
     */
    private List list;
    private Context context;
    private Terminal terminal;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    /**
     * The first call adopts the given list itself as storage; later calls append its items.
     * Example: with 10 rows shown, appending 5 notifies insertion of range (10, 5).
     */
    public void setData(List<? extends Object> list) {
        if (this.list == null) {
            this.list = list;
            notifyDataSetChanged();
        } else {
            int index = this.list.size();
            for (int i = 0; i < list.size(); i++) {
                this.list.add(list.get(i));
            }
            notifyItemRangeInserted(index, list.size());
        }
    }

    public void addData(Object message) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(message);
        // The new item sits at index size-1, so one row is inserted there.
        notifyItemRangeInserted(list.size()-1, 1);
    }


    public void update(Object message) {
        if (list == null) return;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == message) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void remove(Object message) {
        if (list == null) return;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == message) {
                list.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Returns how many rows were shown before clearing, so callers can tell whether anything was
     * removed.
     */
    public int clear() {
        int count = getItemCount();
        if (list != null) {
            list.clear();
        }
        notifyDataSetChanged();
        return count;
    }

    public boolean isLastMessage(Object message) {
        if (list == null || list.size() <= 0) return false;
        return list.get(list.size() - 1) == message;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets the same MessageView, which picks its own look from the message given in
        // setData.
        MessageView messageView = new MessageView(context);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder ViewHolder = new ViewHolder(messageView);
        return ViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The terminal passed is whatever setTerminal last stored, which is null if it was never
        // called.
        Object message = list.get(position);
        ((MessageView) holder.itemView).setData(message, terminal);
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
