/*
 * Runs the knowledge screen for one terminal. Once the views exist, it loads the current question,
 * then the history list for that question's asklistid, and the star count, and passes each result
 * to the view delegate. It also turns each click from the view delegate into a praise request, and
 * after a success code it reloads the current question. All subscriptions share one
 * CompositeDisposable, which is created in afterViews and disposed in onDestroy. The terminal
 * extra reaches the view delegate in afterInject, which AndroidAnnotations runs before afterViews.
 */
package com.obdevex.kids.ui.iknowledgenew;

import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryKnowledgeHistoryResult;
import com.obdevex.kids.network.response.QueryKnowledgeResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class KnowledgeActivity extends BaseActivity {
    @Bean(KnowledgeViewDelegateImp.class)
    KnowledgeViewDelegate viewDelegate;

    @Bean(KnowledgeModelImp.class)
    KnowledgeModel model;
    private CompositeDisposable compositeDisposable;

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Extra
    Terminal terminal;

    /**
     * Runs after the extra and beans are injected, so the view delegate already holds the terminal
     * when afterViews calls setData.
     */
    @AfterInject
    void afterInject() {
        viewDelegate.setTerminal(terminal);
    }

    @AfterViews
    void afterViews() {
        viewDelegate.setData();
        // The composite is created here, not at the field, so onDestroy must null-check it in case
        // afterViews never ran.
        compositeDisposable = new CompositeDisposable();

        Disposable disposable = model.getKnowledgeData(terminal.terminalid)
                .subscribe(new Consumer<QueryKnowledgeResult.Result>() {
                               @Override
                               public void accept(final QueryKnowledgeResult.Result result) throws Exception {
                                   viewDelegate.setCurrentData(result);
                                   // The history request has to wait for this result because it
                                   // needs result.asklistid. It goes into the same composite so it
                                   // is disposed along with the others.
                                   compositeDisposable.add(model.getKnowledgeHistory(terminal.terminalid, result.asklistid)
                                           .subscribe(new Consumer<List<QueryKnowledgeHistoryResult.Result>>() {
                                               @Override
                                               public void accept(List<QueryKnowledgeHistoryResult.Result> results) throws Exception {
                                                   viewDelegate.setHistoryData(results);
                                               }
                                           }));
                               }
                           }
                );


        compositeDisposable.add(disposable);

        //获取星数量
        disposable = model.getStarNum(terminal.terminalid, 1)
                .subscribe(new Consumer<TerminalAskDataResult>() {
                    @Override
                    public void accept(TerminalAskDataResult terminalAskDataResult) throws Exception {
                        viewDelegate.setStars(terminalAskDataResult);
                    }
                });

        compositeDisposable.add(disposable);


        disposable = viewDelegate.onClick()
                .flatMap(new Function<String[], ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(String[] strings) throws Exception {
                        // The clicked array is read by index: element 0 and element 2 are sent as
                        // strings, and element 1 is parsed as an int. For example, {"a","3","b"}
                        // becomes setKnowledgePraiseData(terminalid, "a", 1, 3, "b"). A
                        // non-numeric element 1 throws NumberFormatException and goes down the
                        // error path below.
                        return model.setKnowledgePraiseData(terminal.terminalid, strings[0],
                                1,
                                Integer.parseInt(strings[1]), strings[2]);
                    }
                })
                .filter(new Predicate<BasicResult>() {
                    @Override
                    public boolean test(BasicResult basicResult) throws Exception {
                        // Only code 0 goes on to the toast and the reload. Any other code is
                        // dropped with no feedback.
                        return basicResult.code == 0;
                    }
                }).flatMap(new Function<BasicResult, ObservableSource<QueryKnowledgeResult.Result>>() {
                    @Override
                    public ObservableSource<QueryKnowledgeResult.Result> apply(BasicResult basicResult) throws Exception {
                        Toast.makeText(KnowledgeActivity.this, getString(R.string.knowledge_good), Toast.LENGTH_SHORT).show();
                        return model.getKnowledgeData(terminal.terminalid);
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })
                .retry()
                .subscribe(new Consumer<QueryKnowledgeResult.Result>() {
                    @Override
                    public void accept(QueryKnowledgeResult.Result result) throws Exception {
                        viewDelegate.setCurrentData(result);
                    }
                });

        compositeDisposable.add(disposable);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before afterViews created
        // the composite.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a named Umeng analytics event each time the screen resumes.
        MobclickAgent.onEvent(this, "aizhishiView");
    }
}
