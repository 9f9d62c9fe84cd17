/*
 * Backs the single chat with the local message database and socket requests. Each onNewMessage
 * pulse through the subject triggers a query. The query reads messages for the terminal, fills in
 * the display side, name and icon, starts loading any pending resources, sorts the messages by
 * time and emits them on the main thread. The praise and camera calls map server result codes to a
 * Boolean. The clear and delete calls remove rows, and clear also removes attached files.
 */
package com.obdevex.kids.ui.singlechat;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.logic.SendChatResource;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GetChatImageMsgParams;
import com.obdevex.kids.network.request.GetTerminalAskData;
import com.obdevex.kids.network.request.SetAiZhiShiBlackboardDataParam;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class SingleChatModelImp extends SimpleModel implements SingleChatModel {
  /**
   * PublishSubject does not replay, so only pulses emitted after getData is subscribed cause a
   * query.
   */
  PublishSubject<Object> subject = PublishSubject.create();
  private final String userid;
  private final String userkey;
  /**
   * True until the first query successfully emits; every later query passes false to DbManager.
   */
  boolean queryAll = true;
  private final String apiUsername;
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public SingleChatModelImp() {
    AppDefault appDefault = new AppDefault();
    userid = appDefault.getUserid();
    userkey = appDefault.getUserkey();

    UserDefault userDefault = new UserDefault(userid);
    apiUsername = userDefault.getApiUsername();
  }

  @Override
  public void onNewMessage() {
    // The value itself is ignored; only the emission matters.
    subject.onNext(Notification.INSTANCE);
  }

  @Override
  public Observable<List<? extends Object>> getData(final Terminal terminal) {
    // flatMap runs a fresh query per pulse, so overlapping pulses can produce several emitted
    // lists.
    return subject.flatMap(new Function<Object, ObservableSource<List<? extends Object>>>() {
      @Override
      public ObservableSource<List<? extends Object>> apply(@NonNull Object o) throws Exception {
        return query(terminal);
      }
    });
  }

  private ObservableSource<List<? extends Object>> query(final Terminal terminal) {
    // With no subscribeOn, the database work runs on the thread that called onNewMessage; only
    // delivery is moved to the main thread.
    return Observable.create(new ObservableOnSubscribe<List<? extends Object>>() {
      @Override
      public void subscribe(@NonNull ObservableEmitter<List<? extends Object>> e) throws Exception {
        DaoSession daoSession = MyApplication.getInstance().getDefaultSession();

        List<ChatMessage> dbData;

        dbData = DbManager.queryChatMessage(daoSession.getChatMessageDao(), userid, terminal.terminalid, queryAll);

        process(terminal, dbData);

        // Ascending by time. For example, lt 1000 and rt 2000 returns -1, so the earlier message
        // comes first.
        Collections.sort(dbData, new Comparator<Object>() {
          @Override
          public int compare(Object lhs, Object rhs) {
            long lt = getTime(lhs);
            long rt = getTime(rhs);
            if (lt > rt) {
              return 1;
            } else if (lt < rt) {
              return -1;
            }
            return 0;
          }
        });

        // If the subscriber is already disposed, nothing is emitted and queryAll stays unchanged.
        if (!e.isDisposed()) {
          queryAll = false;
          e.onNext(dbData);
          e.onComplete();
        }
      }
    }).observeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
  }

  private long getTime(Object obj) {
    if (obj instanceof ChatMessage) {
      ChatMessage local = (ChatMessage) obj;
      // The parsed date is cached on the message, so each message's time string is parsed at most
      // once.
      local.date = (local.date == null ? parseDate(local.getTime()) : local.date);
      return local.date.getTime();
    } else {
      // Objects that are not ChatMessage count as now, which sorts them after older messages.
      return System.currentTimeMillis();
    }
  }

  private Date parseDate(String time) {
    Date date = null;
    try {
      date = dateFormat.parse(time);
    } catch (ParseException e) {
      e.printStackTrace();
      // An unparsable time falls back to the current moment instead of failing the sort.
      date = new Date();
    }
    return date;
  }

  private void process(Terminal terminal, List<ChatMessage> data) {
    QueryGroupInfoResult.Data relativeData = Controller.findByOpenId(terminal.groupInfos, userid);

    for (ChatMessage cm : data) {
      // Messages sent by the terminal go on the left with its name and icon; every other message
      // goes on the right with the current user's relation name and icon from the group info.
      if (cm.getFrom().equals(terminal.terminalid)) {
        cm.isLeft = true;
        cm.name = terminal.name;
        cm.icon = terminal.icon;
      } else {
        cm.isLeft = false;
        cm.name = relativeData.relation;
        cm.icon = Controller.getUserIcon(relativeData);
      }

      // Status 0 messages get their resource load started here on every query.
      if (cm.getStatus() == 0) {
        LoadChatResource.loadSingleResource(cm, userkey, userid);
      }
    }
  }

  @Override
  public Observable<Boolean> remoteCamera(String terminalId) {
    NetworkClient client = MyApplication.getInstance().getNetworkClient();
    GetChatImageMsgParams params = new GetChatImageMsgParams(userkey, userid, terminalId, apiUsername);
    return client.socketRequest(BasicResult.class, params).map(new Function<BasicResult, Boolean>() {
      @Override
      public Boolean apply(@NonNull BasicResult result) throws Exception {
        // A server code of 0 maps to true; any other code maps to false.
        if (result.code != 0) {
          return false;
        } else {
          return true;
        }
      }
    }).compose(new ThreadTransformer<Boolean>());
  }

  @Override
  public void send(ChatMessage message) {
    SendChatResource.sendMessage(message, userkey, userid);
  }

  @Override
  public Observable<Boolean> addPraise(final String terminalId) {
    final NetworkClient client = MyApplication.getInstance().getNetworkClient();
    GetTerminalAskData getTerminalAskData = new GetTerminalAskData(userid, userkey, terminalId, 1);
    return client.socketRequest(TerminalAskDataResult.class, getTerminalAskData).flatMap(new Function<TerminalAskDataResult, ObservableSource<BasicResult>>() {
      @Override
      public ObservableSource<BasicResult> apply(@NonNull TerminalAskDataResult terminalAskDataResult) throws Exception {
        // The second request is sent only when the read succeeds and the count is below its limit.
        // For example, currentnum 3 and totalnum 5 sends a request with 4.
        if (terminalAskDataResult.code == 0) {
          if (terminalAskDataResult.result.currentnum < terminalAskDataResult.result.totalnum) {
            SetAiZhiShiBlackboardDataParam param = new SetAiZhiShiBlackboardDataParam(userid,
                userkey, terminalId, 1, terminalAskDataResult.result.currentnum + 1, terminalAskDataResult.result.reward);
            return client.socketRequest(BasicResult.class, param);
          }
        }

        // When no request is sent, a default result is emitted so the chain still yields one
        // Boolean.
        return Observable.just(new BasicResult());
      }
    }).map(new Function<BasicResult, Boolean>() {
      @Override
      public Boolean apply(@NonNull BasicResult basicResult) throws Exception {
        if (basicResult.code != 0) {
          return false;
        }
        return true;
      }
    }).compose(new ThreadTransformer<Boolean>());
  }

  @Override
  public void clear(String terminalId) {
    DaoSession session = MyApplication.getInstance().getDefaultSession();
    List<ChatMessage> list = DbManager.queryChatMessage(session.getChatMessageDao(), userid, terminalId, true);
    // Only an empty query result skips both the file deletion and the database delete.
    if (list.size() != 0) {
      for (ChatMessage chatMessage : list) {
        // For status 2 messages, the content is treated as a file path, and that file is removed
        // before the rows are deleted.
        if (chatMessage.getStatus() == 2) {
          File file = new File(chatMessage.getContent());
          if (file.exists()) {
            file.delete();
          }
        }
      }

      // All matching rows are deleted in one transaction.
      session.getChatMessageDao().deleteInTx(list);
    }
  }

  @Override
  public void delete(Object obj) {
    DaoSession session = MyApplication.getInstance().getDefaultSession();
    // Objects that are not ChatMessage are ignored.
    if (obj instanceof ChatMessage) {
      session.getChatMessageDao().delete((ChatMessage) obj);
    }
  }
}
