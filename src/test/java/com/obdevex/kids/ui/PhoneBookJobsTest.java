/*
 * Drives the watch's phone-book screen under Robolectric on a phone-sized screen. A
 * ContactsJobsTest instance supplies the server, the logged-in account, the watch and the way the
 * screen is opened. Each test opens the book and works through its lists, dialogs and switch. It
 * then waits on the in-process server's state: the whitelist, the owner, the bindings or
 * isadduser. Where it matters, a test opens the book a second time to check what was reloaded. The
 * helpers add contacts through the add dialog and read list rows only after a frame has laid them
 * out.
 */
package com.obdevex.kids.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import vendorserver.ContactsCommands;
import vendorserver.Store;

import static com.obdevex.kids.TestUi.dialog;
import static com.obdevex.kids.TestUi.positive;
import static com.obdevex.kids.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The watch's phone book, from the watch the app loaded after logging in at the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PhoneBookJobsTest {
    /**
     * All shared state lives in this instance: server, watch, me and open. Its setUp must run
     * before each test here.
     */
    final ContactsJobsTest base = new ContactsJobsTest();

    @Before
    public void setUp() throws Exception {
        // Delegates to the base setUp so every test starts with its own logged-in account and
        // watch.
        base.setUp();
    }

    /**
     * Opens a fresh book screen each call, which lets tests reopen it to check reloaded data. The
     * screen counts as loaded once num_leave shows any text, and callers rely on that before
     * touching the lists.
     */
    Activity book() throws Exception {
        Activity book = base.open(R.id.phone_book_view);
        waitFor(() -> ((TextView) book.findViewById(R.id.num_leave)).getText().length() > 0);
        return book;
    }

    /**
     * Opens the add dialog from jumpto_add_member, taps hide_area_checked_tv, fills both fields
     * and confirms. It returns without waiting, so callers wait on white() or the adapter
     * themselves.
     */
    void add(Activity book, String relation, String number) throws Exception {
        book.findViewById(R.id.jumpto_add_member).performClick();
        Dialog d = dialog();
        d.findViewById(R.id.hide_area_checked_tv).performClick();
        ((TextView) d.findViewById(R.id.relation_et)).setText(relation);
        ((TextView) d.findViewById(R.id.number_et)).setText(number);
        positive(d);
    }

    /**
     * The server's whitelist for this watch. computeIfAbsent stores an empty list when the watch
     * has none yet, so a size check reads 0 instead of failing on null.
     */
    List<Map<String, Object>> white() {
        return ContactsCommands.of(base.server).whitelist.computeIfAbsent(base.watch.terminalid, k -> new java.util.ArrayList<>());
    }

    /** Item i of a list, once a frame has laid it out. */
    static android.view.View row(Activity book, int list, int i) throws InterruptedException {
        // findViewHolderForAdapterPosition stays null until row i has been laid out.
        RecyclerView rv = book.findViewById(list);
        waitFor(() -> {
            // Each poll advances the main looper by 20 ms so a layout pass can run before the row
            // is looked up again.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return rv.findViewHolderForAdapterPosition(i) != null;
        });
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(Activity book, int list, int i, int id) throws InterruptedException {
        return ((TextView) row(book, list, i).findViewById(id)).getText().toString();
    }

    @Test
    public void addTwoEditOneDeleteOneThenReopen() throws Exception {
        Activity book = book();
        add(book, "奶奶", "13700000001");
        // The second add waits until the server holds the first contact, so the two adds do not
        // overlap.
        waitFor(() -> white().size() == 1);
        add(book, "外公", "13700000002");
        waitFor(() -> ((RecyclerView) book.findViewById(R.id.pb_recy_relative)).getAdapter().getItemCount() == 2);

        // Row 0 holds 奶奶. Its item dialog leads to the edit dialog, where only the number is
        // changed.
        row(book, R.id.pb_recy_relative, 0).performClick();
        dialog().findViewById(R.id.edit).performClick();
        Dialog edit = dialog();
        ((TextView) edit.findViewById(R.id.number_et)).setText("13700000009");
        positive(edit);
        // The edited number must reach the first whitelist entry under the key phonenumber.
        waitFor(() -> "13700000009".equals(white().get(0).get("phonenumber")));

        // Row 1 is 外公. Deleting it brings the whitelist back to one entry.
        row(book, R.id.pb_recy_relative, 1).performClick();
        dialog().findViewById(R.id.delete).performClick();
        positive(dialog());
        waitFor(() -> white().size() == 1);

        // A second book screen must load the remaining contact from the server: 奶奶 with the edited
        // number, while num_leave reads "9".
        Activity again = book();
        waitFor(() -> ((RecyclerView) again.findViewById(R.id.pb_recy_relative)).getAdapter().getItemCount() == 1);
        assertEquals("13700000009", text(again, R.id.pb_recy_relative, 0, R.id.pb_item_number));
        assertEquals("奶奶", text(again, R.id.pb_recy_relative, 0, R.id.pb_item_relation));
        assertEquals("9", ((TextView) again.findViewById(R.id.num_leave)).getText().toString());
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        // No wait is needed: the toast, the dialog still showing and the empty whitelist are
        // checked right after confirming, because a missing number is refused before anything
        // reaches the server.
        Activity book = book();
        book.findViewById(R.id.jumpto_add_member).performClick();
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.relation_et)).setText("奶奶");
        positive(d);
        assertEquals(book.getString(R.string.input_relation_and_number), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertTrue(white().isEmpty());
    }

    @Test
    public void allowOthersToBindOffAndOn() throws Exception {
        // The switch is assumed to start with isadduser "1": the first click must give "0" and the
        // second must bring back "1".
        Activity book = book();
        android.widget.Switch sw = book.findViewById(R.id.allow_bind_switch);
        sw.performClick();
        waitFor(() -> "0".equals(base.watch.isadduser));
        sw.performClick();
        waitFor(() -> "1".equals(base.watch.isadduser));
    }

    /** Another account bound to the watch as 妈妈, so the book lists one backup admin. */
    Store.Account otherGuardian(int phoneOffset) {
        // The phone is this account's phone plus the offset, for example 13700000001 + 50 gives
        // "13700000051". The binding labelled 妈妈 is what the book lists as the single backup
        // admin.
        Store.Account other = base.server.store.newAccount(String.valueOf(Long.parseLong(base.me.phone) + phoneOffset));
        base.watch.bindings.put(other.userid, ContactsJobsTest.binding(other, "妈妈"));
        return other;
    }

    Activity bookWithOneBackupAdmin() throws Exception {
        Activity book = book();
        // Waits until the backup-admin list has exactly one row before returning.
        waitFor(() -> ((RecyclerView) book.findViewById(R.id.pb_recy_backup_admin)).getAdapter().getItemCount() == 1);
        return book;
    }

    @Test
    public void makeAnotherGuardianAdmin() throws Exception {
        Store.Account other = otherGuardian(50);
        Activity book = bookWithOneBackupAdmin();
        row(book, R.id.pb_recy_backup_admin, 0).performClick();
        dialog().findViewById(R.id.change_owner).performClick();
        positive(dialog());
        // Confirming change_owner must move the watch's owner to the other account. Then admin_rl
        // must show that account's relation, 妈妈.
        waitFor(() -> other.userid.equals(base.watch.owner));
        waitFor(() -> "妈妈".equals(((TextView) book.findViewById(R.id.admin_rl).findViewById(R.id.pb_item_relation)).getText().toString()));
    }

    @Test
    public void adminLeavesAfterChoosingTheNextAdmin() throws Exception {
        Store.Account other = otherGuardian(70);
        Activity book = bookWithOneBackupAdmin();
        // The admin's own row. Its delete leads to a dialog listing who takes over next.
        book.findViewById(R.id.admin_rl).performClick();
        dialog().findViewById(R.id.delete).performClick();
        // The one-element array lets the polling lambda hand the found list out to the test.
        RecyclerView[] owners = new RecyclerView[1];
        // Polls until the newest dialog's view tree holds a RecyclerView with one child, the
        // single candidate.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && (owners[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView())) != null
                && owners[0].getChildCount() == 1);
        // Picking the candidate completes the leave: the book finishes, ownership moves and this
        // account's binding is gone.
        owners[0].getChildAt(0).performClick();
        waitFor(book::isFinishing);
        assertEquals(other.userid, base.watch.owner);
        assertTrue(!base.watch.bindings.containsKey(base.me.userid));
    }

    /**
     * Depth-first search that returns the first RecyclerView in pre-order, or null. The loop
     * condition is false for a view that is not a ViewGroup, so leaves end the search.
     */
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void guardianLeavesTheWatch() throws Exception {
        // Here the other account is made owner before the book opens. The asserts then show that
        // deleting the single backup-admin row removed this account's binding and left the owner
        // unchanged.
        Store.Account owner = base.server.store.newAccount(String.valueOf(Long.parseLong(base.me.phone) + 60));
        base.watch.bindings.put(owner.userid, ContactsJobsTest.binding(owner, "妈妈"));
        base.watch.owner = owner.userid;
        Activity book = book();
        waitFor(() -> ((RecyclerView) book.findViewById(R.id.pb_recy_backup_admin)).getAdapter().getItemCount() == 1);
        row(book, R.id.pb_recy_backup_admin, 0).performClick();
        dialog().findViewById(R.id.delete).performClick();
        positive(dialog());
        waitFor(book::isFinishing);
        assertTrue(!base.watch.bindings.containsKey(base.me.userid));
        assertEquals(owner.userid, base.watch.owner);
    }
}
