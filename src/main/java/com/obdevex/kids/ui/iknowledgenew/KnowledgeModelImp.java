/*
 * Each call builds a request from the stored user id and key plus the terminal, and all are passed
 * through ThreadTransformer. The first two use socketRequestV5 and map the reply to its result,
 * turning a non-zero code into a ServerExecption on the error path. The last two use socketRequest
 * and return the raw reply, so the caller must check its code.
 */
package com.obdevex.kids.ui.iknowledgenew;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.network.request.GetTerminalAskData;
import com.obdevex.kids.network.request.QueryIKnowledgeParams;
import com.obdevex.kids.network.request.QueryKnowledgeHistoryParams;
import com.obdevex.kids.network.request.SetAiZhiShiBlackboardDataParam;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryKnowledgeHistoryResult;
import com.obdevex.kids.network.response.QueryKnowledgeResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/** The knowledge card's server calls; every answer is delivered on the main thread. */
@EBean
public class KnowledgeModelImp extends SimpleModel implements KnowledgeModel {
    /**
     * The id and key are read at each call, not when the bean is built.
     */
    private final AppDefault appDefault = new AppDefault();

    private NetworkClient client() {
        return MyApplication.getInstance().getNetworkClient();
    }

    @Override
    public Observable<QueryKnowledgeResult.Result> getKnowledgeData(String terminalid) {
        return client().socketRequestV5(QueryKnowledgeResult.class, new QueryIKnowledgeParams(appDefault.getUserid(), appDefault.getUserkey(), terminalid))
                .map(new Function<QueryKnowledgeResult, QueryKnowledgeResult.Result>() {
                    @Override
                    public QueryKnowledgeResult.Result apply(QueryKnowledgeResult r) throws Exception {
                        // A reply with code 0 but a null result still fails, as
                        // ServerExecption(0).
                        if (r.code != 0 || r.result == null) throw new ServerExecption(r.code);
                        return r.result;
                    }
                }).compose(new ThreadTransformer<QueryKnowledgeResult.Result>());
    }

    @Override
    public Observable<List<QueryKnowledgeHistoryResult.Result>> getKnowledgeHistory(String terminalid, String asklistid) {
        return client().socketRequestV5(QueryKnowledgeHistoryResult.class, new QueryKnowledgeHistoryParams(appDefault.getUserid(), appDefault.getUserkey(), terminalid, asklistid))
                .map(new Function<QueryKnowledgeHistoryResult, List<QueryKnowledgeHistoryResult.Result>>() {
                    @Override
                    public List<QueryKnowledgeHistoryResult.Result> apply(QueryKnowledgeHistoryResult r) throws Exception {
                        if (r.code != 0) throw new ServerExecption(r.code);
                        // Unlike the card data, history checks only the code, and a null list
                        // becomes an empty one.
                        return r.result == null ? new ArrayList<QueryKnowledgeHistoryResult.Result>() : r.result;
                    }
                }).compose(new ThreadTransformer<List<QueryKnowledgeHistoryResult.Result>>());
    }

    @Override
    public Observable<TerminalAskDataResult> getStarNum(String terminalid, int type) {
        // The raw reply is returned with its code unchecked.
        return client().socketRequest(TerminalAskDataResult.class, new GetTerminalAskData(appDefault.getUserid(), appDefault.getUserkey(), terminalid, type))
                .compose(new ThreadTransformer<TerminalAskDataResult>());
    }

    @Override
    public Observable<BasicResult> setKnowledgePraiseData(String terminalid, String asklistid, int type, int num, String reward) {
        // The praise reuses the blackboard params, with asklistid as the extra last argument; the
        // reply's code is left to the caller.
        return client().socketRequest(BasicResult.class, new SetAiZhiShiBlackboardDataParam(appDefault.getUserid(), appDefault.getUserkey(), terminalid, type, num, reward, asklistid))
                .compose(new ThreadTransformer<BasicResult>());
    }
}
