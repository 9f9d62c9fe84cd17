/*
 * Builds the voice-reminder screen through AndroidAnnotations injection and turns user actions
 * into streams: pull-to-refresh through SwipeRefreshObservable, each row's delete tap into
 * deleteSubject, and a confirmed clean into cleanSubject. The subscriber does the work and calls
 * back setData, deleteSuccess or an error method, and each of these stops the refresh spinner. The
 * list field mirrors what the adapter shows, and setData replaces it with a fresh copy. afterViews
 * must run before setData because it creates the adapter.
 */
package com.obdevex.kids.ui.voice_remind;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.VoiceScheduleListResult;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.SwipeRefreshObservable;
import com.obdevex.kids.view.SimpleAdapter;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

@EBean
public class Voice_remind_ViewDelegateImp extends SimpleViewDelegate implements Voice_remind_ViewDelegate {
    @RootContext
    BaseActivity context;
    @ViewById(R.id.voice_title)
    Title voice_title;
    @ViewById(R.id.voice_swipe)
    SwipeRefreshLayout voice_swipe;
    @ViewById(R.id.voice_recycler)
    RecyclerView voice_recycler;
    @ViewById(R.id.voice_empty)
    TextView voice_empty;

    /**
     * PublishSubjects emit only to current subscribers, so a tap made before anyone subscribes to
     * onDelete or onClean is dropped.
     */
    PublishSubject<VoiceScheduleListResult.Data> deleteSubject = PublishSubject.create();
    PublishSubject<List<VoiceScheduleListResult.Data>> cleanSubject = PublishSubject.create();
    List<VoiceScheduleListResult.Data> list = new ArrayList<>();
    Adapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_remind;
    }

    @AfterViews
    void afterViews() {
        voice_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        voice_recycler.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter(LayoutInflater.from(context));
        voice_recycler.setAdapter(adapter);
    }

    @Override
    public void setTerminal(Terminal terminal) {
        // terminal.name fills the placeholder in the title format string.
        voice_title.setTitle(String.format(context.getString(R.string.voice_remind_title), terminal.name));
    }

    @Override
    public Observable<Object> onRefresh() {
        return new SwipeRefreshObservable(voice_swipe);
    }

    @Override
    public void setData(List<VoiceScheduleListResult.Data> data) {
        // Data arriving ends a pull-to-refresh, so the spinner stops here.
        voice_swipe.setRefreshing(false);
        // Copying keeps later edits made here, in deleteSuccess, off the caller's list. A null
        // argument becomes an empty list, which makes the empty label visible.
        list = data == null ? new ArrayList<VoiceScheduleListResult.Data>() : new ArrayList<>(data);
        adapter.setData(list);
        voice_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public Observable<VoiceScheduleListResult.Data> onDelete() {
        return deleteSubject;
    }

    @Override
    public void deleteSuccess(VoiceScheduleListResult.Data data) {
        // List.remove uses equals, so the Data passed back must match an element. setData then
        // copies the list again, redraws it and updates the empty label.
        list.remove(data);
        setData(list);
    }

    @Click(R.id.voice_clean)
    void clean() {
        // With nothing to clean, no confirmation dialog appears.
        if (list.isEmpty()) return;
        // The one-element array lets the click listener reach the dialog built in this same
        // expression. A captured local must be effectively final, and the dialog is not assigned
        // until build() returns.
        final CustomDialog[] dialog = new CustomDialog[1];
        dialog[0] = new CustomDialog.Builder(context)
                .setTitle(R.string.voice_remind_clean)
                .setText(R.string.voice_remind_clean_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        // This emits the current list object itself, not a copy.
                        cleanSubject.onNext(list);
                    }
                }).build();
        dialog[0].show();
    }

    @Override
    public Observable<List<VoiceScheduleListResult.Data>> onClean() {
        return cleanSubject;
    }

    @Override
    public void onNetworkError(int op) {
        // Errors also stop the spinner, so a failed refresh does not leave it running. The op
        // argument is not used here.
        voice_swipe.setRefreshing(false);
        PromptUtil.toast(context, R.string.app_no_connection);
    }

    @Override
    public void onServerError(int op, int code) {
        voice_swipe.setRefreshing(false);
        PromptUtil.toast(context, R.string.operation_failed);
    }

    class Adapter extends SimpleAdapter<VoiceScheduleListResult.Data, ViewHolder> {
        Adapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.item_voice_remind, parent, false));
        }

        @Override
        protected void bindViewHolder(final VoiceScheduleListResult.Data item, ViewHolder holder, int position) {
            holder.time.setText(item.remindtime);
            holder.title.setText(item.title);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is the row's Data captured as final, and the listener is reset on every
                    // bind, so a recycled row always reports the item it now shows.
                    deleteSubject.onNext(item);
                }
            });
        }
    }

    /**
     * Finds the three row views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time, title, delete;

        ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.voice_item_time);
            title = (TextView) itemView.findViewById(R.id.voice_item_title);
            delete = (TextView) itemView.findViewById(R.id.voice_item_delete);
        }
    }
}
