/*
 * Each method builds a params object and pairs it with a result class and a Listener, then hands
 * them to the NetworkModel as one SocketRequest. Transport errors and non-zero server codes both
 * end in onNetworkError, so the handler cannot tell them apart. Set and clear share one listener,
 * which means both report through setAIZhiShiBlackboardDataSuccess. onStop forwards to the same
 * NetworkModel.
 */
package com.obdevex.kids.ui.iknowledge;

import com.obdevex.kids.network.NetworkModel;
import com.obdevex.kids.network.request.CheckAiZhiShiVersionParams;
import com.obdevex.kids.network.request.ClearAiZhiShiBlackboardDataParam;
import com.obdevex.kids.network.request.GetTerminalAskData;
import com.obdevex.kids.network.request.SetAiZhiShiBlackboardDataParam;
import com.obdevex.kids.network.response.AiZhiShiVersionResult;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;

/** The question board's server calls; answers reach the handler on the main thread. */
public class QusetionModel implements IChildQUestionModel {
    /**
     * One NetworkModel per instance carries every request, and it is what onStop stops.
     */
    private final NetworkModel networkModel = new NetworkModel();

    /**
     * Holds the handler and routes every transport error to onNetworkError; subclasses add only
     * onSuccess.
     */
    private abstract static class Listener<T> implements NetworkModel.NetworkListener<T> {
        final IQusetionHandler h;

        Listener(IQusetionHandler h) {
            this.h = h;
        }

        @Override
        public void onError(Throwable throwable) {
            h.onNetworkError();
        }
    }

    /**
     * The shared type T ties the result class to the listener that receives it.
     */
    private <T> void load(Object params, Class<T> clazz, Listener<T> listener) {
        networkModel.loadDataFromServer(new NetworkModel.SocketRequest<>(params, listener, clazz));
    }

    @Override
    public void getQuestionVersion(String userid, String userkey, IQusetionHandler h) {
        load(new CheckAiZhiShiVersionParams(userid, userkey), AiZhiShiVersionResult.class, new Listener<AiZhiShiVersionResult>(h) {
            public void onSuccess(AiZhiShiVersionResult r) {
                // Only code 0 counts as success; any other code goes to onNetworkError.
                if (r.code == 0) h.checkVersionSuccess(r);
                else h.onNetworkError();
            }
        });
    }

    @Override
    public void getAskData(String userid, String userkey, String terminalid, int type, IQusetionHandler h) {
        load(new GetTerminalAskData(userid, userkey, terminalid, type), TerminalAskDataResult.class, new Listener<TerminalAskDataResult>(h) {
            public void onSuccess(TerminalAskDataResult r) {
                if (r.code == 0) h.getTerminalDataSuccess(r);
                else h.onNetworkError();
            }
        });
    }

    /**
     * Shared by set and clear: code 0 calls setAIZhiShiBlackboardDataSuccess, anything else
     * onNetworkError.
     */
    private Listener<BasicResult> done(IQusetionHandler h) {
        return new Listener<BasicResult>(h) {
            public void onSuccess(BasicResult r) {
                if (r.code == 0) h.setAIZhiShiBlackboardDataSuccess();
                else h.onNetworkError();
            }
        };
    }

    @Override
    public void setAiZhiShiBlackboardData(String userid, String userkey, String terminalid, int type, int currentnum, String reward, IQusetionHandler h) {
        load(new SetAiZhiShiBlackboardDataParam(userid, userkey, terminalid, type, currentnum, reward), BasicResult.class, done(h));
    }

    @Override
    public void clearAiZhiShiBlackboardData(String userid, String userkey, String terminalid, int type, IQusetionHandler h) {
        load(new ClearAiZhiShiBlackboardDataParam(userid, userkey, terminalid, type), BasicResult.class, done(h));
    }

    @Override
    public void onStop() {
        networkModel.onStop();
    }
}
