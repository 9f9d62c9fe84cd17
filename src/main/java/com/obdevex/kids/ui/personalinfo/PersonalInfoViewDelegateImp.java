/*
 * Shows one terminal's profile on a settings screen and lets the user edit each field in its own
 * dialog. setTerminal must be called first: it stores the Terminal and fills the read-only rows,
 * and every click handler then reads and writes that same object. Each confirmed edit writes to
 * the Terminal, refreshes its row and sets isEdited. Back navigation then emits the whole Terminal
 * through updateTerminalInfo. A new icon comes from a pick-photo then crop-image chain of activity
 * results; onUploadTerminalIcon carries the cropped file path, and uploadSuccess shows the
 * uploaded image.
 */
package com.obdevex.kids.ui.personalinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.aigestudio.wheelpicker.widgets.WheelHeightPicker;
import com.aigestudio.wheelpicker.widgets.WheelWeightPicker;
import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.ui.choosephonearea.ChooseNumAreaActivity_;
import com.obdevex.kids.ui.cropimage.CropImageActivity_;
import com.obdevex.kids.ui.pickphoto.PickPhotoActivity_;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.ImageUris;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.LoginEditText;
import com.obdevex.kids.view.Title;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.mylhyl.zxing.scanner.encode.QREncode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * View delegate for the personal-info screen, generated as an AndroidAnnotations bean; views and
 * string resources are injected before any of these methods run.
 */
@EBean
public class PersonalInfoViewDelegateImp extends SimpleViewDelegate implements PersonalInfoViewDelegate {

    /**
     * Host activity; it launches the picker activities and receives their results, which it must
     * forward to onActivityResult here.
     */
    @RootContext
    BaseActivity context;

    @ViewById(R.id.personalinfo_title)
    Title personalinfo_title;
    @ViewById(R.id.pi_image)
    SimpleDraweeView pi_image;
    @ViewById(R.id.pi_name_default)
    TextView pi_name_default;
    @ViewById(R.id.pi_relation_default)
    TextView pi_relation_default;
    @ViewById(R.id.pi_relation_left)
    TextView pi_relation_left;

    /**
     * Format pattern that takes the terminal name; it is reapplied whenever the name changes so
     * the screen title stays in step.
     */
    @StringRes(R.string.personinfo_title_default)
    String titlePattern;

    @ViewById(R.id.pi_qrcode_default)
    ImageView pi_qrcode_default;
    @ViewById(R.id.pi_gender_default)
    TextView pi_gender_default;
    @ViewById(R.id.pi_birthday_default)
    TextView pi_birthday_default;
    @ViewById(R.id.pi_height_default)
    TextView pi_height_default;
    @ViewById(R.id.pi_weight_default)
    TextView pi_weight_default;
    @ViewById(R.id.pi_num_default)
    TextView pi_num_default;

    @StringRes(R.string.cm)
    String cm;
    @StringRes(R.string.kg)
    String kg;

    /**
     * Takes the terminal name; used both for the relation row's label and as the relation dialog's
     * title.
     */
    @StringRes(R.string.pi_relation)
    String relation_pattern;
    @StringRes(R.string.qrcode_text_pattern)
    String qrcode_text_pattern;
    @StringRes(R.string.pi_num_dialog_pattern)
    String pi_num_dialog_pattern;

    /**
     * The one Terminal being edited, set by setTerminal; every handler mutates it in place, and
     * the same instance is emitted on back.
     */
    Terminal terminal;

    /**
     * Set by every accepted edit and cleared only in onBackPressed; it decides whether back emits
     * the Terminal or just finishes the activity.
     */
    boolean isEdited;
    /**
     * Each dialog is built lazily on first click and then reused, so its views keep whatever the
     * user last left in them.
     */
    CustomDialog editNameDialog;
    CustomDialog editPhoneNumberDialog;
    CustomDialog qrcodeDialog;

    CustomDialog editGenderDialog;
    CustomDialog editBirthdayDialog;
    CustomDialog editHeightDialog;
    CustomDialog editWeightDialog;
    CustomDialog editRelationDialog;

    /**
     * Emits the edited Terminal on back; as a PublishSubject it holds no value, so a subscriber
     * added after an emission does not see it.
     */
    PublishSubject<Terminal> subject = PublishSubject.create();
    /**
     * Emits the file path of a freshly cropped icon image for uploading.
     */
    PublishSubject<String> subject2 = PublishSubject.create();
    /**
     * Holds only the QR-code rendering job so onDestroy can cancel it.
     */
    Disposable disposable;


    @Override
    public int getLayoutId() {
        return R.layout.activity_personalinfo;
    }

    /**
     * The edit box is filled from terminal.name only when the dialog is first built; later shows
     * keep the box's current text.
     */
    @Click(R.id.pi_name)
    void editName() {
        if (editNameDialog == null) {
            View nameview = View.inflate(context, R.layout.nameview, null);
            LoginEditText ed_name = (LoginEditText) nameview.findViewById(R.id.ed_name);
            ed_name.setText(terminal.name);
            ed_name.setSelection(ed_name.length());

            editNameDialog = new CustomDialog.Builder(context)
                    .setTitle(R.string.pi_name)
                    .setCustomView(nameview)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A name that is blank after trimming is rejected with a toast and the
                            // dialog stays open; otherwise the trimmed text is stored.
                            if (TextUtils.isEmpty(ed_name.getText().toString().trim())) {
                                Toast.makeText(context, "请输入有效信息", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            isEdited = true;
                            terminal.name = ed_name.getText().toString().trim();
                            pi_name_default.setText(terminal.name);
                            // The title and the relation label both embed the name, so both are
                            // reformatted along with the name row.
                            personalinfo_title.setTitle(String.format(titlePattern, terminal.name));
                            pi_relation_left.setText(String.format(relation_pattern, terminal.name));
                            editNameDialog.dismiss();
                        }
                    }).build();
        }
        editNameDialog.show();

    }

    /**
     * Builds the phone-number dialog once through init_numview; the title is reformatted on every
     * show so it uses the current name.
     */
    @Click(R.id.pi_num)
    void editNum() {
        if (editPhoneNumberDialog == null) {
            View view = init_numview();

            editPhoneNumberDialog = new CustomDialog.Builder(context)
                    .setCustomView(view)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPhoneNumberChange();
                            editPhoneNumberDialog.dismiss();
                        }
                    }).build();
        }

        String title = String.format(pi_num_dialog_pattern, terminal.name);
        editPhoneNumberDialog.updateTitle(title);
        editPhoneNumberDialog.show();
    }


    /**
     * Reads the number dialog's fields into the Terminal and rebuilds the number row; it relies on
     * init_numview having assigned the field views.
     */
    private void onPhoneNumberChange() {

        String number1 = phone_number_tv1.getText().toString().trim();
        // String.matches must match the whole string, so the trimmed number needs 2 to 24
        // characters: "5" is rejected, "13800000000" (11) is accepted. On rejection nothing is
        // stored and the dialog is dismissed by the caller anyway.
        if (!number1.matches(".{2,24}")) {
            Toast.makeText(context, "请输入有效的信息", Toast.LENGTH_SHORT).show();
            return;
        }
        isEdited = true;

        // mobiletype starts at 0 (one number) and becomes 1 only when a valid second number is
        // accepted below.
        terminal.mobiletype = 0;
        terminal.mobile = number1;
        String area;
        // The placeholder text is what init_numview shows when no area code is set, so it maps
        // back to an empty area code.
        if (area_code_tv1.getText().toString().equals("无")) {
            area = "";
        } else {
            area = area_code_tv1.getText().toString();
        }

        // Strip the leading "+" from the area code
        if (!TextUtils.isEmpty(area)) {
            terminal.areacode = area.substring(1);
        } else {
            terminal.areacode = "";
        }

        // Example: area "+86" and number "12345" display as "+86 12345" while areacode is stored
        // as "86"; with no area the row starts with a space.
        pi_num_default.setText(area + " " + number1);

        // The second number is read only when the two-number option is chosen; choosing one number
        // clears the stored second number and its area code.
        if (double_check.isChecked()) {
            String number2 = phone_number_tv2.getText().toString().trim();
            // A second number failing the same 2-to-24 length check is skipped silently, leaving
            // mobiletype at 0 and the earlier mobile2 and areacode2 untouched.
            if (number2.matches(".{2,24}")) {
                terminal.mobiletype = 1;
                terminal.mobile2 = number2;
                String area2;
                if (area_code_tv2.getText().toString().equals("无")) {
                    area2 = "";
                } else {
                    area2 = area_code_tv2.getText().toString();
                }

                if (!TextUtils.isEmpty(area2)) {
                    terminal.areacode2 = area2.substring(1);
                } else {
                    terminal.areacode2 = "";
                }

                // The second number goes on a new line of the same row, in the same
                // area-space-number form as the first.
                pi_num_default.append("\n" + area2 + " " + number2);
            }
        } else {
            terminal.mobile2 = "";
            terminal.areacode2 = "";
        }


    }

    /**
     * Assigned by init_numview and later read by onPhoneNumberChange and onActivityResult; they
     * stay null until the number dialog has been built.
     */
    TextView area_code_tv1;
    EditText phone_number_tv1;
    TextView area_code_tv2;
    EditText phone_number_tv2;
    CheckedTextView single_check;
    CheckedTextView double_check;

    /**
     * Inflates the number form, wires the one-or-two-number toggle and the area-code pickers, and
     * fills all fields from the Terminal. It runs once, so later Terminal changes do not refill
     * the form.
     */
    @SuppressWarnings("deprecation")
    private View init_numview() {
        View numview = View.inflate(context, R.layout.numview, null);
        TextView att1 = (TextView) numview.findViewById(R.id.num_att1);
        TextView att2 = (TextView) numview.findViewById(R.id.num_att2);

        String att1_behind = context.getResources().getString(R.string.num_attention_behind);
        // Each notice text is prefixed with a red asterisk rendered from an HTML font tag.
        Spanned spanned = Html.fromHtml("<font color=\"#ff0000\">*</font>" + att1_behind);
        att1.setText(spanned);
        String att2_behind = context.getResources().getString(R.string.fill_num_behind);
        Spanned spanned2 = Html.fromHtml("<font color=\"#ff0000\">*</font>" + att2_behind);
        att2.setText(spanned2);

        // This row is shown only in two-number mode; the two checks below toggle its visibility.
        final RelativeLayout num_6_r = (RelativeLayout) numview.findViewById(R.id.num_att_6_r);

        single_check = (CheckedTextView) numview.findViewById(R.id.single_check);
        double_check = (CheckedTextView) numview.findViewById(R.id.double_check);

        // The two checks behave as a radio pair: tapping the already-checked one does nothing,
        // tapping the other swaps the checks and hides or shows the second row.
        single_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (single_check.isChecked()) {
                    return;
                } else {
                    single_check.setChecked(true);
                    double_check.setChecked(false);
                    num_6_r.setVisibility(View.GONE);
                }
            }
        });

        double_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (double_check.isChecked()) {
                    return;
                } else {
                    double_check.setChecked(true);
                    single_check.setChecked(false);
                    num_6_r.setVisibility(View.VISIBLE);
                }
            }
        });

        area_code_tv1 = (TextView) numview.findViewById(R.id.num_att5_2);
        phone_number_tv1 = (EditText) numview.findViewById(R.id.num_att5_3);

        area_code_tv2 = (TextView) numview.findViewById(R.id.num_att6_2);
        phone_number_tv2 = (EditText) numview.findViewById(R.id.num_att6_3);
        // Both area fields open the same area picker; the request codes 10011 and 10012 tell
        // onActivityResult which field gets the picked code.
        area_code_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseNumAreaActivity_.class);
                // Passed to the area picker with the value "1" under the key "show_no_area".
                intent.putExtra("show_no_area", "1");
                context.startActivityForResult(intent, 10011);
            }
        });

        area_code_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseNumAreaActivity_.class);
                intent.putExtra("show_no_area", "1");
                context.startActivityForResult(intent, 10012);
            }
        });


        // The initial mode comes from whether a second number exists; in two-number mode the
        // second row keeps its layout visibility, as nothing sets it here.
        if (TextUtils.isEmpty(terminal.mobile2)) {
            single_check.setChecked(true);
            num_6_r.setVisibility(View.GONE);
        } else {
            // Area codes are stored without "+", so it is added back for display; an empty code
            // shows the placeholder that onPhoneNumberChange maps back to empty.
            double_check.setChecked(true);
        }

        if (!TextUtils.isEmpty(terminal.areacode)) {
            area_code_tv1.setText("+" + terminal.areacode);
        } else {
            area_code_tv1.setText("无");
        }

        if (!TextUtils.isEmpty(terminal.mobile)) {
            phone_number_tv1.setText(terminal.mobile);
            phone_number_tv1.setSelection(terminal.mobile.length());
        }


        // For the second area field, an unused second number gets "+86" preset, while an existing
        // second number with no area code shows the placeholder.
        if (!TextUtils.isEmpty(terminal.areacode2)) {
            area_code_tv2.setText("+" + terminal.areacode2);
        } else {
            if (TextUtils.isEmpty(terminal.mobile2)) {
                area_code_tv2.setText("+86");
            } else {
                area_code_tv2.setText("无");
            }
        }

        if (!TextUtils.isEmpty(terminal.mobile2)) {
            phone_number_tv2.setText(terminal.mobile2);
            phone_number_tv2.setSelection(terminal.mobile2.length());
        }

        return numview;
    }

    /**
     * Cancels the QR rendering if it is still running when the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * The QR bitmap is rendered once, when the dialog is first built, from terminal.imei; the
     * dialog title is refreshed with the current name on every show.
     */
    @Click(R.id.pi_qrcode)
    void editQRcode() {
        if (qrcodeDialog == null) {
            View qrcodeview = View.inflate(context, R.layout.pi_qrcodeview, null);
            TextView pi_cid_text = (TextView) qrcodeview.findViewById(R.id.pi_cid_text);
            final ImageView pi_qrcode_big = (ImageView) qrcodeview.findViewById(R.id.pi_qrcode_big);
            pi_cid_text.setText("CID:" + terminal.imei);
            // The encoding runs inside an Observable, passed through ThreadTransformer, and the
            // resulting bitmap is set on the large image view in the dialog.
            disposable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                    Bitmap bitmap = new QREncode.Builder(context)
                            .setColor(Color.BLACK)
                            .setContents(terminal.imei)
                            .build()
                            .encodeAsBitmap();
                    // A null bitmap, or a disposed subscription, means nothing is emitted, so the
                    // image view stays empty.
                    if (bitmap != null && !e.isDisposed()) {
                        e.onNext(bitmap);
                        e.onComplete();
                    }
                }
            })
                    .compose(new ThreadTransformer<Bitmap>())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            pi_qrcode_big.setImageBitmap(bitmap);
                        }
                    });

            // This dialog sets no buttons, unlike the editing dialogs.
            qrcodeDialog = new CustomDialog.Builder(context)
                    .setCustomView(qrcodeview)
                    .build();

        }

        String title = String.format(qrcode_text_pattern, terminal.name);
        qrcodeDialog.updateTitle(title);
        qrcodeDialog.show();
    }


    /**
     * Gender is coded 1 and 2, matching the two choices below; any other value leaves both
     * unchecked.
     */
    @Click(R.id.pi_gender)
    void editGender() {
        if (editGenderDialog == null) {
            View genderview = View.inflate(context, R.layout.genderview, null);
            final CheckedTextView manCheckedTextView = (CheckedTextView) genderview.findViewById(R.id.man);
            final CheckedTextView womanCheckedTextView = (CheckedTextView) genderview.findViewById(R.id.woman);
            // The checks are set from the Terminal only when the dialog is first built; later
            // shows keep the last chosen state.
            if (1 == terminal.gender)
                manCheckedTextView.setChecked(true);
            else if (2 == terminal.gender)
                womanCheckedTextView.setChecked(true);

            // The two checks act as a radio pair; a tap always checks the tapped one and unchecks
            // the other.
            manCheckedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manCheckedTextView.setChecked(true);
                    womanCheckedTextView.setChecked(false);
                }
            });
            womanCheckedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manCheckedTextView.setChecked(false);
                    womanCheckedTextView.setChecked(true);
                }
            });
            editGenderDialog = new CustomDialog.Builder(context)
                    .setTitle(R.string.pi_gender)
                    .setCustomView(genderview)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With neither checked, gender and isEdited are left unchanged, yet
                            // the icon refresh and dismissal still run.
                            if (manCheckedTextView.isChecked()) {
                                isEdited = true;
                                terminal.gender = 1;
                                pi_gender_default.setText(R.string.man);
                                pi_gender_default.setTextColor(Color.BLACK);
                            } else if (womanCheckedTextView.isChecked()) {
                                isEdited = true;
                                terminal.gender = 2;
                                pi_gender_default.setText(R.string.woman);
                                pi_gender_default.setTextColor(Color.BLACK);
                            }
                            // Refreshes the default icon after every confirm, since the default
                            // icon depends on gender.
                            updateIcon();
                            editGenderDialog.dismiss();
                        }
                    }).build();
        }
        editGenderDialog.show();
    }

    /**
     * The wheel picker is created in code and placed as the dialog's custom view, so it keeps its
     * selection between shows.
     */
    @Click(R.id.pi_birthday)
    void editBirthday() {
        if (editBirthdayDialog == null) {
            final WheelDatePicker wd = new WheelDatePicker(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wd.setLayoutParams(layoutParams);
            wd.setVisibleItemCount(3);
            wd.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            wd.setItemTextColor(ContextCompat.getColor(context, R.color.lightGray));
            wd.setItemTextSize(DensityUtil.dip2px(context, 30));

            // The stored birthday is read as year-month-day separated by "-", e.g. "2010-3-15"
            // selects year 2010, month 3, day 15; an empty value starts at 2000-1-1.
            if (!TextUtils.isEmpty(terminal.birthday)) {
                String[] split = terminal.birthday.split("-");
                wd.setSelectedYear(Integer.parseInt(split[0]));
                wd.setSelectedMonth(Integer.parseInt(split[1]));
                wd.setSelectedDay(Integer.parseInt(split[2]));
            } else {
                wd.setSelectedYear(2000);
                wd.setSelectedMonth(1);
                wd.setSelectedDay(1);
            }

            editBirthdayDialog = new CustomDialog.Builder(context)
                    .setTitle(R.string.birthday_default)
                    .setCustomView(wd)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm always counts as an edit, even when the date was not moved,
                            // and stores the picker's date string as the new birthday.
                            isEdited = true;
                            terminal.birthday = wd.getCurrentDate();
                            pi_birthday_default.setText(terminal.birthday);
                            pi_birthday_default.setTextColor(Color.parseColor("#666666"));
                            editBirthdayDialog.dismiss();
                        }
                    }).build();
        }
        editBirthdayDialog.show();
    }

    /**
     * Same wheel-picker pattern as the birthday dialog, for height in whole numbers.
     */
    @Click(R.id.pi_height)
    void editHeight() {
        if (editHeightDialog == null) {
            final WheelHeightPicker wh = new WheelHeightPicker(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wh.setLayoutParams(layoutParams);
            wh.setItemTextSize(DensityUtil.dip2px(context, 30));
            wh.setVisibleItemCount(3);
            wh.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            wh.setItemTextColor(ContextCompat.getColor(context, R.color.lightGray));

            // Zero means unset here, so the picker starts at 140 instead.
            if (terminal.height == 0)
                wh.setSelectedHeight(140);
            else
                wh.setSelectedHeight(terminal.height);

            editHeightDialog = new CustomDialog.Builder(context)
                    .setTitle(R.string.height_default)
                    .setCustomView(wh)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isEdited = true;
                            terminal.height = wh.getCurrentHeight();
                            // The unit string is appended to the number, e.g. 140 followed by the
                            // cm resource text.
                            pi_height_default.setText(terminal.height + cm);
                            pi_height_default.setTextColor(Color.parseColor("#666666"));
                            editHeightDialog.dismiss();
                        }
                    }).build();
        }
        editHeightDialog.show();
    }

    /**
     * Same wheel-picker pattern as height; zero weight means unset and starts the picker at 35.
     */
    @Click(R.id.pi_weight)
    void editWeight() {
        if (editWeightDialog == null) {
            final WheelWeightPicker ww = new WheelWeightPicker(context);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ww.setLayoutParams(layoutParams);
            ww.setItemTextSize(DensityUtil.dip2px(context, 30));
            ww.setVisibleItemCount(3);
            ww.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            ww.setItemTextColor(ContextCompat.getColor(context, R.color.lightGray));

            if (terminal.weight == 0)
                ww.setSelectedWeight(35);
            else
                ww.setSelectedWeight(terminal.weight);

            editWeightDialog = new CustomDialog.Builder(context)
                    .setTitle(R.string.weight_default)
                    .setCustomView(ww)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isEdited = true;
                            terminal.weight = ww.getCurrentWeight();
                            // Shows the weight followed by the kg resource text, e.g. 35 and the
                            // unit.
                            pi_weight_default.setText(terminal.weight + kg);
                            pi_weight_default.setTextColor(Color.parseColor("#666666"));
                            editWeightDialog.dismiss();
                        }
                    }).build();

        }
        editWeightDialog.show();
    }

    /**
     * Like the name dialog, but it has no fixed title; the relation pattern with the current name
     * is set as its title on every show.
     */
    @Click(R.id.pi_relation)
    void editRelation() {
        if (editRelationDialog == null) {
            View relationview = View.inflate(context, R.layout.relationview, null);
            LoginEditText ed_relation = (LoginEditText) relationview.findViewById(R.id.ed_relation);
            ed_relation.setText(terminal.relation);
            // The cursor is placed at the end of the prefilled text; this reads
            // terminal.relation's length, so the relation must be non-null here.
            ed_relation.setSelection(terminal.relation.length());
            editRelationDialog = new CustomDialog.Builder(context)
                    .setCustomView(relationview)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(ed_relation.getText().toString().trim())) {
                                Toast.makeText(context, "请输入有效信息", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            isEdited = true;
                            terminal.relation = ed_relation.getText().toString().trim();
                            pi_relation_default.setText(terminal.relation);
                            editRelationDialog.dismiss();
                        }
                    }).build();
        }
        // Uses the same pattern as the relation row's label, so both read alike.
        String title = String.format(relation_pattern, terminal.name);
        editRelationDialog.updateTitle(title);
        editRelationDialog.show();
    }

    /**
     * Must run before any click handler, which all dereference terminal; it also hooks the title's
     * back arrow to onBackPressed so the edit check runs there too.
     */
    @Override
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;

        personalinfo_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        personalinfo_title.setTitle(String.format(titlePattern, terminal.name));

        // The icon is shown from the Terminal's URI; updateIcon and uploadSuccess replace it
        // later.
        pi_image.setImageURI(terminal.icon);
        pi_name_default.setText(terminal.name);
        // Stored area codes lack "+", so it is prefixed only when a code exists; with no code the
        // row starts with a space.
        if (!TextUtils.isEmpty(terminal.areacode)) {
            pi_num_default.setText("+" + terminal.areacode + " " + terminal.mobile);
        } else {
            pi_num_default.setText(terminal.areacode + " " + terminal.mobile);
        }

        // A second line is added only when a second number exists, in the same form as the first.
        if (!TextUtils.isEmpty(terminal.mobile2)) {
            if (!TextUtils.isEmpty(terminal.areacode2)) {
                pi_num_default.append("\n+" + terminal.areacode2 + " " + terminal.mobile2);
            } else {
                pi_num_default.append("\n" + terminal.areacode2 + " " + terminal.mobile2);
            }
        }

        // Unset gender, birthday, height and weight (0 or empty) get a red placeholder text; the
        // edit dialogs later switch those rows to black or grey.
        if (terminal.gender == 1) {
            pi_gender_default.setText(R.string.man);
        } else if (terminal.gender == 2) {
            pi_gender_default.setText(R.string.woman);
        } else {
            pi_gender_default.setText("未设置");
            pi_gender_default.setTextColor(Color.RED);
        }

        if (TextUtils.isEmpty(terminal.birthday)) {
            pi_birthday_default.setText("未设置");
            pi_birthday_default.setTextColor(Color.RED);
        } else
            pi_birthday_default.setText(terminal.birthday);

        if (terminal.height == 0) {
            pi_height_default.setText("未设置");
            pi_height_default.setTextColor(Color.RED);
        } else {
            pi_height_default.setText(terminal.height + cm);
        }

        if (terminal.weight == 0) {
            pi_weight_default.setText("未设置");
            pi_weight_default.setTextColor(Color.RED);
        } else {
            pi_weight_default.setText(terminal.weight + kg);
        }

        // The relation label embeds the name, and the relation value is shown as stored.
        pi_relation_left.setText(String.format(relation_pattern, terminal.name));

        pi_relation_default.setText(terminal.relation);

    }

    /**
     * First step of the icon chain: the photo picker returns on request code 12345.
     */
    @Click(R.id.pi_image)
    void editImage() {
        Intent intent = new Intent(context, PickPhotoActivity_.class);
        // The boolean extra "show_capture" is passed to the photo picker as true.
        intent.putExtra("show_capture", true);
        context.startActivityForResult(intent, 12345);
    }


    /**
     * Results are matched by the paired request and result codes used when launching. The area
     * picker's result is checked by result code alone and writes to the field views built in
     * init_numview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 10001 carries the picked area code under "number"; request 10011 fills the first
        // area field and 10012 the second.
        if (10001 == resultCode) {
            String area_num_text = data.getStringExtra("number");
            if (10011 == requestCode) {
                area_code_tv1.setText(area_num_text);
            } else if (10012 == requestCode) {
                area_code_tv2.setText(area_num_text);
            }
        } else if (requestCode == 12345 && resultCode == 123) {
            String path = data.getStringExtra("photo_path");
            Intent intent = new Intent(context, CropImageActivity_.class);
            intent.putExtra("path", path);
            context.startActivityForResult(intent, 555);
        } else if (requestCode == 555 && resultCode == 666) {
            String path = data.getStringExtra("cropped_image_path");
            subject2.onNext(path);
        }
    }

    /**
     * Emits the Terminal only when back is pressed after an edit, not after each edit.
     */
    @Override
    public Observable<Terminal> updateTerminalInfo() {
        return subject;
    }

    /**
     * After an edit, back emits the Terminal and clears the flag without finishing, so a second
     * back with no new edits finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isEdited) {
            isEdited = false;
            subject.onNext(terminal);
        } else {
            context.finish();
        }
    }

    /**
     * Emits one cropped image path per completed crop.
     */
    @Override
    public Observable<String> onUploadTerminalIcon() {
        return subject2;
    }

    /**
     * The image is removed from Fresco's caches before being shown, so reusing the same URI loads
     * the new image and not a cached copy.
     */
    @Override
    public void uploadSuccess(Uri uri) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromCache(uri);
        pi_image.setImageURI(uri);
    }

    // Only default (resource) icons follow the gender; uploaded photos are kept
    private void updateIcon() {
        // Default icons are recognised by the "res:" prefix of the icon URI; a new default is
        // chosen from the imei and current gender, stored back into the Terminal and shown.
        if (terminal.icon.toString().startsWith("res:")) {
            int defaultIcon = Controller.getDefaultIcon(terminal.imei, terminal.gender);
            terminal.icon = ImageUris.getResUri(defaultIcon);
            pi_image.setImageURI(terminal.icon);
        }
    }
}
