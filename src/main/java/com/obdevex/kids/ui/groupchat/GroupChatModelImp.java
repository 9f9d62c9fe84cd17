/*
 * Loads and stores group chat messages for the chat screen. Each onNewMessage pushes a trigger
 * into a subject, and getData turns every trigger into a database query. Each query's results are
 * given side, name and icon, may start loading their resources, and then reach the subscriber on
 * the main thread. The first delivered query reads with the all flag true and later ones with it
 * false, state shared by every query of this instance. Sending, clearing and deleting go straight
 * to the send helper, the database and the DAO.
 */
package com.obdevex.kids.ui.groupchat;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.logic.SendChatResource;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.utils.AppDefault;
import com.jakewharton.rxbinding2.internal.Notification;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class GroupChatModelImp extends SimpleModel implements GroupChatModel {

    /**
     * Both are read once from AppDefault at construction; later changes to the stored user are not
     * seen by this instance.
     */
    private final String userkey;
    private final String userid;


    /**
     * Carries only triggers; values sent before getData is subscribed are lost.
     */
    PublishSubject<Object> subject = PublishSubject.create();


    boolean queryAll = true;

    public GroupChatModelImp() {
        AppDefault appDefault = new AppDefault();
        this.userid = appDefault.getUserid();
        this.userkey = appDefault.getUserkey();
    }

    @Override
    public void onNewMessage() {
        subject.onNext(Notification.INSTANCE);
    }

    @Override
    public Observable<List<? extends Object>> getData(final Terminal terminal) {

        // flatMap lets several queries be pending at once; each emits its own list as the single
        // background thread finishes it.
        return subject
                .flatMap(new Function<Object, ObservableSource<List<? extends Object>>>() {
                    @Override
                    public ObservableSource<List<? extends Object>> apply(@NonNull Object o) throws Exception {
                        return query(terminal);
                    }
                });
    }

    private ObservableSource<List<? extends Object>> query(final Terminal terminal) {


        // The database query runs on a single background thread, one query at a time.
        // Results reach the subscriber on the main thread.
        return Observable.create(new ObservableOnSubscribe<List<? extends Object>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<? extends Object>> e) throws Exception {


                List<GroupChatMessage> chatMessages = DbManager.queryGroupMessage(userid, terminal.terminalid, queryAll);
                process(terminal, chatMessages);


                if (!e.isDisposed()) {

                    // Set only when a result is actually delivered, so if the first query is
                    // disposed, the next one still reads with true.
                    queryAll = false;

                    e.onNext(chatMessages);
                    e.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void process(Terminal terminal, List<GroupChatMessage> chatMessages) {

        for (GroupChatMessage message : chatMessages) {

            // A message with no sender is shown on the left with the terminal's own name and icon.
            if (message.getSender() == null) {

                message.isLeft = true;
                message.name = terminal.name;
                message.icon = terminal.icon;

            } else {

                QueryGroupInfoResult.Data sender = Controller.findByOpenId(terminal.groupInfos, message.getSender());

                // Messages from the current user go on the right, and those from other group
                // members go on the left.
                if (sender.openuserid.equals(userid)) {
                    message.isLeft = false;
                } else {
                    message.isLeft = true;
                }

                message.name = sender.relation;
                message.icon = Controller.getUserIcon(sender);
            }


            // Status 0 messages have their resource loading started here, on the query thread.
            if (message.getStatus() == 0) {
                LoadChatResource.loadGroupResource(message, userkey, userid);
            }

        }
    }

    @Override
    public void send(GroupChatMessage chatMessage) {
        SendChatResource.sendMessage(chatMessage, userkey, userid);
    }

    @Override
    public void clear(String terminalid) {
        List<GroupChatMessage> messages = DbManager.queryGroupMessage(userid, terminalid, true);
        // Returns early when nothing is stored, skipping the file checks and the DAO call.
        if (messages.size() == 0) return;

        for (GroupChatMessage chatMessage : messages) {
            //状态为2且类型不为2的消息，内容按本地文件路径处理，存在则删除
            if (chatMessage.getStatus() == 2 &&
                    chatMessage.getType() != 2) {

                File file = new File(chatMessage.getContent());
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        GroupChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao();
        // One transaction deletes all the rows read above.
        dao.deleteInTx(messages);

    }

    @Override
    public void delete(Object message) {
        // Objects of any other type are ignored.
        if (message instanceof GroupChatMessage) {
            GroupChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao();
            dao.delete((GroupChatMessage) message);
        }


    }
}
