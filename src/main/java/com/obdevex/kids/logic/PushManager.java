/*
 * Starts and stops the push SDK, reports the push client id to the server, and pulls three kinds
 * of messages (single chat, group chat, TaobaoMessage) on three one-thread executors, each kind
 * throttled to once per 55 seconds. MyApplication.push_state_local gates the pulls: start sets it
 * to 1 and stop sets it to 2, and while it is 2 every getPushData overload returns at once. The
 * onNew* methods take the pulled data to the main thread. There they hand it to the registered
 * listeners of that kind, or post a system notification when none are registered. All state is
 * static and shared by the whole process.
 */
package com.obdevex.kids.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;

import com.obdevex.kids.R;
import com.obdevex.kids.components.GetuiIntentService;
import com.obdevex.kids.components.GetuiPushService;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.TaobaoMessage;
import com.obdevex.kids.ui.home.HomeActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.TerminalDefault;
import com.obdevex.kids.utils.UserDefault;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    /**
     * Each message kind has its own executor with one worker and a queue of this size, so per kind
     * at most one pull runs and two wait. A further execute while both slots are full throws
     * RejectedExecutionException, which the callers catch and print, and that kind's timestamp is
     * left unchanged.
     */
    private static final int MAX_CACHED_TASK_COUNT = 2;
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(MAX_CACHED_TASK_COUNT);
    private static ThreadPoolExecutor executorService = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            workQueue);
    private static BlockingQueue<Runnable> workQueue2 = new ArrayBlockingQueue<>(MAX_CACHED_TASK_COUNT);
    private static ThreadPoolExecutor executorService2 = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            workQueue2);
    private static BlockingQueue<Runnable> workQueue3 = new ArrayBlockingQueue<>(MAX_CACHED_TASK_COUNT);
    private static ThreadPoolExecutor executorService3 = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            workQueue3);
    /**
     * elapsedRealtime of the last accepted pull per kind. The starting value 0 means the first
     * getPushData() call after boot passes the 55-second check for all three kinds, since uptime
     * is already past 55 000 ms.
     */
    private static long lastGetSingleMessageTimeMillis = 0;
    private static long lastGetGroupMessageTimeMillis = 0;
    private static long lastGetTaobaoMessageTimeMillis = 0;

    /**
     * Must run before pulls are accepted, because it moves push_state_local off 2. It also clears
     * server_ok, so retry will resend the client id.
     */
    public static void start(){
        MyApplication application = MyApplication.getInstance();
        com.igexin.sdk.PushManager.getInstance().initialize(application, GetuiPushService.class);
        com.igexin.sdk.PushManager.getInstance().registerPushIntentService(application, GetuiIntentService.class);
        application.push_state_local = 1;
        application.server_ok = false;
    }

    /**
     * Setting push_state_local to 2 turns every getPushData overload into a no-op and makes
     * updatePushClientId skip its upload. The stored client id, if there is one, is sent with 2
     * instead of the 1 used elsewhere.
     */
    public static void stop(AppDefault defalut){
        MyApplication application = MyApplication.getInstance();
        com.igexin.sdk.PushManager.getInstance().stopService(application);
        application.push_state_local = 2;
        application.server_ok = false;
        String clientId = defalut.getPushClientId();
        if (clientId != null) {
            new UpdatePushClientId(defalut.getUserid(), defalut.getUserkey(), clientId, 2).start();
        }
    }

    /**
     * The id is stored even while stopped, so a later retry or stop can read it. The upload
     * happens only when push_state_local is not 2. server_ok is cleared first so that retry keeps
     * resending until something marks it true.
     */
    public static void updatePushClientId(String clientId){
        AppDefault defalut = new AppDefault();
        defalut.setPushClientId(clientId);
        MyApplication application = MyApplication.getInstance();
        if (application.push_state_local == 2) return;
        application.server_ok = false;
        new UpdatePushClientId(defalut.getUserid(), defalut.getUserkey(), clientId, 1).start();
    }

    /**
     * Resends the stored client id only when server_ok is false and push_state_local is 1. Before
     * any client id has been stored it does nothing.
     */
    public static void retry() {
        MyApplication application = MyApplication.getInstance();
        if (application.server_ok) return;
        if (application.push_state_local == 1) {
            AppDefault defalut = new AppDefault();
            String clientId = defalut.getPushClientId();
            if (clientId != null) {
                new UpdatePushClientId(defalut.getUserid(), defalut.getUserkey(), clientId, 1).start();
            }
        }
    }

    /**
     * Queues a caller-built pull with no 55-second check. It still stamps this kind's time, which
     * pushes back the next throttled pull from getPushData().
     */
    public static void getPushData(GetSingleChatMessage messagePulling) {
        if (MyApplication.getInstance().push_state_local == 2) return;
        try {
            executorService.execute(messagePulling);
            lastGetSingleMessageTimeMillis = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as the single-chat overload, but on the group executor and the group timestamp.
     */
    public static void getPushData(GetGroupChatMessage messagePulling) {
        if (MyApplication.getInstance().push_state_local == 2) return;
        try {
            executorService2.execute(messagePulling);
            lastGetGroupMessageTimeMillis = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as the single-chat overload, but on the TaobaoMessage executor and its timestamp.
     */
    public static void getPushData(GetTaobaoMessage messagePulling) {
        if (MyApplication.getInstance().push_state_local == 2) return;
        try {
            executorService3.execute(messagePulling);
            lastGetTaobaoMessageTimeMillis = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Periodic entry point. A kind is queued only if more than 55 000 ms passed since its last
     * accepted pull: with last=100 000, now=150 000 gives 50 000 and skips it, while now=160 000
     * gives 60 000 and queues it. All three kinds share one try block, so a rejected execute for
     * one kind skips the kinds after it in this call.
     */
    public static void getPushData(){
        if (MyApplication.getInstance().push_state_local == 2) return;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        try {
            AppDefault defalut = new AppDefault();
            String userId = defalut.getUserid();
            String userKey = defalut.getUserkey();
            if (elapsedRealtime - lastGetSingleMessageTimeMillis > 55*1000) {
                GetSingleChatMessage e = new GetSingleChatMessage(userKey, userId);
                executorService.execute(e);
                lastGetSingleMessageTimeMillis = elapsedRealtime;
            }
            if (elapsedRealtime - lastGetGroupMessageTimeMillis > 55*1000) {
                GetGroupChatMessage e2 = new GetGroupChatMessage(userKey, userId);
                executorService2.execute(e2);
                lastGetGroupMessageTimeMillis = SystemClock.elapsedRealtime();
            }
            if (elapsedRealtime - lastGetTaobaoMessageTimeMillis > 55*1000) {
                GetTaobaoMessage e3 = new GetTaobaoMessage(userKey, userId);
                executorService3.execute(e3);
                lastGetTaobaoMessageTimeMillis = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty set for a kind stops the system notification for that kind. The sets are read on
     * the main thread during dispatch. Adding the same object twice keeps one entry.
     */
    private static HashSet<SingleMessageListener> mSingleListeners = new HashSet<>();
    private static HashSet<GroupMessageListener> mGroupListeners = new HashSet<>();
    private static HashSet<TaobaoMessageListener> mTaobaoListeners = new HashSet<>();
    private static HashSet<EiotMessageListener> mEiotListeners = new HashSet<>();

    public interface SingleMessageListener {
        void onNewSingleMessage(String terminalid, int count);
    }

    public static void registerSingleMessageListener(SingleMessageListener l){
        mSingleListeners.add(l);
    }

    public static void unRegisterSingleMessageListener(SingleMessageListener l){
        mSingleListeners.remove(l);
    }

    /**
     * The body runs on the main thread through AndroidSchedulers, so listener callbacks and
     * notifications happen on the UI thread whichever executor thread calls this.
     */
    static void onNewSingleMessage(final String terminalid, final int count) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (mSingleListeners.size() > 0) {
                    for (SingleMessageListener l : mSingleListeners) {
                        l.onNewSingleMessage(terminalid, count);
                    }
                    // Returning here means the listeners replace the notification instead of
                    // adding to it.
                    return;
                }
                showNotification(terminalid, count);
            }
        });
    }

    public interface GroupMessageListener {
        void onNewGroupMessage(String groupid, int count);
    }

    public static void registerGroupMessageListener(GroupMessageListener l){
        mGroupListeners.add(l);
    }

    public static void unRegisterGroupMessageListener(GroupMessageListener l){
        mGroupListeners.remove(l);
    }

    /**
     * terminalid carries the group id that reaches listeners. With no listeners, the notification
     * is skipped when TerminalDefault reports getGroupIsDistrub for that id.
     */
    static void onNewGroupMessage(final String terminalid, final int count) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (mGroupListeners.size() > 0) {
                    for (GroupMessageListener l : mGroupListeners) {
                        l.onNewGroupMessage(terminalid, count);
                    }
                    return;
                }
                if (!new TerminalDefault(terminalid).getGroupIsDistrub()) {
                    showNotification(terminalid, count);
                }
            }
        });
    }

    public interface TaobaoMessageListener {
        void onNewTaobaoMessage(ArrayList<TaobaoMessage> messages);
    }

    public static void registerTaobaoMessageListener(TaobaoMessageListener l){
        mTaobaoListeners.add(l);
    }

    public static void unRegisterTaobaoMessageListener(TaobaoMessageListener l){
        mTaobaoListeners.remove(l);
    }

    /**
     * Each listener gets the whole list. Without listeners, every message in it becomes its own
     * notification.
     */
    static void onNewTaobaoMessage(final ArrayList<TaobaoMessage> messages) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (mTaobaoListeners.size() > 0) {
                    for (TaobaoMessageListener l : mTaobaoListeners) {
                        l.onNewTaobaoMessage(messages);
                    }
                    return;
                }
                showNotification(messages);
            }
        });
    }

    public interface EiotMessageListener{
        void onNewEiotMessage(String title, int count, int[] messages);
    }

    public static void registerEiotMessageListener(EiotMessageListener l){
        mEiotListeners.add(l);
    }

    public static void unRegisterEiotMessageListener(EiotMessageListener l){
        mEiotListeners.remove(l);
    }

    /**
     * kind reaches listeners as their count argument and the notification as the number in the
     * received_message text. clientid goes only to listeners.
     */
    static void onNewEiotMessage(final String title, final int kind, final int[] clientid) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (mEiotListeners.size() > 0) {
                    for (EiotMessageListener l : mEiotListeners) {
                        l.onNewEiotMessage(title, kind, clientid);
                    }
                    return;
                }
                showNotification(title, kind);
            }
        });
    }

    /**
     * One counter is shared by every notification path. It is incremented before each notify and
     * wrapped after 100, so ids run 2..100, then 1, 2 and so on. The 101st notification reuses an
     * id and replaces any notification still shown with it.
     */
    private static int NOTIFY_ID = 1;

    /** From Android O a notification needs a channel; "channel_1" is the one GetuiIntentService uses too. */
    public static Notification.Builder newBuilder(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return new Notification.Builder(context);
        // Creating a channel whose id already exists does not fail; it only refreshes the
        // channel's name. That is why calling this for every notification is fine.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("channel_1", context.getString(R.string.chat_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        return new Notification.Builder(context, "channel_1");
    }

    /**
     * Title is always the app name and kind is formatted into received_message, e.g. kind 3 fills
     * that text with 3. Tapping the notification opens HomeActivity_ as a launcher start.
     */
    private static void showNotification(String title, int kind) {
        UserDefault defalut = new UserDefault(new AppDefault().getUserid());
        // The user's notification mode picks the alert. 0 sets the default notification sound on
        // the built object, 1 adds a pattern that waits 1000 ms and then vibrates 1000 ms, 2 does
        // both, and any other value gives a silent notification.
        int type = defalut.getNotication();
        MyApplication app = MyApplication.getInstance();
        NotificationManager notifier = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(app, HomeActivity_.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, updated in place, and all of them open the same screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String content = String.format(app.getString(R.string.received_message), kind);
        Notification.Builder notifyBuilder = newBuilder(app)
                .setContentTitle(app.getString(R.string.app_name))
                .setContentText(content)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent);
        Notification notification;
        switch (type) {
            case 0://默认
                notification = notifyBuilder.build();
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 1://震动
                notification = notifyBuilder.setVibrate(new long[]{1000, 1000}).build();
                break;
            case 2://震动+响铃
                notification = notifyBuilder.setVibrate(new long[]{1000, 1000}).build();
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
            default://无提示
                notification = notifyBuilder.build();
                break;
        }
        NOTIFY_ID++;
        if (NOTIFY_ID > 100) {
            NOTIFY_ID = 1;
        }
        notifier.notify(NOTIFY_ID, notification);
    }

    /**
     * Each message's JSON is parsed on its own, so a malformed one is logged and skipped without
     * stopping the rest. All messages use the one notification mode read up front.
     */
    private static void showNotification(ArrayList<TaobaoMessage> messages) {
        UserDefault defalut = new UserDefault(new AppDefault().getUserid());
        int type = defalut.getNotication();
        MyApplication app = MyApplication.getInstance();
        NotificationManager notifier = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (TaobaoMessage message: messages) {
            try {
                JSONObject jsonObject = new JSONObject(message.getJson());
                process(jsonObject, app, notifier, type);
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    private static void process(JSONObject jsonObject, Context context, NotificationManager notifier, int type) throws JSONException {
        // optString returns an empty string for a missing key, so a message without content still
        // notifies, using received_message with count 1 below.
        String content = jsonObject.optString("content");
        if (content == null) return;
        String title = jsonObject.optString("title");
        // An empty or missing title falls back to the app name.
        if (title.isEmpty()) title = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, HomeActivity_.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (content.isEmpty()) content = String.format(context.getString(R.string.received_message), 1);
        Notification.Builder notifyBuilder = newBuilder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent);
        Notification notification;
        switch (type) {
            case 0://默认
                notification = notifyBuilder.build();
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 1://震动
                notification = notifyBuilder.setVibrate(new long[]{1000, 1000}).build();
                break;
            case 2://震动+响铃
                notification = notifyBuilder.setVibrate(new long[]{1000, 1000}).build();
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
            default://无提示
                notification = notifyBuilder.build();
                break;
        }
        // Each message takes its own id from the shared counter, so a batch shows as separate
        // notifications within the 100-id cycle.
        NOTIFY_ID++;
        if (NOTIFY_ID > 100) {
            NOTIFY_ID = 1;
        }
        notifier.notify(NOTIFY_ID, notification);
    }

}
