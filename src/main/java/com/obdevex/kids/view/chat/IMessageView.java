package com.obdevex.kids.view.chat;

import android.graphics.Rect;

/** A chat bubble: the drawn bubble's bounds and its listener. */
public interface IMessageView {
    Rect getVisiableRect();

    void setListener(Listener listener);
}
