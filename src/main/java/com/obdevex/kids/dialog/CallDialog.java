/*
 * Shows a reusable choice dialog for reaching a terminal by call, monitoring or video, and hands
 * the chosen action to CallManager. The dialog view is inflated and built once, on the first show.
 * Every show then resets check states, card visibility and the title from the given terminal,
 * video status and pay info, and installs fresh click listeners that capture them. The three check
 * items act as tabs: the checked item decides which cards are visible, and a card click dials or
 * monitors its number, or starts video or the pay dialog. When mobiletype is not 1, or videoStatus
 * is 2, the matching item acts at once instead.
 */
package com.obdevex.kids.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.PayInfo;

public class CallDialog {
    private Activity activity;
    private Terminal terminal;
    /**
     * -1 hides the video item, 2 makes the video item start video directly, and 1 and 0 select the
     * trial or activation text on the third card.
     */
    private int videoStatus;
    private PayInfo payInfo;
    /**
     * Created lazily on the first show and kept, so later shows reuse the same views.
     */
    private CustomDialog callDialog;
    private CheckedTextView callChecktv;
    private CheckedTextView monitorCheckTv;
    private CheckedTextView vedioCheckTv;

    /**
     * single_card and double_card show the first and second phone numbers; third_card shows the
     * video trial or activation prompt.
     */
    private View single_card;
    private View double_card;
    private View third_card;

    private TextView single_areanum;
    private TextView single_phonenum;

    private TextView double_areanum;
    private TextView double_phonenum;

    private TextView third_text_up;
    private TextView thire_text_down;

    public CallDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final Terminal terminal, final int videoStatus, PayInfo payInfo) {
        this.terminal = terminal;
        this.videoStatus = videoStatus;
        this.payInfo = payInfo;

        // Views are looked up only when the dialog is first built; the fields stay valid for later
        // shows because the same inflated view is kept.
        if (callDialog == null) {
            final View view = View.inflate(activity, R.layout.callview, null);
            // Explicit MATCH_PARENT width params make CustomDialog add the view with these params
            // instead of its centred WRAP_CONTENT default.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            callChecktv = (CheckedTextView) view.findViewById(R.id.dialog_call);
            monitorCheckTv = (CheckedTextView) view.findViewById(R.id.dialog_monitor);
            vedioCheckTv = (CheckedTextView) view.findViewById(R.id.dialog_vedio);

            single_card = view.findViewById(R.id.dialog_singlecard);
            double_card = view.findViewById(R.id.dialog_doublecard);
            third_card = view.findViewById(R.id.dialog_thirdcard);

            single_areanum = (TextView) view.findViewById(R.id.dialog_singlecard_areanum);
            single_phonenum = (TextView) view.findViewById(R.id.dialog_singlecard_phonenum);

            double_areanum = (TextView) view.findViewById(R.id.dialog_doublecard_areanum);
            double_phonenum = (TextView) view.findViewById(R.id.dialog_doublecard_phonenum);

            third_text_up = (TextView) view.findViewById(R.id.dialog_thirdcard_text_up);
            thire_text_down = (TextView) view.findViewById(R.id.dialog_thirdcard_text_down);

            callDialog = new CustomDialog.Builder(activity).setCustomView(view)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callDialog.dismiss();
                        }
                    })
                    .build();
        }
        // Resets state left from a previous show before the checks below decide what is visible.
        monitorCheckTv.setChecked(false);
        vedioCheckTv.setChecked(false);

        // mobiletype 1 starts with the call item checked and both numbered cards shown; any other
        // value shows no cards, and the call and monitor items then act on the first number
        // directly.
        if (terminal.mobiletype == 1) {
            callChecktv.setChecked(true);

            if (TextUtils.isEmpty(terminal.areacode)) {
                single_areanum.setText("");
            } else {
                // A non-empty area code is shown with a plus sign, so areacode 86 gives +86; an
                // empty or null one shows nothing.
                single_areanum.setText("+" + terminal.areacode);
            }
            single_phonenum.setText(terminal.mobile);

            if (TextUtils.isEmpty(terminal.areacode2)) {
                double_areanum.setText("");
            } else {
                double_areanum.setText("+" + terminal.areacode2);
            }
            double_phonenum.setText(terminal.mobile2);

            single_card.setVisibility(View.VISIBLE);
            double_card.setVisibility(View.VISIBLE);
        } else {
            callChecktv.setChecked(false);
            single_card.setVisibility(View.GONE);
            double_card.setVisibility(View.GONE);
        }
        // The video card is hidden on every show and appears only after the video item is picked.
        third_card.setVisibility(View.GONE);

        if (this.videoStatus == -1) {
            vedioCheckTv.setVisibility(View.GONE);
        } else {
            vedioCheckTv.setVisibility(View.VISIBLE);

            // For videoStatus 2 neither branch runs and the third card keeps whatever text it had,
            // but the video item then skips the card entirely.
            if (this.videoStatus == 1) {
                third_text_up.setText("开始试用");
                thire_text_down.setText("（免费试用3分钟）");
            } else if (this.videoStatus == 0) {
                third_text_up.setText("请激活");
                thire_text_down.setText("（免费试用时间已用完）");
            }
        }

        if (terminal.monitor == 1) {
            monitorCheckTv.setVisibility(View.VISIBLE);
        } else {
            monitorCheckTv.setVisibility(View.GONE);
        }
        String title = String.format(activity.getString(R.string.name_s_call), terminal.name);
        callDialog.updateTitle(title);

        // Listeners are replaced on every show so they capture the current terminal; the handlers
        // read the check state at click time rather than stored values.
        callChecktv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (terminal.mobiletype != 1) {
                    callDialog.dismiss();
                    CallManager.call(terminal.areacode, terminal.mobile);
                } else {
                    // Clicking the already checked item does nothing; otherwise it becomes the
                    // only checked item and the numbered cards come back.
                    if (callChecktv.isChecked()) {
                        return;
                    }
                    callChecktv.setChecked(true);
                    monitorCheckTv.setChecked(false);
                    vedioCheckTv.setChecked(false);

                    single_card.setVisibility(View.VISIBLE);
                    double_card.setVisibility(View.VISIBLE);
                    third_card.setVisibility(View.GONE);
                }
            }
        });

        monitorCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (terminal.mobiletype != 1) {
                    callDialog.dismiss();
                    CallManager.monitor(terminal, terminal.areacode, terminal.mobile);
                } else {
                    if (monitorCheckTv.isChecked()) {
                        return;
                    }
                    callChecktv.setChecked(false);
                    monitorCheckTv.setChecked(true);
                    vedioCheckTv.setChecked(false);

                    single_card.setVisibility(View.VISIBLE);
                    double_card.setVisibility(View.VISIBLE);
                    third_card.setVisibility(View.GONE);
                }
            }
        });

        vedioCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // videoStatus 2 starts video at once; any other status switches to the video card,
                // whose click then chooses between trial and payment.
                if (CallDialog.this.videoStatus == 2) {
                    callDialog.dismiss();
                    CallManager.vedio(terminal);
                } else {
                    if (vedioCheckTv.isChecked()) {
                        return;
                    }
                    callChecktv.setChecked(false);
                    monitorCheckTv.setChecked(false);
                    vedioCheckTv.setChecked(true);

                    single_card.setVisibility(View.GONE);
                    double_card.setVisibility(View.GONE);
                    third_card.setVisibility(View.VISIBLE);
                }
            }
        });
        single_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
                // The card dials when call is checked and otherwise monitors; with video checked
                // the card is hidden, so it cannot be clicked.
                if (callChecktv.isChecked()) {
                    CallManager.call(terminal.areacode, terminal.mobile);
                } else {
                    CallManager.monitor(terminal, terminal.areacode, terminal.mobile);
                }
            }
        });

        double_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
                if (callChecktv.isChecked()) {
                    // Same as the first card, but with the second area code and number.
                    CallManager.call(terminal.areacode2, terminal.mobile2);
                } else {
                    CallManager.monitor(terminal, terminal.areacode2, terminal.mobile2);
                }

            }
        });

        third_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
                // Status 1 starts the trial video, status 0 opens the pay dialog with the stored
                // pay info, and other values only close the dialog.
                if (videoStatus == 1) {
                    CallManager.vedio(terminal);
                } else if (videoStatus == 0) {
                    CallManager.showPayDialog(terminal, CallDialog.this.payInfo);
                }
            }
        });


        callDialog.show();
    }
}
