package com.obdevex.kids.view.chat;

import android.view.View;

/** Click and long-press of a chat bubble. */
public interface Listener {
    void onClick(View view);

    void onLongClick(View view);
}
