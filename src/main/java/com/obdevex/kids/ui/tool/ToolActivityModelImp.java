/*
 * Turns each watch operation or setting into a socket request built with the stored user key, and
 * for the four commands also the user id. Commands go through send, which reduces the reply to
 * whether its code was 0; the two queries instead map the reply to its payload and throw
 * ServerExecption on a non-zero code, so a refused query reaches the error handler rather than the
 * value handler. ThreadTransformer is composed after the mapping on every path.
 */
package com.obdevex.kids.ui.tool;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.network.request.AddDistrubParams;
import com.obdevex.kids.network.request.DeleteDistrubParams;
import com.obdevex.kids.network.request.HeartRateModeQueryParams;
import com.obdevex.kids.network.request.HeartRateModeUpdateParams;
import com.obdevex.kids.network.request.QueryDistrubParams;
import com.obdevex.kids.network.request.TerminalOperationParams;
import com.obdevex.kids.network.request.UpdateDistrubParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.HeartRateModeResult;
import com.obdevex.kids.network.response.QueryDistrubResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import org.androidannotations.annotations.EBean;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

/** The watch's remote operations and settings; each is sent to the server, which passes it on to the watch. */
@EBean
public class ToolActivityModelImp extends SimpleModel implements ToolActivityModel {
    /**
     * 127 has its low seven bits set; every period added here gets it as its week value.
     */
    static final int WEEK_ALL = 127;
    private final AppDefault appDefault = new AppDefault();

    private Observable<Boolean> send(Object params) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, params)
                .map(new Function<BasicResult, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull BasicResult result) throws Exception {
                        // A non-zero code becomes false rather than an error; a failure of the
                        // request itself still reaches onError.
                        return result.code == 0;
                    }
                })
                .compose(new ThreadTransformer<Boolean>());
    }

    /**
     * Common path for reset, search, resetpower and shutdown: they differ only in the operation
     * name and the optional param, which only shutDown fills.
     */
    private Observable<Boolean> operation(Terminal t, String operation, String param) {
        return send(new TerminalOperationParams(appDefault.getUserkey(), appDefault.getUserid(), t.terminalid, operation, param));
    }

    @Override
    public Observable<Boolean> resetTerminal(Terminal t) {
        return operation(t, "reset", null);
    }

    @Override
    public Observable<Boolean> searchTerminal(Terminal t) {
        return operation(t, "search", null);
    }

    @Override
    public Observable<Boolean> resetPower(Terminal t) {
        return operation(t, "resetpower", null);
    }

    @Override
    public Observable<Boolean> shutDown(Terminal t, String time) {
        // A null time is passed on as a null param, which the interface describes as an immediate
        // power-off.
        return operation(t, "shutdown", time);
    }

    @Override
    public Observable<List<QueryDistrubResult.Data>> queryDistrub(Terminal t) {
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(QueryDistrubResult.class, new QueryDistrubParams(appDefault.getUserkey(), t.terminalid))
                .map(new Function<QueryDistrubResult, List<QueryDistrubResult.Data>>() {
                    @Override
                    public List<QueryDistrubResult.Data> apply(@NonNull QueryDistrubResult result) throws Exception {
                        // Throwing inside map routes a server rejection to the subscriber's error
                        // handler, not its success handler.
                        if (result.code != 0) throw new ServerExecption(result.code);
                        return result.result;
                    }
                })
                .compose(new ThreadTransformer<List<QueryDistrubResult.Data>>());
    }

    @Override
    public Observable<Boolean> addDistrub(Terminal t, String begintime, String endtime) {
        // The final argument, 1, sits where updateDistrub passes isopen.
        return send(new AddDistrubParams(appDefault.getUserkey(), t.terminalid, begintime, endtime, WEEK_ALL, 1));
    }

    @Override
    public Observable<Boolean> updateDistrub(QueryDistrubResult.Data d) {
        // Sends the whole period back as it stands, so a change to isopen must already be set on d
        // before calling.
        return send(new UpdateDistrubParams(appDefault.getUserkey(), d.disturbid, d.begintime, d.endtime, d.week, d.isopen));
    }

    @Override
    public Observable<Boolean> deleteDistrub(QueryDistrubResult.Data d) {
        return send(new DeleteDistrubParams(appDefault.getUserkey(), d.disturbid));
    }

    @Override
    public Observable<HeartRateModeResult.Result> queryHeartRateMode(Terminal t) {
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(HeartRateModeResult.class, new HeartRateModeQueryParams(appDefault.getUserkey(), t.terminalid))
                .map(new Function<HeartRateModeResult, HeartRateModeResult.Result>() {
                    @Override
                    public HeartRateModeResult.Result apply(@NonNull HeartRateModeResult result) throws Exception {
                        if (result.code != 0) throw new ServerExecption(result.code);
                        return result.result;
                    }
                })
                .compose(new ThreadTransformer<HeartRateModeResult.Result>());
    }

    @Override
    public Observable<Boolean> updateHeartRateMode(Terminal t, boolean open) {
        // Always sends the full-day span 00:00 to 23:59 with a fixed "1"; only the last flag
        // follows the switch.
        return send(new HeartRateModeUpdateParams(appDefault.getUserkey(), t.terminalid, "00:00", "23:59", "1", open ? "1" : "0"));
    }
}
