/*
 * Contract for the knowledge screen's view. The caller passes in the watch and then today's
 * question, the earlier questions and the star tally. It subscribes to onClick to act on each
 * praise tap.
 */
package com.obdevex.kids.ui.iknowledgenew;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.QueryKnowledgeHistoryResult;
import com.obdevex.kids.network.response.QueryKnowledgeResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;

import java.util.List;

import io.reactivex.Observable;

public interface KnowledgeViewDelegate extends ViewDelegate {
    void setTerminal(Terminal terminal);

    void setData();

    void setCurrentData(QueryKnowledgeResult.Result result);

    void setHistoryData(List<QueryKnowledgeHistoryResult.Result> results);

    void setStars(TerminalAskDataResult result);

    /** Praise taps: {asklistid, stars after this praise, reward}. */
    Observable<String[]> onClick();
}
