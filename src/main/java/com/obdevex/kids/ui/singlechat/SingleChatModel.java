/*
 * Declares the chat operations the activity needs: a pulse-driven data stream, sending, remote
 * camera and praise requests, and deletion of stored messages.
 */
package com.obdevex.kids.ui.singlechat;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

import java.util.List;

public interface SingleChatModel extends Model {
  void onNewMessage();

  Observable<List<? extends Object>> getData(Terminal terminal);

  void send(ChatMessage message);

  Observable<Boolean> remoteCamera(String terminalId);

  Observable<Boolean> addPraise(String terminalId);

  void clear(String terminalId);

  void delete(Object obj);
}
