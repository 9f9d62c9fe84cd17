/*
 * Edits the user's profile, held in the GetUserInfoResult from the intent or in a blank one. Text
 * dialogs, the sex toggle and the photo flow change fields in memory and set isEdited. Leaving
 * through back or the title arrow does nothing more when nothing was edited. Otherwise it sends
 * all fields through UserInfoService. On code 0 it stores the profile as JSON, posts it on
 * EventBus and finishes; on any other code it toasts and stays.
 */
package com.obdevex.kids.ui.my_personalinfo;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.logic.UserInfoService;
import com.obdevex.kids.network.request.UpdateUserInfoParams;
import com.obdevex.kids.network.response.GetUserInfoResult;
import com.obdevex.kids.ui.cropimage.CropImageActivity_;
import com.obdevex.kids.ui.pickphoto.PickPhotoActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/** The user's own profile; edits are saved when the user leaves, then posted for the profile tab. */
@EActivity(R.layout.activity_my_personalinfo)
public class My_personalInfoActivity extends ThemedActivity {
    @Extra("userinfo")
    GetUserInfoResult userinfo;

    @ViewById(R.id.my_info_title)
    Title my_info_title;
    @ViewById(R.id.my_info_image)
    SimpleDraweeView my_info_image;
    @ViewById(R.id.my_info_name)
    TextView my_info_name;
    @ViewById(R.id.my_info_sex)
    TextView my_info_sex;
    @ViewById(R.id.my_info_age)
    TextView my_info_age;
    @ViewById(R.id.my_info_area)
    TextView my_info_area;
    @ViewById(R.id.my_info_address)
    TextView my_info_address;
    @ViewById(R.id.my_info_description)
    TextView my_info_description;

    /**
     * Set by any confirmed edit, even one that leaves a value unchanged, and it alone decides
     * whether leaving saves.
     */
    boolean isEdited;
    /**
     * Stays null unless the crop step returned a path, and goes to the update as is.
     */
    String iconPath;
    AppDefault appDefault = new AppDefault();
    UserDefault userDefault;

    @AfterViews
    void afterViews() {
        if (userinfo == null) userinfo = new GetUserInfoResult();
        userDefault = new UserDefault(appDefault.getUserid());
        my_info_title.setTitle(R.string.my_info_title);
        my_info_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The photo comes from the icon URL in UserDefault, not from userinfo.
        if (!TextUtils.isEmpty(userDefault.getIconUrl())) my_info_image.setImageURI(Uri.parse(userDefault.getIconUrl()));
        show();
    }

    private void show() {
        my_info_name.setText(userinfo.name);
        // 1 shows man, 2 woman, and any other value not set.
        my_info_sex.setText(userinfo.sex == 1 ? R.string.man : userinfo.sex == 2 ? R.string.woman : R.string.not_set);
        // An age of 0 or less shows an empty field.
        my_info_age.setText(userinfo.age > 0 ? String.valueOf(userinfo.age) : "");
        my_info_area.setText(userinfo.area);
        my_info_address.setText(userinfo.address);
        my_info_description.setText(userinfo.description);
    }

    /**
     * An empty entry clears the age to 0, and unparsable text keeps the current age. For example
     * "12" gives 12, "" gives 0, and "99999999999" overflows int and keeps the current value.
     */
    private static int parseAge(String s, int current) {
        if (TextUtils.isEmpty(s)) return 0;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return current;
        }
    }

    /** One text field in a dialog; the answer goes to the field named by the row. */
    @Click({R.id.my_info_name, R.id.my_info_age, R.id.my_info_area, R.id.my_info_address, R.id.my_info_description})
    void edit(final View row) {
        final EditText editText = new EditText(this);
        editText.setText(((TextView) row).getText());
        if (row.getId() == R.id.my_info_age) editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A one-element array lets the button listener reach the dialog, which exists only after
        // build() returns.
        final CustomDialog[] dialog = new CustomDialog[1];
        dialog[0] = new CustomDialog.Builder(this)
                .setCustomView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = editText.getText().toString().trim();
                        int id = row.getId();
                        // The row's id picks the field, and any id not matched above writes the
                        // description.
                        if (id == R.id.my_info_name) userinfo.name = s;
                        else if (id == R.id.my_info_age) userinfo.age = parseAge(s, userinfo.age);
                        else if (id == R.id.my_info_area) userinfo.area = s;
                        else if (id == R.id.my_info_address) userinfo.address = s;
                        else userinfo.description = s;
                        isEdited = true;
                        show();
                        dialog[0].dismiss();
                    }
                }).build();
        dialog[0].show();
    }

    @Click(R.id.my_info_sex)
    void editSex() {
        isEdited = true;
        // 1 becomes 2 and any other value becomes 1, so an unset 0 turns into man on the first
        // tap.
        userinfo.sex = userinfo.sex == 1 ? 2 : 1;
        show();
    }

    @Click(R.id.my_info_image)
    void editImage() {
        Intent intent = new Intent(this, PickPhotoActivity_.class);
        intent.putExtra("show_capture", true);
        // The pick screen answers with result 123 and "photo_path"; its photo then goes to the
        // crop screen, which answers with result 666 and "cropped_image_path".
        startActivityForResult(intent, 12345);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request or result codes, as when the user cancels, leave the photo unchanged.
        if (requestCode == 12345 && resultCode == 123) {
            Intent intent = new Intent(this, CropImageActivity_.class);
            intent.putExtra("path", data.getStringExtra("photo_path"));
            startActivityForResult(intent, 555);
        } else if (requestCode == 555 && resultCode == 666) {
            iconPath = data.getStringExtra("cropped_image_path");
            isEdited = true;
            my_info_image.setImageURI(Uri.fromFile(new java.io.File(iconPath)));
        }
    }

    @Override
    public void onBackPressed() {
        if (!isEdited) {
            finish();
            return;
        }
        // The params are built from the fields before the async call, so the request carries the
        // values as they are at this moment.
        final UpdateUserInfoParams params = new UpdateUserInfoParams(appDefault.getUserid(), appDefault.getUserkey(), userinfo.name,
                userinfo.address, userinfo.area, userinfo.description, userinfo.sex, userinfo.age, iconPath);
        // UserInfoService.update runs inside the Observable, so it runs on whatever scheduler
        // ThreadTransformer subscribes on.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                e.onNext(UserInfoService.update(params));
                e.onComplete();
            }
        }).compose(new ThreadTransformer<Integer>()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer code) throws Exception {
                if (code != 0) {
                    PromptUtil.toast(My_personalInfoActivity.this, R.string.operation_failed);
                    return;
                }
                // The profile is saved locally and posted only on success; the activity finishes
                // after that, so a failed save leaves the user on the screen with the edits kept.
                userDefault.setuserInfo(MyApplication.getInstance().getNetworkClient().getGson().toJson(userinfo));
                EventBus.getDefault().post(userinfo);
                finish();
            }
        });
    }
}
