/*
 * View side of the phone book: setters show what the model has loaded, and Observables emit the
 * user's actions and the answers typed into dialogs, for a caller to turn into model calls.
 */
package com.obdevex.kids.ui.phonebook;

import android.content.Intent;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;

import java.util.List;

import io.reactivex.Observable;

public interface PhoneBookViewDelegate extends ViewDelegate {
    void setTerminal(Terminal terminal);

    void setContacts(List<Contact> contacts);

    /**
     * surplus is the count of free slots the model reports.
     */
    void setSurplus(int surplus);

    Observable<Object> onRefresh();

    Observable<Contact> onUpdate();

    Observable<String[]> showUpdateDialog(Contact contact);

    Observable<Contact> onDelete();

    Observable<Contact> showConfirmKickUserDialog(Contact contact);

    Observable<Object> onAdd();

    Observable<String[]> showAddDialog();

    Observable<Boolean> onUpdateConfirmState();

    Observable<Contact> onChangeOwner();

    void onNetworkError(int op);

    /** The activity's toasts already tell of a refused change. */
    default void onServerError(int op, int code) {
    }

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
