package com.obdevex.kids.logic.call;

import com.obdevex.kids.entities.Terminal;

/**
 * Does what the call dialogs ask for (the home model implements it).
 */
public interface CallHandler {
    void checkVideoPayState(Terminal terminal);

    void call(String areacode, String mobile);

    void startVideoCall(Terminal terminal);

    void monitor(Terminal terminal, String areacode, String mobile);

    void alipay(Terminal terminal, String productId);

    void wxpay(Terminal terminal, String productId);
}
