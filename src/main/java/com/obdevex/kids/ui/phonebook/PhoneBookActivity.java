/*
 * Shows and edits the contact list of one terminal, which arrives in the "terminal" intent extra.
 * Once views are bound, it subscribes to the view delegate's streams for refresh, update, delete,
 * add, confirm-state toggle and owner change. Each stream runs through a model request and back
 * into the delegate's contact list and surplus display. Every subscription is held in one
 * CompositeDisposable that onDestroy disposes. The terminal field is shared state: Terminal events
 * from RxBus replace it, and the add and delete chains read it, while tmp carries the contact
 * being edited from the update dialog to the request and its result.
 */
package com.obdevex.kids.ui.phonebook;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DeleteTerminal;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.utils.PromptUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class PhoneBookActivity extends BaseActivity {
    /**
     * Operation codes passed to the delegate's onNetworkError and onServerError so it can tell
     * which action failed.
     */
    static final int OPERATION_LIST = 100;
    static final int OPERATION_UPDATE = 101;
    static final int OPERATION_DELETE = 102;
    static final int OPERATION_ADD = 103;

    /**
     * Model and delegate are injected by AndroidAnnotations and are ready by the time afterViews
     * runs.
     */
    @Bean(PhoneBookModelImp.class)
    PhoneBookModel model;
    @Bean(PhoneBookViewDelegateImp.class)
    PhoneBookViewDelegate viewDelegate;

    /**
     * Read from the launching intent's "terminal" extra and later replaced by onEventMainThread.
     */
    @Extra("terminal")
    Terminal terminal;

    /**
     * Created in afterViews, so it stays null if the activity is destroyed before views are bound.
     */
    CompositeDisposable compositeDisposable;
    /**
     * Contact picked for editing. It is set before the update dialog opens and read by the update
     * request and its result handler, so only one edit is tracked at a time.
     */
    Contact tmp;

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    /**
     * Created in afterViews and used by the delete chain in the cases where deleting means
     * removing the whole terminal.
     */
    private DeleteTerminal deleteTerminal;

    @AfterViews
    void afterViews() {
        compositeDisposable = new CompositeDisposable();
        // Terminal updates are posted on RxBus.
        compositeDisposable.add(RxBus.getInstance().register(Terminal.class).subscribe(new Consumer<Terminal>() {
            @Override
            public void accept(@NonNull Terminal t) throws Exception {
                onEventMainThread(t);
            }
        }));
        // The delegate and the model get the same terminal before any stream is wired up, so the
        // first refresh already knows which terminal to query.
        viewDelegate.setTerminal(terminal);
        model.setTerminal(terminal);

        deleteTerminal = new DeleteTerminal(this);
        // Each refresh event starts a contact request: showProgress runs when the request begins,
        // and hideProgress runs on both success and error.
        Disposable disposable = viewDelegate.onRefresh()
                .flatMap(new Function<Object, ObservableSource<List<Contact>>>() {
                    @Override
                    public ObservableSource<List<Contact>> apply(@NonNull Object o) throws Exception {
                        showProgress();
                        return model.getContacts();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        hideProgress();
                        // The error is reported here before retry() resubscribes the whole chain,
                        // so a failed request does not end the subscription to the delegate's
                        // events.
                        viewDelegate.onNetworkError(OPERATION_LIST);
                    }
                })
                .retry()
                .subscribe(new Consumer<List<Contact>>() {
                    @Override
                    public void accept(@NonNull List<Contact> contacts) throws Exception {
                        hideProgress();
                        // When contacts can be read, the list shown comes from
                        // model.updateDisplayName rather than the list just received; otherwise
                        // the received list is shown as is.
                        boolean hasPermission = PermissionsUtil.checkReadContactsPermission(PhoneBookActivity.this, true);
                        if (hasPermission) {
                            viewDelegate.setContacts(model.updateDisplayName(PhoneBookActivity.this));
                        } else {
                            viewDelegate.setContacts(contacts);
                        }
                        // Surplus is read from the model after the request, so it matches the list
                        // just loaded.
                        viewDelegate.setSurplus(model.getSurplus());
                    }
                });
        compositeDisposable.add(disposable);

        // Update flow: check rights, ask for new values in a dialog, send them, then show the
        // returned list.
        disposable = viewDelegate.onUpdate()
                .flatMap(new Function<Contact, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(@NonNull Contact contact) throws Exception {
                        boolean canUpdate = model.canUpdate(contact);
                        // Returning an empty Observable ends this event after the toast, so no
                        // dialog opens and no request is sent.
                        if (!canUpdate) {
                            PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_update);
                            return Observable.empty();
                        }
                        // Stored before the dialog because the next step receives only the
                        // dialog's strings and needs to know which contact to update.
                        tmp = contact;
                        return viewDelegate.showUpdateDialog(contact);
                    }
                })
                .flatMap(new Function<String[], ObservableSource<List<Contact>>>() {
                    @Override
                    public ObservableSource<List<Contact>> apply(@NonNull String[] info) throws Exception {
                        return model.update(tmp, info);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Server errors carry an error code that is passed to the delegate; any
                        // other throwable is reported as a network error.
                        if (throwable instanceof ServerExecption) {
                            viewDelegate.onServerError(OPERATION_UPDATE, ((ServerExecption) throwable).getErrorCode());
                        } else {
                            viewDelegate.onNetworkError(OPERATION_UPDATE);
                        }
                    }
                })
                .retry()
                .subscribe(new Consumer<List<Contact>>() {
                    @Override
                    public void accept(@NonNull List<Contact> contacts) throws Exception {
                        boolean hasPermission = PermissionsUtil.checkReadContactsPermission(PhoneBookActivity.this, false);
                        if (hasPermission) {
                            // With permission, the edited contact's displayName is refreshed
                            // through getDisplayName before the list is displayed.
                            tmp.displayName = model.getDisplayName(PhoneBookActivity.this, tmp);
                        }
                        viewDelegate.setContacts(contacts);
                    }
                });
        compositeDisposable.add(disposable);

        disposable = viewDelegate.onDelete()
                .flatMap(new Function<Contact, ObservableSource<Contact>>() {
                    @Override
                    public ObservableSource<Contact> apply(@NonNull Contact contact) throws Exception {
                        // canDelete returns a case code: 0 asks to confirm removing that contact,
                        // 1 deletes the terminal, 2 changes the owner and then deletes the
                        // terminal, and any other value only shows a toast.
                        int i = model.canDelete(contact);
                        if (i == 0) {
                            // Only this branch can reach model.delete, and only with the contact
                            // that the confirm dialog emits.
                            return viewDelegate.showConfirmKickUserDialog(contact);
                        } else if (i == 1) {
                            // Cases 1 and 2 hand the work to DeleteTerminal with the current
                            // terminal and emit nothing, so model.delete is skipped.
                            deleteTerminal.delete(terminal);
                            return Observable.empty();
                        } else if (i == 2) {
                            deleteTerminal.changeOwnerAndDelete(terminal);
                            return Observable.empty();
                        } else {
                            PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_delete);
                            return Observable.empty();
                        }
                    }
                })
                .flatMap(new Function<Contact, ObservableSource<List<Contact>>>() {
                    @Override
                    public ObservableSource<List<Contact>> apply(@NonNull Contact contact) throws Exception {
                        return model.delete(contact);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if (throwable instanceof ServerExecption) {
                            viewDelegate.onServerError(OPERATION_DELETE, ((ServerExecption) throwable).getErrorCode());
                        } else {
                            viewDelegate.onNetworkError(OPERATION_DELETE);
                        }
                    }
                })
                .retry()
                .subscribe(new Consumer<List<Contact>>() {
                    @Override
                    public void accept(@NonNull List<Contact> contacts) throws Exception {
                        // After the success toast, the list and surplus returned for the deletion
                        // are shown.
                        Toast.makeText(PhoneBookActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        viewDelegate.setContacts(contacts);
                        viewDelegate.setSurplus(model.getSurplus());
                    }
                });
        compositeDisposable.add(disposable);

        disposable = viewDelegate.onAdd()
                .flatMap(new Function<Object, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(@NonNull Object o) throws Exception {
                        // canAdd codes: 1 stops silently, 2 and 3 each show their own toast and
                        // stop, and any other value, for example 0, opens the add dialog.
                        int i = model.canAdd(terminal);
                        if (i == 1) {
                            return Observable.empty();
                        } else if (i == 2) {
                            PromptUtil.toast(getApplicationContext(), R.string.admin_turn_off_switch);
                            return Observable.empty();
                        } else if (i == 3) {
                            PromptUtil.toast(getApplicationContext(), R.string.open_switch);
                            return Observable.empty();
                        }
                        return viewDelegate.showAddDialog();
                    }
                })
                .flatMap(new Function<String[], ObservableSource<List<Contact>>>() {
                    @Override
                    public ObservableSource<List<Contact>> apply(@NonNull String[] strings) throws Exception {
                        // Progress is shown only once the dialog has produced values, and it is
                        // hidden in both the error and the success handler.
                        showProgress();
                        return model.add(strings);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        hideProgress();
                        // The failure toast is shown for every error, followed by the server or
                        // network error callback.
                        Toast.makeText(PhoneBookActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                        if (throwable instanceof ServerExecption) {
                            viewDelegate.onServerError(OPERATION_ADD, ((ServerExecption) throwable).getErrorCode());
                        } else {
                            viewDelegate.onNetworkError(OPERATION_ADD);
                        }
                    }
                })
                .retry()
                .subscribe(new Consumer<List<Contact>>() {
                    @Override
                    public void accept(@NonNull List<Contact> contacts) throws Exception {
                        hideProgress();
                        Toast.makeText(PhoneBookActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        // Same display rule as refresh: names come from updateDisplayName when
                        // contacts can be read.
                        boolean hasPermission = PermissionsUtil.checkReadContactsPermission(PhoneBookActivity.this, false);
                        if (hasPermission) {
                            viewDelegate.setContacts(model.updateDisplayName(PhoneBookActivity.this));
                        } else {
                            viewDelegate.setContacts(contacts);
                        }
                        viewDelegate.setSurplus(model.getSurplus());
                    }
                });
        compositeDisposable.add(disposable);

        // Toggles the confirm state through the model, and the result is not used. subscribe() has
        // no consumer because doOnError and retry handle errors before they reach it.
        disposable = viewDelegate.onUpdateConfirmState()
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {
                        // A failed change is reported with a toast and the stream resubscribes.
                        return model.updateConfirmState(aBoolean);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Toast.makeText(PhoneBookActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    }
                })
                .retry()
                .subscribe();
        compositeDisposable.add(disposable);

        disposable = viewDelegate.onChangeOwner()
                .flatMap(new Function<Contact, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Contact contact) throws Exception {
                        return model.changeOwner(contact);
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@NonNull Boolean aBoolean) throws Exception {
                        // Only a true result goes on to reload contacts; false is dropped without
                        // any message.
                        return aBoolean;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<List<Contact>>>() {
                    @Override
                    public ObservableSource<List<Contact>> apply(@NonNull Boolean aBoolean) throws Exception {
                        // After a successful owner change the full list is fetched again, since
                        // ownership affects who may update, delete or add.
                        return model.getContacts();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Toast.makeText(PhoneBookActivity.this, "转让失败", Toast.LENGTH_SHORT).show();
                    }
                })
                .retry()
                .subscribe(new Consumer<List<Contact>>() {
                    @Override
                    public void accept(@NonNull List<Contact> contacts) throws Exception {
                        boolean hasPermission = PermissionsUtil.checkReadContactsPermission(PhoneBookActivity.this, false);
                        if (hasPermission) {
                            viewDelegate.setContacts(model.updateDisplayName(PhoneBookActivity.this));
                        } else {
                            viewDelegate.setContacts(contacts);
                        }
                        viewDelegate.setSurplus(model.getSurplus());
                        // Posting the terminal on RxBus also reaches this activity's own
                        // subscription, which calls onEventMainThread with it.
                        RxBus.getInstance().post(terminal);
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Called for each Terminal posted on RxBus. It replaces the terminal used by later add and
     * delete actions and hands it to the view delegate.
     */
    public void onEventMainThread(Terminal terminal) {
        this.terminal = terminal;
        viewDelegate.setTerminal(terminal);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before afterViews; disposing ends all six event chains
        // together.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked and requestCode is ignored, so any granted
        // request reloads display names through updateDisplayName.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            viewDelegate.setContacts(model.updateDisplayName(PhoneBookActivity.this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the delegate, and super is not called.
        viewDelegate.onActivityResult(requestCode, resultCode, data);
    }
}
