/*
 * Requests behind the knowledge card: the current question data, its history, the star count and
 * the praise update, each for one terminal.
 */
package com.obdevex.kids.ui.iknowledgenew;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryKnowledgeHistoryResult;
import com.obdevex.kids.network.response.QueryKnowledgeResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;

import java.util.List;

import io.reactivex.Observable;

public interface KnowledgeModel extends Model {
    Observable<QueryKnowledgeResult.Result> getKnowledgeData(String terminalid);

    Observable<List<QueryKnowledgeHistoryResult.Result>> getKnowledgeHistory(String terminalid, String asklistid);

    Observable<TerminalAskDataResult> getStarNum(String terminalid, int type);

    Observable<BasicResult> setKnowledgePraiseData(String terminalid, String asklistid, int type, int num, String reward);
}
