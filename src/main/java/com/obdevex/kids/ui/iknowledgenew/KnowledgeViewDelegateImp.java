/*
 * Binds the knowledge layout and turns taps into praise events. setTerminal must come before
 * setData, because setData builds the history adapter from terminal.terminalid. setData also wires
 * the back arrow, the praise button and each history row's make-up tap to praise. praise works out
 * the next star count from the last tally given to setStars and pushes {asklistid, count, reward}
 * to the clicks subject. That count waits in sent until the next setCurrentData shows it.
 * setHistoryData writes to the adapter, so setData must have run first.
 */
package com.obdevex.kids.ui.iknowledgenew;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdevex.kids.R;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.QueryKnowledgeHistoryResult;
import com.obdevex.kids.network.response.QueryKnowledgeResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The knowledge screen: today's question with its answer and picture, the stars, and the earlier questions. */
@EBean
public class KnowledgeViewDelegateImp extends SimpleViewDelegate implements KnowledgeViewDelegate {
    @RootContext
    Activity activity;
    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.knowledge_type_tv)
    TextView typeTv;
    @ViewById(R.id.knowledge_question_tv)
    TextView questionTv;
    @ViewById(R.id.knowledge_answer_tv)
    TextView answerTv;
    @ViewById(R.id.knowledge_sdv)
    SimpleDraweeView picture;
    @ViewById(R.id.knowledge_stars_tv)
    TextView starsTv;
    @ViewById(R.id.knowledge_praise_btn)
    View praiseBtn;
    @ViewById(R.id.knowledge_history_rv)
    RecyclerView historyRv;

    /**
     * A PublishSubject passes on only the taps made after a subscriber joins; taps made before any
     * subscription are dropped.
     */
    private final PublishSubject<String[]> clicks = PublishSubject.create();
    private Terminal terminal;
    private QueryKnowledgeResult.Result current;
    /**
     * This is the last tally from setStars and the base of every praise count; it stays null until
     * a reply with a result arrives.
     */
    private TerminalAskDataResult.Result stars;
    /** The star count of the praise on its way; the server keeps it once the praise succeeds. */
    private int sent = -1;
    private KnowledgeHistoryAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_knowledge;
    }

    @Override
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    @Override
    public void setData() {
        title.setTitle(R.string.aizhishi_title);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // terminal must already be set here, or reading terminalid throws.
        adapter = new KnowledgeHistoryAdapter(activity.getLayoutInflater(), activity, terminal.terminalid);
        adapter.setMakeUpListener(new KnowledgeHistoryAdapter.OnMakeUpClassClickListener() {
            @Override
            public void onMakeUpClick(String asklistid, int position) {
                praise(asklistid);
                // refresh runs straight after the event is pushed and does not wait for the praise
                // to succeed.
                adapter.refresh(asklistid, position);
            }
        });
        historyRv.setLayoutManager(new LinearLayoutManager(activity));
        historyRv.setAdapter(adapter);
        praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setCurrentData has supplied a question do nothing.
                if (current != null) praise(current.asklistid);
            }
        });
    }

    private void praise(String asklistid) {
        // With a tally of 3/10 this sends "4". Before any tally arrives it sends "1" with an empty
        // reward.
        int num = stars == null ? 1 : stars.currentnum + 1;
        sent = num;
        clicks.onNext(new String[]{asklistid, String.valueOf(num), stars == null ? "" : stars.reward});
    }

    private static String part(String askinfo, int i) {
        try {
            // Drops the first character and the last five, splits the rest on "][" and returns
            // piece i. Any failure, such as a null or too short string or too few pieces, returns
            // an empty string.
            return askinfo.substring(1, askinfo.length() - 5).split("]\\[")[i];
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void setCurrentData(QueryKnowledgeResult.Result result) {
        current = result;
        if (sent >= 0 && stars != null) { // reloaded after a successful praise
            stars.currentnum = sent;
            starsTv.setText(stars.currentnum + "/" + stars.totalnum);
            // Cleared so that a later reload does not apply the same count a second time.
            sent = -1;
        }
        typeTv.setText(result.ctype);
        // Pieces 1, 2 and 3 are the question, the answer and the picture file name; piece 0 is not
        // shown.
        questionTv.setText(part(result.askinfo, 1));
        answerTv.setText(part(result.askinfo, 2));
        String file = part(result.askinfo, 3);
        // Only a name ending in .png or .jpg shows the picture, loaded from picurl joined with
        // that name. Any other name, including an empty one from a failed parse, hides the view.
        picture.setVisibility(file.endsWith(".png") || file.endsWith(".jpg") ? View.VISIBLE : View.GONE);
        if (picture.getVisibility() == View.VISIBLE) picture.setImageURI(Uri.parse(result.picurl + file));
    }

    @Override
    public void setHistoryData(List<QueryKnowledgeHistoryResult.Result> results) {
        adapter.setData(results);
    }

    @Override
    public void setStars(TerminalAskDataResult result) {
        // A reply without a result keeps the previous tally, so the next praise still counts from
        // it.
        if (result.result == null) return;
        stars = result.result;
        starsTv.setText(stars.currentnum + "/" + stars.totalnum);
    }

    @Override
    public Observable<String[]> onClick() {
        return clicks;
    }

    @Override
    public void onDestroy() {
        // adapter is null if setData never ran.
        if (adapter != null) adapter.stopPlay();
    }
}
