/*
 * Keeps one watch, the contacts from the last load and the number of free slots (surplus); each
 * load replaces the last two. Every server call is a socket request whose BasicResult code must be
 * 0. Any other code becomes a ServerExecption that ends the stream with an error, except in
 * changeOwner, which emits false instead. Deleting and adding reload the whole list, while editing
 * changes the cached contact in place. setTerminal has to be called before any request, since each
 * one reads the watch's id.
 */
package com.obdevex.kids.ui.phonebook;

import android.content.Context;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.network.request.ChangeTerminalOwnerParams;
import com.obdevex.kids.network.request.DeleteWhiteListParams;
import com.obdevex.kids.network.request.KickTermimalUserParams;
import com.obdevex.kids.network.request.QueryWhiteListParams;
import com.obdevex.kids.network.request.SaveWhiteListParams;
import com.obdevex.kids.network.request.UpdateConfirmStateParams;
import com.obdevex.kids.network.request.UpdateUserTerminalInfo2Params;
import com.obdevex.kids.network.request.UpdateWhiteListParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryWhiteListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ContactUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

/**
 * The watch's phone book: its guardians (admin and backup admins) and its white list (relatives,
 * friends). Every change is sent to the server; the list is then reloaded from it.
 */
@EBean
public class PhoneBookModelImp extends SimpleModel implements PhoneBookModel {
    private Terminal terminal;
    /**
     * Starts empty, so updateDisplayName and guardianCount work, and find nothing, before the
     * first load.
     */
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Free slots as reported by the last load. It is 0 until then, so canAdd answers 1 before
     * anything is loaded.
     */
    private int surplus;
    private final AppDefault appDefault = new AppDefault();

    @Override
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    private NetworkClient client() {
        return MyApplication.getInstance().getNetworkClient();
    }

    @Override
    public Observable<List<Contact>> getContacts() {
        // The thread transform is applied here and in the change methods rather than in load, so a
        // chained reload gets it only once.
        return load().compose(new ThreadTransformer<List<Contact>>());
    }

    private Observable<List<Contact>> load() {
        QueryWhiteListParams params = new QueryWhiteListParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
        return client().socketRequest(QueryWhiteListResult.class, params)
                .map(new Function<QueryWhiteListResult, List<Contact>>() {
                    @Override
                    public List<Contact> apply(@NonNull QueryWhiteListResult result) throws Exception {
                        // The cache is replaced only on success; a refused query leaves the
                        // previous contacts and surplus in place.
                        if (result.code != 0) throw new ServerExecption(result.code);
                        List<Contact> list = new ArrayList<>();
                        for (QueryWhiteListResult.Data d : result.result.list) {
                            Contact c = new Contact();
                            c.category = d.category;
                            c.relation = d.relation;
                            c.phonenumber = d.phonenumber;
                            c.phoneid = d.phoneid;
                            // A non-null careuserid marks a guardian account rather than a
                            // white-list number; update, delete and guardianCount all branch on
                            // it.
                            c.careuserid = d.careuserid;
                            list.add(c);
                        }
                        contacts = list;
                        surplus = result.result.surplus;
                        return list;
                    }
                });
    }

    /** Sends one change; a refused one ends in ServerExecption, an accepted one reloads the list. */
    private Observable<List<Contact>> changeAndLoad(Object params) {
        return client().socketRequest(BasicResult.class, params)
                .flatMap(new Function<BasicResult, ObservableSource<List<Contact>>>() {
                    @Override
                    public ObservableSource<List<Contact>> apply(@NonNull BasicResult result) throws Exception {
                        if (result.code != 0) throw new ServerExecption(result.code);
                        return load();
                    }
                })
                .compose(new ThreadTransformer<List<Contact>>());
    }

    @Override
    public List<Contact> updateDisplayName(Context context) {
        for (Contact c : contacts) {
            // Recomputed for every contact on each call. The same cached list is returned, not a
            // copy.
            c.displayName = getDisplayName(context, c);
        }
        return contacts;
    }

    @Override
    public String getDisplayName(Context context, Contact contact) {
        return ContactUtil.lookup(context, contact.phonenumber);
    }

    @Override
    public int getSurplus() {
        return surplus;
    }

    private boolean isMe(Contact contact) {
        // White-list entries have no careuserid, so they never count as the current user.
        return contact.careuserid != null && contact.careuserid.equals(appDefault.getUserid());
    }

    @Override
    public boolean canUpdate(Contact contact) {
        // The watch's admin may edit any entry; anyone else may edit only their own.
        return terminal.isowner == 1 || isMe(contact);
    }

    /** The edited contact is changed in place, so the caller's display-name refresh reaches the list shown. */
    @Override
    public Observable<List<Contact>> update(final Contact contact, final String[] info) {
        Object params;
        // Guardian entries and white-list entries go to different requests, and the two take the
        // relation and the number in opposite orders.
        if (contact.careuserid != null) {
            params = new UpdateUserTerminalInfo2Params(appDefault.getUserkey(), terminal.terminalid, username(), info[0], info[1], contact.careuserid, contact.careuserkey);
        } else {
            params = new UpdateWhiteListParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, info[1], info[0], contact.phoneid);
        }
        return client().socketRequest(BasicResult.class, params)
                .map(new Function<BasicResult, List<Contact>>() {
                    @Override
                    public List<Contact> apply(@NonNull BasicResult result) throws Exception {
                        if (result.code != 0) throw new ServerExecption(result.code);
                        // The cached contact is changed only after the server accepts; on refusal
                        // the error leaves it as it was.
                        contact.relation = info[0];
                        contact.phonenumber = info[1];
                        return contacts;
                    }
                })
                .compose(new ThreadTransformer<List<Contact>>());
    }

    /**
     * 0: the admin removes someone else (confirm first); 1: the user leaves the watch; 2: the admin
     * leaves a watch others still follow (hand it over first); -1: not allowed.
     */
    @Override
    public int canDelete(Contact contact) {
        if (isMe(contact)) {
            // Worked cases: the admin removing their own entry while 3 guardians are listed gets
            // 2. The admin as the only guardian gets 1. A non-admin removing someone else's entry
            // gets -1.
            if (terminal.isowner == 1 && guardianCount() > 1) return 2;
            return 1;
        }
        return terminal.isowner == 1 ? 0 : -1;
    }

    private int guardianCount() {
        int n = 0;
        // Counts the current user too, so an admin who is the only guardian gives 1.
        for (Contact c : contacts) if (c.careuserid != null) n++;
        return n;
    }

    private String username() {
        return new UserDefault(appDefault.getUserid()).getLoginUsername();
    }

    @Override
    public Observable<List<Contact>> delete(Contact contact) {
        if (contact.careuserid != null) {
            // A guardian is removed from the watch using both its id and its key; a white-list
            // number is removed by its phoneid.
            return changeAndLoad(new KickTermimalUserParams(username(), appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, contact.careuserid, contact.careuserkey));
        }
        return changeAndLoad(new DeleteWhiteListParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, contact.phoneid));
    }

    /** 1: no room left (the add button is hidden then); 2: the admin keeps others from adding. */
    @Override
    public int canAdd(Terminal terminal) {
        // Room is checked first, so a full list answers 1 even for the admin. The surplus comes
        // from the last load, while the permission comes from the terminal passed in.
        if (surplus <= 0) return 1;
        // A confirmstate of 1 lets non-admins add; the admin can always add.
        if (terminal.isowner != 1 && terminal.confirmstate != 1) return 2;
        return 0;
    }

    @Override
    public Observable<List<Contact>> add(String[] info) {
        // info[2] and info[1] are joined into one value and sent ahead of info[0].
        return changeAndLoad(new SaveWhiteListParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, info[2] + info[1], info[0]));
    }

    @Override
    public Observable<Boolean> updateConfirmState(final Boolean allow) {
        // allow is unboxed, so it must not be null. True goes out as 1, false as 0.
        return client().socketRequest(BasicResult.class, new UpdateConfirmStateParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, allow ? 1 : 0))
                .map(new Function<BasicResult, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull BasicResult result) throws Exception {
                        if (result.code != 0) throw new ServerExecption(result.code);
                        // The local watch follows the server only once the server accepts.
                        terminal.confirmstate = allow ? 1 : 0;
                        return true;
                    }
                })
                .compose(new ThreadTransformer<Boolean>());
    }

    @Override
    public Observable<Boolean> changeOwner(Contact contact) {
        ChangeTerminalOwnerParams params = new ChangeTerminalOwnerParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, terminal.imei, username(), contact.careuserid, contact.careuserkey);
        return client().socketRequest(BasicResult.class, params)
                .map(new Function<BasicResult, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull BasicResult result) throws Exception {
                        // After handing the watch over, this user is no longer admin, which
                        // changes the answers of canUpdate, canDelete and canAdd.
                        if (result.code == 0) terminal.isowner = 0;
                        return result.code == 0;
                    }
                })
                .compose(new ThreadTransformer<Boolean>());
    }
}
