/*
 * Shows the watch's tools as a grid and routes each tap by its code. Search goes straight out on
 * actionSubject, while power off, restart, reset and delete go out there only after a confirm
 * dialog; a timed power-off asks for a time and goes out on shutDownSubject, leaving the
 * subscriber to run them. Do-not-disturb periods and the heart-rate switch are read and written
 * here through the model: the period dialog is rebuilt from a fresh query after each accepted
 * change, and the heart-rate dialog closes once the switch is saved. setTerminal must run before
 * the confirm, disturb, heart-rate or voice paths, since each reads terminal.
 */
package com.obdevex.kids.ui.tool;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.widgets.WheelTimePicker;
import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Operation;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.HeartRateModeResult;
import com.obdevex.kids.network.response.QueryDistrubResult;
import com.obdevex.kids.ui.voice_remind.Voice_remindActivity_;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * The watch's tools. Remote operations leave through onPressActionButton / onShutDown; the
 * settings (do-not-disturb periods, heart rate) and the voice reminders are handled here.
 */
@EBean
public class ToolActivityViewDelegateImpl extends SimpleViewDelegate implements ToolActivityViewDelegate {
    /**
     * These values are what actionSubject emits; the order of the tiles in the grid comes from
     * CODES, not from the values.
     */
    static final int SEARCH = 2, POWER_OFF = 9, RESTART = 4, TIMED_POWER_OFF = 8, DISTURB = 5, HEART_RATE = 6, VOICE_REMIND = 7, RESET = 1, DELETE = 3;
    /**
     * CODES and TEXTS are parallel: index i gives a tile's code and its label, and a tile's
     * adapter position is that index, so reordering one means reordering the other.
     */
    static final int[] CODES = {SEARCH, POWER_OFF, RESTART, TIMED_POWER_OFF, DISTURB, HEART_RATE, VOICE_REMIND, RESET, DELETE};
    static final int[] TEXTS = {R.string.tool_search, R.string.tool_power_off, R.string.tool_restart, R.string.tool_timed_power_off,
            R.string.tool_disturb, R.string.tool_heart_rate, R.string.tool_voice_remind, R.string.tool_reset, R.string.tool_delete};

    @RootContext
    BaseActivity context;
    @ViewById(R.id.tool_title)
    Title tool_title;
    @ViewById(R.id.tool_recycler)
    RecyclerView tool_recycler;
    @Bean(ToolActivityModelImp.class)
    ToolActivityModel model;

    /**
     * Hot subjects: emissions made before the caller subscribes are lost.
     */
    PublishSubject<Integer> actionSubject = PublishSubject.create();
    PublishSubject<String> shutDownSubject = PublishSubject.create();
    OperationAdapter adapter;
    Terminal terminal;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tool;
    }

    @AfterViews
    void afterViews() {
        tool_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With three spans, the first three tiles share one row and every later tile takes
                // a full row; position 4, for example, returns 3 and fills its row alone.
                return position < 3 ? 1 : 3;
            }
        });
        tool_recycler.setLayoutManager(manager);
        adapter = new OperationAdapter(LayoutInflater.from(context));
        List<Operation> operations = new ArrayList<>();
        // One Operation per code in CODES order; every tile gets the same two images and only the
        // label differs.
        for (int i = 0; i < CODES.length; i++) {
            Operation o = new Operation();
            o.img = R.drawable.tool_operation_large;
            o.img2 = R.drawable.tool_operation_small;
            o.text = context.getString(TEXTS[i]);
            operations.add(o);
        }
        adapter.setData(operations);
        tool_recycler.setAdapter(adapter);
        // Listeners are set as rows attach, so recycled views get one too, and the position is
        // read at click time because a recycled view can stand for another position.
        tool_recycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOperation(CODES[tool_recycler.getChildAdapterPosition(view)]);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
        tool_title.setTitle(terminal.name);
    }

    /**
     * Search emits at once, commands that change the watch wait for confirmation, and the
     * remaining codes open their own dialog or screen.
     */
    void onOperation(final int code) {
        switch (code) {
            case SEARCH:
                actionSubject.onNext(code);
                break;
            case POWER_OFF:
            case RESTART:
            case RESET:
            case DELETE:
                // One-element array so the button listener, created before build returns, can
                // still reach the dialog to dismiss it.
                final CustomDialog[] confirm = new CustomDialog[1];
                // indexOf maps the code back to its TEXTS entry; RESET (1), for example, sits at
                // index 7 and gives tool_reset, used for both title and message.
                confirm[0] = new CustomDialog.Builder(context)
                        .setTitle(TEXTS[indexOf(code)])
                        .setText(String.format(context.getString(R.string.tool_confirm), context.getString(TEXTS[indexOf(code)]), terminal.name))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirm[0].dismiss();
                                actionSubject.onNext(code);
                            }
                        }).build();
                confirm[0].show();
                break;
            case TIMED_POWER_OFF:
                final WheelTimePicker picker = new WheelTimePicker(context);
                final CustomDialog[] timed = new CustomDialog[1];
                timed[0] = new CustomDialog.Builder(context)
                        .setTitle(R.string.tool_timed_power_off)
                        .setCustomView(picker)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timed[0].dismiss();
                                // The picked time is emitted as "HH:mm" on shutDownSubject for the
                                // subscriber to act on.
                                shutDownSubject.onNext(time(picker));
                            }
                        }).build();
                timed[0].show();
                break;
            case DISTURB:
                showDisturb();
                break;
            case HEART_RATE:
                showHeartRate();
                break;
            case VOICE_REMIND:
                Intent intent = new Intent(context, Voice_remindActivity_.class);
                intent.putExtra("terminal", terminal);
                context.startActivity(intent);
                break;
        }
    }

    static int indexOf(int code) {
        // Linear search over the nine codes; -1 comes only for a code outside CODES, and every
        // caller here passes one from CODES.
        for (int i = 0; i < CODES.length; i++) if (CODES[i] == code) return i;
        return -1;
    }

    static String time(WheelTimePicker picker) {
        // Zero-padded, so hour 7 and minute 5 give "07:05"; Locale.US keeps ASCII digits whatever
        // the device locale.
        return String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
    }

    /**
     * Shared error handler for every model call here: any error, including a ServerExecption from
     * a query, shows the same no-connection toast.
     */
    private final Consumer<Throwable> networkError = new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception {
            PromptUtil.toast(context, R.string.app_no_connection);
        }
    };

    /** Reopens the period list after a change the server took. */
    private Consumer<Boolean> reload(final CustomDialog dialog) {
        return new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean ok) throws Exception {
                // On false the dialog stays open with its old state, so the user can try again.
                if (!ok) {
                    PromptUtil.toast(context, R.string.operation_failed);
                    return;
                }
                // On success the dialog is replaced by a new one built from a fresh query, which
                // also redraws every check mark from the server's data.
                dialog.dismiss();
                showDisturb();
            }
        };
    }

    void showDisturb() {
        model.queryDistrub(terminal).subscribe(new Consumer<List<QueryDistrubResult.Data>>() {
            @Override
            public void accept(@NonNull List<QueryDistrubResult.Data> list) throws Exception {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Assigned only after the loop; the item listeners read dialog[0] when clicked, by
                // which point the dialog exists.
                final CustomDialog[] dialog = new CustomDialog[1];
                for (final QueryDistrubResult.Data d : list) {
                    CheckedTextView item = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.item_disturb, layout, false);
                    item.setText(d.begintime + " - " + d.endtime);
                    // isopen 1 shows checked; any other value shows unchecked.
                    item.setChecked(d.isopen == 1);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toggle is written into d first because updateDistrub sends d as
                            // it stands; old is kept to undo it if the server refuses or the
                            // request fails.
                            final int old = d.isopen;
                            d.isopen = old == 1 ? 0 : 1;
                            model.updateDistrub(d).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(@NonNull Boolean ok) throws Exception {
                                    // Restores the model value; the check mark was never changed
                                    // locally, since a CheckedTextView does not toggle on click by
                                    // itself, so nothing on screen needs undoing.
                                    if (!ok) d.isopen = old;
                                    reload(dialog[0]).accept(ok);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    d.isopen = old;
                                    networkError.accept(throwable);
                                }
                            });
                        }
                    });
                    item.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning true consumes the long press, so no click toggle follows
                            // the delete.
                            model.deleteDistrub(d).subscribe(reload(dialog[0]), networkError);
                            return true;
                        }
                    });
                    layout.addView(item);
                }
                // An empty list still opens the dialog, with a placeholder line, so a first period
                // can be added.
                if (list.isEmpty()) {
                    TextView empty = new TextView(context);
                    empty.setText(R.string.tool_disturb_empty);
                    layout.addView(empty);
                }
                dialog[0] = new CustomDialog.Builder(context)
                        .setTitle(R.string.tool_disturb)
                        .setCustomView(layout)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.tool_disturb_add, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissed first; showAddDisturb builds its own dialog, and after
                                // a successful add reload brings the list back.
                                dialog[0].dismiss();
                                showAddDisturb();
                            }
                        }).build();
                dialog[0].show();
            }
        }, networkError);
    }

    void showAddDisturb() {
        LinearLayout layout = new LinearLayout(context);
        final WheelTimePicker begin = new WheelTimePicker(context);
        final WheelTimePicker end = new WheelTimePicker(context);
        // Both pickers get zero width and weight 1, so they split the row equally, begin on the
        // left and end on the right.
        layout.addView(begin, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(end, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        final CustomDialog[] dialog = new CustomDialog[1];
        dialog[0] = new CustomDialog.Builder(context)
                .setTitle(R.string.tool_disturb_add)
                .setCustomView(layout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add dialog stays open until the server accepts; reload then closes
                        // it and reopens the refreshed list.
                        model.addDistrub(terminal, time(begin), time(end)).subscribe(reload(dialog[0]), networkError);
                    }
                }).build();
        dialog[0].show();
    }

    void showHeartRate() {
        model.queryHeartRateMode(terminal).subscribe(new Consumer<HeartRateModeResult.Result>() {
            @Override
            public void accept(@NonNull HeartRateModeResult.Result mode) throws Exception {
                // Inflated with no parent because it becomes the dialog's custom view directly.
                final CheckedTextView item = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.item_disturb, null, false);
                item.setText(R.string.tool_heart_rate_open);
                // heartrateopen is a string; only "1" shows checked, and null or any other value
                // shows unchecked.
                item.setChecked("1".equals(mode.heartrateopen));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the local check mark changes; nothing is sent until the confirm
                        // button.
                        item.setChecked(!item.isChecked());
                    }
                });
                final CustomDialog[] dialog = new CustomDialog[1];
                dialog[0] = new CustomDialog.Builder(context)
                        .setTitle(R.string.tool_heart_rate)
                        .setCustomView(item)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the check state at confirm time; the dialog closes only on
                                // success, so a refused change can be retried from the same
                                // dialog.
                                model.updateHeartRateMode(terminal, item.isChecked()).subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(@NonNull Boolean ok) throws Exception {
                                        PromptUtil.toast(context, ok ? R.string.operation_success : R.string.operation_failed);
                                        if (ok) dialog[0].dismiss();
                                    }
                                }, networkError);
                            }
                        }).build();
                dialog[0].show();
            }
        }, networkError);
    }

    @Override
    public Observable<Integer> onPressActionButton() {
        return actionSubject;
    }

    @Override
    public Observable<String> onShutDown() {
        return shutDownSubject;
    }
}
