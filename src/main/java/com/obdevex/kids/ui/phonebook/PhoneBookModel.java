/*
 * Contract for the phone book's data: loading a watch's contacts, naming them from the device,
 * changing them on the server, and can* checks that return whether, or in which way, a change is
 * allowed.
 */
package com.obdevex.kids.ui.phonebook;

import android.content.Context;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;

import java.util.List;

import io.reactivex.Observable;

public interface PhoneBookModel extends Model {
    void setTerminal(Terminal terminal);

    Observable<List<Contact>> getContacts();

    List<Contact> updateDisplayName(Context context);

    String getDisplayName(Context context, Contact contact);

    int getSurplus();

    boolean canUpdate(Contact contact);

    /**
     * info[0] is the relation and info[1] the number.
     */
    Observable<List<Contact>> update(Contact contact, String[] info);

    int canDelete(Contact contact);

    Observable<List<Contact>> delete(Contact contact);

    int canAdd(Terminal terminal);

    Observable<List<Contact>> add(String[] info);

    Observable<Boolean> updateConfirmState(Boolean allow);

    Observable<Boolean> changeOwner(Contact contact);
}
