/*
 * Callbacks for question board requests: one success per request kind, and onNetworkError for
 * every failure.
 */
package com.obdevex.kids.ui.iknowledge;

import com.obdevex.kids.network.response.AiZhiShiVersionResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;

public interface IQusetionHandler {
    void checkVersionSuccess(AiZhiShiVersionResult result);

    void getTerminalDataSuccess(TerminalAskDataResult result);

    void setAIZhiShiBlackboardDataSuccess();

    void onNetworkError();
}
