/*
 * Sends a callupwatch socket request for a user and terminal and turns the reply into its result
 * part, mapping any non-zero code into a ServerExecption so subscribers see failures through
 * onError.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.network.response.CallUpResult;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Wakes the watch for a video call: answers whether it is off and whether it is logged in to the video service.
 */
public class CallUpClient {

    static class CallUpParams {
        /**
         * Fixed values sent with every request; only the three ids vary per call.
         */
        private String cmd = "callupwatch";
        private String channel = "颐养通";
        private String userkey, userid, terminalid;

        CallUpParams(String userkey, String userid, String terminalid) {
            this.userkey = userkey;
            this.userid = userid;
            this.terminalid = terminalid;
        }
    }

    public Observable<CallUpResult.Result> callupWatch(String userkey, String userid, String terminalid) {
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(CallUpResult.class, new CallUpParams(userkey, userid, terminalid))
                .map(new Function<CallUpResult, CallUpResult.Result>() {
                    @Override
                    public CallUpResult.Result apply(CallUpResult r) throws Exception {
                        // A code of 0 is the only success; for example a code of 5 reaches onError
                        // as a ServerExecption built from 5 instead of a result.
                        if (r.code != 0) throw new ServerExecption(r.code);
                        return r.result;
                    }
                }).compose(new ThreadTransformer<CallUpResult.Result>());
    }
}
