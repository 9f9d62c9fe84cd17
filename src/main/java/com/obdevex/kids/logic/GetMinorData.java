package com.obdevex.kids.logic;

import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.utils.CombineBitmap;

/**
 * Prepares what the chat cards show beside the main data: each watch's family-group avatar.
 */
public class GetMinorData implements Runnable {
    private final Terminal[] terminals;

    public GetMinorData(Terminal[] terminals) {
        this.terminals = terminals;
    }

    @Override
    public void run() {
        for (Terminal terminal : terminals) {
            CombineBitmap.getGroupIcon(terminal);
        }
    }
}
