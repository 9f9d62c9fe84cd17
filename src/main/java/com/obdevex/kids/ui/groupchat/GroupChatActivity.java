/*
 * Runs a group chat screen for one Terminal, passed as the "terminal" extra, wiring a view
 * delegate and a model together. On setup it subscribes the delegate to the model's message lists
 * and forwards outgoing messages from the delegate to the model. It also follows Terminal updates
 * posted on RxBus. New-message pushes for this terminal and each onStart ask the model to query
 * again, while EventBus events clear the log or close the screen. A long press on a message opens
 * a popup to delete it or open the publish screen.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Intent;
import android.view.View;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.ui.publish.GrowUpPublishActivity_;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.view.chat.LongPressPop;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class GroupChatActivity extends BaseActivity implements PushManager.GroupMessageListener, MessageEventHandler.LongPressHandler {

    @Extra("terminal")
    Terminal terminal;

    @Bean(GroupChatViewDelegateImp.class)
    GroupChatViewDelegate viewDelegate;
    @Bean(GroupChatModelImp.class)
    GroupChatModel model;

    /**
     * Holds every subscription made in afterViews so onDestroy can drop them together.
     */
    private CompositeDisposable compositeDisposable;
    private LongPressPop longPressPop;

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }


    @AfterViews
    void afterViews() {

        EventBus.getDefault().register(this);
        viewDelegate.setTerminal(terminal);
        compositeDisposable = new CompositeDisposable();

        //检查录音权限
        PermissionsUtil.checkRecordAudioPermission(this, true);

        //注册聊天消息长按事件处理
        MessageEventHandler.setLongPressHandler(this);


        // The model emits a list each time a query is triggered, so this subscription must exist
        // before model.onNewMessage runs in onStart, because the model's PublishSubject does not
        // replay earlier triggers.
        Disposable disposable = model.getData(terminal)
                .subscribe(new Consumer<List<? extends Object>>() {
                    @Override
                    public void accept(@NonNull List<? extends Object> objects) throws Exception {
                        viewDelegate.setData(objects);
                    }
                });
        compositeDisposable.add(disposable);


        disposable = viewDelegate.onSendMessage()
                .subscribe(new Consumer<GroupChatMessage>() {
                    @Override
                    public void accept(@NonNull GroupChatMessage chatMessage) throws Exception {
                        model.send(chatMessage);
                    }
                });
        compositeDisposable.add(disposable);


        // A Terminal posted on the bus replaces the delegate's terminal, while the terminal field
        // here keeps the one from the intent.
        disposable = RxBus.getInstance()
                .register(Terminal.class)
                .subscribe(new Consumer<Terminal>() {
                    @Override
                    public void accept(@NonNull Terminal terminal) throws Exception {
                        viewDelegate.setTerminal(terminal);
                    }
                });
        compositeDisposable.add(disposable);

    }


    public void onEvent(Event event) {

        switch (event) {
            case CLEAR_CHAT_LOG: {
                // The delegate reports how many rows it held; the database is cleared only when
                // there was something to clear.
                int count = viewDelegate.clear();
                if (count != 0) {
                    model.clear(terminal.terminalid);
                }
            }
            // This break sits outside the case block; without it CLEAR_CHAT_LOG would fall through
            // to finish().
            break;
            case BACK_HOMEACTIVITY:
                finish();
                break;
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Queries on every return to the foreground, picking up messages that arrived while
        // stopped, since the push listener is registered only between onStart and onStop.
        model.onNewMessage();//查询新的消息
        PushManager.registerGroupMessageListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        PushManager.unRegisterGroupMessageListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        // The long-press handler is static, so it is reset to keep this destroyed activity from
        // staying reachable.
        MessageEventHandler.setLongPressHandler(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        viewDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewGroupMessage(String terminalid, int count) {
        // Pushes for other terminals are ignored. The count is unused because the model queries
        // the database itself.
        if (terminalid.equals(terminal.terminalid)) {
            model.onNewMessage();
        }
    }


    //----------------MessageEventHandler.LongPressHandler-----------------------
    @Override
    public void onLongPress(View anchor, boolean showZan, final Object obj) {

        if (longPressPop == null) {
            longPressPop = LongPressPop.getInstance(getApplicationContext());
        }
        longPressPop.show(anchor, showZan);
        // The listener is replaced on each long press so the popup acts on the message just
        // pressed.
        longPressPop.setListener(new LongPressPop.Listener() {
            @Override
            public void onClickDelete() {
                // The row leaves the screen before the database delete runs.
                viewDelegate.onMessageRemoved(obj);
                model.delete(obj);
            }

            @Override
            public void onClickAdd() {

                Intent i = new Intent(getApplicationContext(), GrowUpPublishActivity_.class);
                i.putExtra("terminal", terminal);
                startActivity(i);
            }
        });

    }
}
