/*
 * Sends the setmonitor socket request for a user and watch and turns the reply into its result
 * object. A nonzero reply code ends the stream with ServerExecption; otherwise the result is
 * emitted. ThreadTransformer sets the threads on which the caller's subscriber runs.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.network.response.SetMonitorResult;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Remote listening: asks the watch to call the given number back silently.
 */
public class MonitorClient {

    /**
     * The field names and values, with cmd and channel fixed, make up the request object handed to
     * socketRequest.
     */
    static class SetMonitorParams {
        private String cmd = "setmonitor";
        private String channel = "颐养通";
        private String userkey, userid, terminalid, username;

        SetMonitorParams(String userkey, String userid, String terminalid, String username) {
            this.userkey = userkey;
            this.userid = userid;
            this.terminalid = terminalid;
            this.username = username;
        }
    }

    public Observable<SetMonitorResult.Result> setMonitor(String userkey, String userid, String terminalid, String username) {
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(SetMonitorResult.class, new SetMonitorParams(userkey, userid, terminalid, username))
                .map(new Function<SetMonitorResult, SetMonitorResult.Result>() {
                    @Override
                    public SetMonitorResult.Result apply(SetMonitorResult r) throws Exception {
                        // Code 0 means success; any other code, for example 3, ends the Observable
                        // with ServerExecption(3) and emits no result.
                        if (r.code != 0) throw new ServerExecption(r.code);
                        return r.result;
                    }
                }).compose(new ThreadTransformer<SetMonitorResult.Result>());
    }
}
