package com.obdevex.kids.ui.tool;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

public interface ToolActivityViewDelegate extends ViewDelegate {
    void setTerminal(Terminal terminal);

    /** 1 reset, 2 find the watch, 3 delete, 4 restart, 9 power off. */
    Observable<Integer> onPressActionButton();

    /** A timed power-off, "HH:mm". */
    Observable<String> onShutDown();
}
