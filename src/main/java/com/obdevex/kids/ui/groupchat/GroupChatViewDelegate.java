/*
 * Contract between the group chat screen and its caller: the caller hands in the watch and the
 * message rows, subscribes to outgoing messages, and forwards activity results and removed
 * messages.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Intent;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

import java.util.List;

public interface GroupChatViewDelegate extends ViewDelegate {
    void setTerminal(Terminal terminal);

    void setData(List<?> data);

    Observable<GroupChatMessage> onSendMessage();

    /** Returns how many rows were shown before clearing. */
    int clear();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onMessageRemoved(Object message);
}
