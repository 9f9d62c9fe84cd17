/*
 * Runs the phone book screen for one terminal (device): it binds the views, fills the lists and
 * turns user actions into RxJava streams for a subscriber to handle. setContacts sorts contacts by
 * category: category 1 goes to a single admin row, and categories 2, 3 and 4 go to three
 * RecyclerView lists. Taps on rows open an action dialog, which pushes the chosen contact into one
 * of several PublishSubjects exposed by onUpdate, onDelete, onChangeOwner, onAdd and
 * onUpdateConfirmState. The show*Dialog methods return cold Observables that build a dialog on
 * each subscription, emit the confirmed input and complete when the dialog is dismissed.
 * afterViews must run before setContacts, and setTerminal must run before a backup-admin row is
 * tapped, because both rely on the state they set up.
 */
package com.obdevex.kids.ui.phonebook;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.CallViewDelegate;
import com.obdevex.kids.ui.choosephonearea.ChooseNumAreaActivity_;
import com.obdevex.kids.ui.personalinfo.PersonalInfoActivity_;
import com.obdevex.kids.ui.singlechat.SingleChatActivity_;
import com.obdevex.kids.utils.ContactUtil;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.SwipeRefreshObservable;
import com.obdevex.kids.view.CustomEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.internal.Notification;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * Serves as the screen's view delegate and as the click listener for the relative and friend
 * lists; the backup-admin list gets its own listener so that it can offer the change-owner action.
 */
@EBean
public class PhoneBookViewDelegateImp extends SimpleViewDelegate implements PhoneBookViewDelegate, Phonebook_Adapter.Listener {
    /**
     * Hosting activity injected by AndroidAnnotations; it is used to inflate views, build dialogs,
     * start activities and read the content resolver.
     */
    @RootContext
    BaseActivity context;

    @ViewById
    SwipeRefreshLayout swipe_refresh_ly;
    @ViewById(R.id.pb_recy_backup_admin)
    RecyclerView pb_recy_backup_admin;
    @ViewById(R.id.pb_recy_relative)
    RecyclerView pb_recy_relative;
    @ViewById(R.id.pb_recy_friend)
    RecyclerView pb_recy_friend;
    @ViewById
    SimpleDraweeView icon_sdv;
    @ViewById
    Switch allow_bind_switch;
    @ViewById
    TextView pb_allow_otherscare;
    @ViewById
    TextView chat_btn;
    @ViewById
    TextView pb_backup_admin;
    @ViewById(R.id.admin_label_tv)
    TextView admin_label_tv;
    @ViewById
    TextView pb_relative;
    @ViewById
    TextView pb_friend;
    @ViewById
    View admin_rl;
    @ViewById(R.id.num_leave)
    TextView num_leave;
    @ViewById(R.id.jumpto_add_member)
    ImageView jumpto_add_member;
    @ViewById(R.id.iv_leftBack)
    ImageView iv_leftBack;
    @ViewById(R.id.tv_title)
    TextView tv_title;

    /**
     * Views of the most recently built add dialog, kept at class level so that onActivityResult
     * can fill them with picker results; they stay null until showAddDialog has been subscribed at
     * least once.
     */
    CustomEditText relation_et;
    EditText number_et;
    TextView area_tv;

    /**
     * setContacts gives adapter1 the category 2 contacts, adapter2 the category 3 contacts and
     * adapter3 the category 4 contacts.
     */
    private Phonebook_Adapter adapter1;
    private Phonebook_Adapter adapter2;
    private Phonebook_Adapter adapter3;

    /**
     * The subjects relay UI events to whoever subscribes through the matching accessor; a
     * PublishSubject only delivers events emitted after subscription, so taps made before anyone
     * subscribes are lost.
     */
    PublishSubject<Object> addSubject = PublishSubject.create();
    PublishSubject<Contact> updateSubject = PublishSubject.create();
    PublishSubject<Contact> deleteSubject = PublishSubject.create();
    //构造观察事件
    PublishSubject<Boolean> subject=PublishSubject.create();
    PublishSubject<Contact> changeOwnerSubject = PublishSubject.create();

    /**
     * Kept in a field so that the positive-button listener, which is created before build()
     * returns, can dismiss the dialog.
     */
    private CustomDialog changeOwnerDialog;

    /**
     * Set by setTerminal and read when a backup-admin row is tapped, when calling, when opening
     * chat and when the avatar is tapped.
     */
    private Terminal terminal;
    /**
     * Binds the category 1 contact into the fixed admin_rl row, reusing the adapter's row holder
     * instead of a list.
     */
    private Phonebook_Adapter.ViewHolder viewHolder;
    /**
     * Last category 1 contact seen by setContacts; it stays null until then, and while it is null
     * a tap on the admin row does nothing.
     */
    private Contact admin;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_book1;
    }



    @AfterViews
    void afterViews() {
        // Wraps the static admin row in the adapter's ViewHolder so that setContacts can bind into
        // it the same way the lists bind rows.
        viewHolder = new Phonebook_Adapter.ViewHolder(admin_rl);
        admin_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (admin == null) {
                    return;
                }
                // The admin row always passes false, so its dialog never shows the change-owner
                // entry.
                showActionDialog(admin, false);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(context);
        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView at a time.
        pb_recy_backup_admin.setHasFixedSize(true);
        pb_recy_backup_admin.setLayoutManager(new LinearLayoutManager(context));
        adapter1 = new Phonebook_Adapter(inflater);
        // Only this list's click passes terminal.isowner == 1, which makes the change-owner entry
        // visible for backup admins when the current user is the owner; terminal must already be
        // set or the tap fails.
        adapter1.setListener(new Phonebook_Adapter.Listener() {
            @Override
            public void onDelete(Contact data) {

            }

            @Override
            public void onClick(Contact data) {
                showActionDialog(data, terminal.isowner == 1);
            }
        });
        pb_recy_backup_admin.setAdapter(adapter1);

        pb_recy_relative.setHasFixedSize(true);
        pb_recy_relative.setLayoutManager(new LinearLayoutManager(context));
        adapter2 = new Phonebook_Adapter(inflater);
        // Relative and friend rows use this class's onClick, which never offers the change-owner
        // action.
        adapter2.setListener(this);
        pb_recy_relative.setAdapter(adapter2);

        pb_recy_friend.setHasFixedSize(true);
        pb_recy_friend.setLayoutManager(new LinearLayoutManager(context));
        adapter3 = new Phonebook_Adapter(inflater);
        adapter3.setListener(this);
        pb_recy_friend.setAdapter(adapter3);
    }

    /**
     * Builds the per-contact action dialog: edit pushes the contact to updateSubject, delete
     * pushes it to deleteSubject, and change owner opens a second confirmation. Each handler
     * dismisses this dialog before acting. The change-owner row and its divider are made visible
     * only when isowner is true; otherwise they keep the visibility set in the layout.
     */
    private void showActionDialog(final Contact data, boolean isowner) {
        View view = View.inflate(context, R.layout.dialog_phone_book, null);
        // Inflating with a null parent leaves the view without layout params, so full width and
        // content height are set here before the view goes into the dialog.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (isowner) {
            view.findViewById(R.id.change_owner).setVisibility(View.VISIBLE);
            view.findViewById(R.id.change_owner_divider).setVisibility(View.VISIBLE);
        }
        final CustomDialog dialog = new CustomDialog.Builder(context)
                .setTitle(data.relation)
                .setNoPadding(true)
                .setCustomView(view)
                .setNegativeButton(R.string.cancel, null)
                .build();
        view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateSubject.onNext(data);
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteSubject.onNext(data);
            }
        });
        view.findViewById(R.id.change_owner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The action dialog is dismissed first so that the confirmation does not stack on
                // top of it.
                showConfirmChangeOwnerDialog(data);
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation before transferring ownership and pushes the contact to
     * changeOwnerSubject only on the positive button. The prompt names the contact by display name
     * and falls back to the phone number when the display name is null or empty.
     */
    private void showConfirmChangeOwnerDialog(final Contact contact) {
        String name;
        if (TextUtils.isEmpty(contact.displayName)) {
            name = contact.phonenumber;
        } else {
            name = contact.displayName;
        }
        changeOwnerDialog = new CustomDialog.Builder(context)
                .setTitle(R.string.push_ownerchange_title)
                .setText(String.format(context.getString(R.string.ensure_change_owner), name))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeOwnerSubject.onNext(contact);
                        changeOwnerDialog.dismiss();
                    }
                }).build();
        changeOwnerDialog.show();
    }
    /**
     * Emits only from the owner's switch listener in setTerminal; for non-owners the switch is
     * reverted and nothing is emitted.
     */
    @Override
    public Observable<Boolean> onUpdateConfirmState(){
        return subject;
    }


    /**
     * Adapter delete callbacks are ignored here; deletion only starts from the action dialog's
     * delete entry.
     */
    @Override
    public void onDelete(Contact data) {
    }

    @Override
    public void onClick(Contact data) {
        showActionDialog(data, false);
    }

    /**
     * Stores the list for the add dialog's duplicate check, stops the refresh spinner and splits
     * contacts by category. Categories other than 1 to 4 are dropped. A list header is hidden when
     * its group is empty. Example: categories [1, 3, 3] show the admin row, hide the backup-admin
     * and friend headers, and give adapter2 two contacts.
     */
    @Override
    public void setContacts(List<Contact> contacts) {
        listContact = contacts;
        swipe_refresh_ly.setRefreshing(false);
        ArrayList<Contact> categoryList2 = new ArrayList<Contact>();
        ArrayList<Contact> categoryList3 = new ArrayList<Contact>();
        ArrayList<Contact> categoryList4 = new ArrayList<Contact>();
        for (Contact data : contacts) {// 先分类
            switch (data.category) {
                case 1:
                    // If several contacts have category 1, the last one wins; this method shows
                    // the admin row but never hides it again.
                    admin = data;
                    viewHolder.bindData(admin);
                    admin_label_tv.setVisibility(View.VISIBLE);
                    admin_rl.setVisibility(View.VISIBLE);
                    admin_rl.setBackgroundResource(R.drawable.white_corner_10);
                    break;
                case 2:
                    categoryList2.add(data);
                    break;
                case 3:
                    categoryList3.add(data);
                    break;
                case 4:
                    categoryList4.add(data);
                    break;
            }
        }
        if (categoryList2.size() == 0) {
            pb_backup_admin.setVisibility(View.GONE);
        } else {
            pb_backup_admin.setVisibility(View.VISIBLE);
        }
        if (categoryList3.size() == 0) {
            pb_relative.setVisibility(View.GONE);
        } else {
            pb_relative.setVisibility(View.VISIBLE);
        }
        if (categoryList4.size() == 0) {
            pb_friend.setVisibility(View.GONE);
        } else {
            pb_friend.setVisibility(View.VISIBLE);
        }
        // Each call replaces the full contents of all three lists.
        adapter1.setData(categoryList2);
        adapter2.setData(categoryList3);
        adapter3.setData(categoryList4);
    }

    /**
     * Hands the current terminal to CallManager, which decides how the call proceeds.
     */
    @Click(R.id.call)
    public void call() {
        CallManager.checkVideoPayState(terminal);
    }

    private CallViewDelegate callViewDelegate;

    /**
     * The call delegate is created once and registered with CallManager while the screen is
     * started; onStop clears that same instance.
     */
    @Override
    public void onStart() {
        if (callViewDelegate == null) {
            callViewDelegate = new CallViewDelegate(context);
        }
        CallManager.setCallViewDelegate(callViewDelegate);
    }

    @Override
    public void onStop() {
        CallManager.clearCallViewDelegate(callViewDelegate);
    }

    /**
     * Opens the one-to-one chat for the current terminal, passed as the "terminal" extra.
     */
    @Click(R.id.chat_btn)
    public void chat(){
        Intent intent = new Intent(context,SingleChatActivity_.class);
        intent.putExtra("terminal", terminal);
        context.startActivity(intent);
    }

    /**
     * Only operation code 100 stops the refresh spinner; errors with any other code leave it as it
     * is.
     */
    @Override
    public void onNetworkError(int op) {
        if(op==100) {
            swipe_refresh_ly.setRefreshing(false);
        }
    }

    /**
     * Each call wraps the swipe layout in a new observable that reports pull-to-refresh gestures.
     */
    @Override
    public Observable<Object> onRefresh() {
        return new SwipeRefreshObservable(swipe_refresh_ly);
    }

    /**
     * Shows how many member slots remain. The add button is shown only when surplus > 0; for 0 it
     * becomes INVISIBLE, so it keeps its space in the layout.
     */
    @Override
    public void setSurplus(int surplus) {
        num_leave.setText(String.valueOf(surplus));
        if (jumpto_add_member != null) {
            jumpto_add_member.setVisibility(surplus > 0 ? View.VISIBLE : View.INVISIBLE);//当num大于0，展示“+”号按钮
        }
    }



    /**
     * Formatted once in setTerminal with the terminal's name and reused by the switch listener, so
     * the label does not have to be re-formatted on every toggle.
     */
    String allowStr;
    String disAllowStr;

    /**
     * Fills the title, avatar and labels by formatting string resources with terminal.name. It
     * sets the allow-others switch from confirmstate (1 means checked) and attaches a listener
     * whose behaviour depends on isowner.
     */
    @Override
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
        String str = context.getString(R.string.pb_book_default);
        tv_title.setText(String.format(str, terminal.name));
        icon_sdv.setImageURI(terminal.icon);
        // A gender of 1 selects the "him" chat label; any other value selects the "her" label.
        chat_btn.setText(terminal.gender == 1 ? R.string.talk_with_him : R.string.talk_with_her);
        str = context.getString(R.string.de_admin);
        admin_label_tv.setText(String.format(str, terminal.name));
        str = context.getString(R.string.backup_admin);
        pb_backup_admin.setText(String.format(str, terminal.name));
        str = context.getString(R.string.backup_relative);
        pb_relative.setText(String.format(str, terminal.name));
        str = context.getString(R.string.backup_friend);
        pb_friend.setText(String.format(str, terminal.name));
        str = context.getString(R.string.allow_others_care);
        allowStr = String.format(str, terminal.name);
        str = context.getString(R.string.disallow_others_care);
        disAllowStr = String.format(str, terminal.name);
        // On the first call no listener is attached yet, so setting the initial state here emits
        // nothing to subject.
        if (terminal.confirmstate == 1) {
            allow_bind_switch.setChecked(true);
            pb_allow_otherscare.setText(allowStr);
        } else {
            allow_bind_switch.setChecked(false);
            pb_allow_otherscare.setText(disAllowStr);
        }

        if (terminal.isowner == 1) {//is admin
            // Owner: relabels the switch and emits the new state for the subscriber of
            // onUpdateConfirmState to act on.
            allow_bind_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pb_allow_otherscare.setText(isChecked ? allowStr : disAllowStr);
                    subject.onNext(isChecked);
                }
            });
        } else {
            // Non-owner: undoes the user's toggle right away and shows a toast, so the state
            // cannot be changed from this screen.
            allow_bind_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    allow_bind_switch.setChecked(!isChecked);
                    PromptUtil.toast(context, R.string.only_admin_can_update);
                }
            });
        }

        //获取顶部标题栏左边关闭
        iv_leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });

        // Emits a placeholder object as a plain "add tapped" signal; subscribers react to the
        // event itself, not to the value.
        jumpto_add_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSubject.onNext(Notification.INSTANCE);
            }
        });
        // The add button stays hidden until setSurplus reports a positive count.
        if(jumpto_add_member!=null){
            jumpto_add_member.setVisibility(View.INVISIBLE);

        }
        // Opens the terminal's personal info screen with the "home" flag set to true.
        icon_sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PersonalInfoActivity_.class);
                intent.putExtra("terminal",terminal);
                intent.putExtra("home",true);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Latest list from setContacts, empty before the first call; the add dialog checks it for
     * duplicate numbers.
     */
    List<Contact> listContact = new ArrayList<>();

    @Override
    public Observable<Contact> onUpdate() {
        return updateSubject;
    }

    /**
     * Returns a cold Observable: each subscription inflates a new edit dialog prefilled with the
     * contact's relation and number. The positive button emits [relation, number] only when both
     * are non-empty after trimming. Dismissing the dialog in any way completes the stream, so
     * cancelling completes it without emitting an item.
     */
    @Override
    public Observable<String[]> showUpdateDialog(final Contact contact) {
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            // These fields shadow the class-level views, so onActivityResult cannot write into the
            // edit dialog.
            EditText relation_et;
            EditText number_et;
            CustomDialog customDialog;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<String[]> e) throws Exception {
                View view = View.inflate(context, R.layout.dialog_update_contact, null);
                relation_et = (EditText) view.findViewById(R.id.relation_et);
                number_et = (EditText) view.findViewById(R.id.number_et);
                relation_et.setText(contact.relation);
                // Places the cursor after the prefilled relation text.
                relation_et.setSelection(relation_et.length());
                number_et.setText(contact.phonenumber);
                customDialog = new CustomDialog.Builder(context)
                        .setTitle(contact.relation)
                        .setCustomView(view)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String relationStr = relation_et.getText().toString().trim();
                                String numberStr = number_et.getText().toString().trim();
                                // Input that is empty after trimming leaves the dialog open and
                                // shows a toast, so the stream emits nothing yet.
                                if (TextUtils.isEmpty(relationStr) || TextUtils.isEmpty(numberStr)) {
                                    PromptUtil.toast(context, R.string.input_relation_and_number);
                                    return;
                                }
                                customDialog.dismiss();
                                // Disposal is checked before emitting so that a subscriber that
                                // has already gone away receives nothing.
                                if (!e.isDisposed()) {
                                    e.onNext(new String[]{relationStr, numberStr});
                                }
                            }
                        }).build();
                customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                    }
                });
                customDialog.show();
            }
        });
    }

    @Override
    public Observable<Contact> onDelete() {
        return deleteSubject;
    }

    /**
     * Cold Observable that asks for confirmation before removing a contact. The positive button
     * emits the same contact and then dismisses the dialog, and dismissal completes the stream.
     * The prompt uses the display name, or the phone number when the name is empty.
     */
    @Override
    public Observable<Contact> showConfirmKickUserDialog(final Contact contact) {
        return Observable.create(new ObservableOnSubscribe<Contact>() {
            CustomDialog customDialog;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<Contact> e) throws Exception {
                String name;
                if (TextUtils.isEmpty(contact.displayName)) {
                    name = contact.phonenumber;
                } else {
                    name = contact.displayName;
                }
                customDialog = new CustomDialog.Builder(context)
                        .setTitle(R.string.delete_contact)
                        .setText(String.format(context.getString(R.string.ensure_delete_contact), name))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!e.isDisposed()) {
                                    e.onNext(contact);
                                    customDialog.dismiss();
                                }
                            }
                        }).build();
                customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                    }
                });
                customDialog.show();
            }
        });
    }

    @Override
    public Observable<Contact> onChangeOwner() {
        return changeOwnerSubject;
    }


    @Override
    public Observable<Object> onAdd() {
        return addSubject;
    }

    /**
     * Cold Observable for adding a member: each subscription builds a new dialog and stores its
     * relation, number and area views in the class fields so that results from the contact picker
     * (request 100) and the area chooser (request 200) land in them. On confirm it emits
     * [relation, number, area] after validation and a duplicate check.
     */
    @Override
    public Observable<String[]> showAddDialog() {
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            CheckedTextView show_area_checked_tv;
            CheckedTextView hide_area_checked_tv;
            CustomDialog customDialog;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<String[]> e) throws Exception {// 添加
                View view = View.inflate(context, R.layout.dialog_add_contact, null);
                relation_et = (CustomEditText) view.findViewById(R.id.relation_et);
                number_et = (EditText) view.findViewById(R.id.number_et);
                area_tv = (TextView) view.findViewById(R.id.area_tv);
                area_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChooseNumAreaActivity_.class);
                        // The chooser gets "show_no_area" = "1"; onActivityResult accepts its
                        // answer only for result code 10001 and reads the "number" extra.
                        intent.putExtra("show_no_area", "1");
                        context.startActivityForResult(intent, 200);
                    }
                });
                show_area_checked_tv = (CheckedTextView) view.findViewById(R.id.show_area_checked_tv);
                hide_area_checked_tv = (CheckedTextView) view.findViewById(R.id.hide_area_checked_tv);
                // The two checked views act as a radio pair: tapping the one already checked does
                // nothing, "show" makes the area field visible, and "hide" removes it with GONE.
                show_area_checked_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (show_area_checked_tv.isChecked()) {
                            return;
                        }
                        show_area_checked_tv.setChecked(true);
                        hide_area_checked_tv.setChecked(false);
                        area_tv.setVisibility(View.VISIBLE);
                    }
                });
                hide_area_checked_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hide_area_checked_tv.isChecked()) {
                            return;
                        }
                        hide_area_checked_tv.setChecked(true);
                        show_area_checked_tv.setChecked(false);
                        area_tv.setVisibility(View.GONE);
                    }
                });
                customDialog = new CustomDialog.Builder(context)
                        .setTitle(R.string.add_contact)
                        .setTopRightButton(R.drawable.phonebook_ondialogtitle, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Without read-contacts permission only a toast is shown. Starting
                                // the picker is wrapped in try so that a device with no contact
                                // picker logs the error instead of crashing.
                                if (PermissionsUtil.checkReadContactsPermission(context, false)) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_PICK);
                                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                                        context.startActivityForResult(intent, 100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    PromptUtil.toast(context, R.string.read_phone_book_failed);
                                }
                            }
                        })
                        .setCustomView(view)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String relationStr = relation_et.getText().toString().trim();
                                // Spaces and hyphens are removed from the number, for example "138
                                // 0000-1111" becomes "13800001111"; the relation is only trimmed.
                                final String numberStr = number_et.getText().toString().trim().replaceAll(" ", "").replaceAll("-", "");
                                if (TextUtils.isEmpty(relationStr) || TextUtils.isEmpty(numberStr)) {
                                    PromptUtil.toast(context, R.string.input_relation_and_number);
                                    return;
                                }
                                // The area stays empty unless "show" is checked and the area text
                                // differs from the literal compared here; a leading "+" becomes
                                // "00", so "+86" becomes "0086".
                                String area = "";
                                if (show_area_checked_tv.isChecked() && !area_tv.getText().toString().equals("无")) {
                                    area = area_tv.getText().toString().replace("+", "00");
                                }
                                // A duplicate is an exact match between a stored number and area +
                                // number, for example "0086" + "13800001111". On a match the
                                // dialog stays open with a toast and nothing is emitted.
                                for (Contact contact : listContact) {
                                    if (contact.phonenumber.equals(area + numberStr)) {
                                        Toast.makeText(context, "该号码已存在,请勿重复添加", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                customDialog.dismiss();
                                final String finalArea = area;
                                if (!e.isDisposed()) {
                                    // Three elements are emitted, and the area may be empty when
                                    // it is hidden or not chosen.
                                    e.onNext(new String[]{relationStr, numberStr, finalArea});

                                }
                            }
                        }).build();
                customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                    }
                });
                customDialog.show();

            }
        });
    }

    /**
     * The host activity must forward its results here. Request 100 with RESULT_OK takes the first
     * phone number of the picked contact, strips its spaces, writes it into the add dialog and
     * fills the relation with the name that ContactUtil.lookup finds for it. Request 200 with
     * result code 10001 copies the chosen area into area_tv. The null checks skip the fill when no
     * add dialog has been built.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String phoneNo = null;
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            ContentResolver cr = context.getContentResolver();
            // The selection is built from the numeric id returned by ContentUris.parseId, so only
            // digits are concatenated into the query.
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContentUris.parseId(uri),
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    phoneNo = cursor.getString(0).replaceAll(" ", "");//取出手机号码
                }
                cursor.close();
                // A contact with no phone rows leaves both fields unchanged.
                if (phoneNo == null) {
                    return;
                }
                if (number_et != null) {
                    number_et.setText(phoneNo);//将号码填写到电话对话框中
                }
                if (relation_et != null) {
                    relation_et.setText(ContactUtil.lookup(context, phoneNo));//将号码对应的联系人姓名填写到昵称对话框中
                    // Moves the cursor to the end of the filled-in name.
                    relation_et.setSelection(relation_et.length());
                }
            }
        } else if (requestCode == 200 && resultCode == 10001) {
            if (area_tv != null) {
                area_tv.setText(data.getStringExtra("number"));
            }
        }
    }
}
