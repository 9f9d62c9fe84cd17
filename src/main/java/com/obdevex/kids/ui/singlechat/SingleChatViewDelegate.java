/*
 * Declares what the one-to-one chat screen needs from its view: showing a watch and its messages,
 * streams of sent messages and of remote-camera and praise clicks, and row removal and result
 * forwarding.
 */
package com.obdevex.kids.ui.singlechat;

import android.content.Intent;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

import java.util.List;

public interface SingleChatViewDelegate extends ViewDelegate {
    void setTerminal(Terminal terminal);

    void setData(List<?> data);

    Observable<ChatMessage> onSendMessage();

    Observable<Object> onClickRemoteCamera();

    Observable<Object> onClickPraise();

    /** Returns how many rows were shown before clearing. */
    int clear();

    void onMessageRemoved(Object message);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
