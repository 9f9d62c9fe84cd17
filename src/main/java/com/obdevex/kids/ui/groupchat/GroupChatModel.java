package com.obdevex.kids.ui.groupchat;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

import java.util.List;

/**
 * Data source for the family group chat. getData emits a list only after onNewMessage is called.
 */
public interface GroupChatModel extends Model {
    void onNewMessage();

    Observable<List<? extends Object>> getData(Terminal terminal);

    void send(GroupChatMessage message);

    void clear(String terminalId);

    void delete(Object message);
}
