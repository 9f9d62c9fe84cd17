/*
 * Receives callbacks from the push SDK and turns each message payload into a data fetch, a stored
 * welfare record or a system notification. onReceiveClientId forwards the device's client id to
 * PushManager. onReceiveMessageData uses the payload length and its JSON flags to choose what to
 * do: ask PushManager.getPushData for single-chat, group-chat or GetTaobaoMessage data, save a
 * welfare record into the "welfare_data" preferences, or call showNotification. Both notification
 * methods share the static NOTIFY_ID counter for notice ids.
 */
package com.obdevex.kids.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.logic.GetGroupChatMessage;
import com.obdevex.kids.logic.GetSingleChatMessage;
import com.obdevex.kids.logic.GetTaobaoMessage;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.ui.home.HomeActivity_;
import com.obdevex.kids.ui.welfare.WelFareData;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明,
 * 否则无法接受消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GetuiIntentService extends GTIntentService {

    /**
     * Shared by every instance and both notification methods. Each notice advances it before use,
     * so the first notice gets 102. When 200 is advanced to 201 it wraps to 0, so ids cycle
     * through 0..200. A later notice then reuses an older id, and notify() replaces that notice if
     * it is still shown.
     */
    private static int NOTIFY_ID = 101;

    /**
     * Left empty: the service process id is not used.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    /**
     * Android needs a public no-argument constructor to instantiate the service.
     */
    public GetuiIntentService() {

    }

    /**
     * The id is logged and passed to PushManager.updatePushClientId.
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.i("onReceiveClientId: " + clientId);
        PushManager.updatePushClientId(clientId);
    }

    /**
     * Shows msg as a long Toast from any thread. The SDK calls back on a worker thread, so the
     * Toast is made inside a Runnable posted to the main looper.
     */
    public void showMsg(Context context, final String msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A null payload does nothing. Payloads of 40 characters or fewer are not parsed and only
     * trigger a single-chat fetch. Longer ones are parsed as JSON and matched in this order:
     * pushflag and pushtype both "1" gives an operations notice; both "2" gives a welfare record;
     * key "pushTtype" "1" gives a group-chat fetch; "110" gives a GetTaobaoMessage fetch. Anything
     * else is ignored.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        Logger.i("onReceiveMessageData");
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            // Decodes with the platform default charset; the check below counts characters of this
            // string, not bytes.
            String data = new String(payload);
            Logger.i("接收到推送" + data);
            if (data.length() > 40) {
                try {
                    JSONObject order = new JSONObject(data);
                    // optString returns "" for a missing key, so a payload without these flags
                    // falls through to the pushTtype checks instead of throwing.
                    String pushflag = order.optString("pushflag");
                    String pushtype = order.optString("pushtype");
                    // shareUrl, title and usertitle are required. If getString fails on any of
                    // them, the catch below drops the message and no notice appears.
                    if ("1".equals(pushflag) && "1".equals(pushtype)) {
                        //运营推送
                        String url = order.getString("shareUrl");
                        String head = order.getString("title");
                        String title  = order.getString("usertitle");
                        String trtaskid = gtTransmitMessage.getTaskId();
                        String msgid = gtTransmitMessage.getMessageId();
                        showNotification(context, url,head, title, trtaskid, msgid);
                        Logger.i("onReceiveMessageData1=title="+head+",messageId="+msgid+",usertitle="+title);
                    } else if ("2".equals(pushflag) && "2".equals(pushtype)) {
                        // 如果关闭该功能，则直接返回
                        if (!new AppDefault().isShowWelfare()) {
                            return;
                        }
                        // Every field is read with getString before anything is written. A payload
                        // missing any key therefore throws before the preferences are touched, and
                        // the previously stored record stays whole.
                        WelFareData wDate  = new WelFareData();
                        wDate.htmlurl = order.getString("htmlurl");
                        wDate.imgurl = order.getString("imgurl");
                        wDate.mediaurl = order.getString("mediaurl");
                        wDate.tflag = order.getString("tflag");
                        wDate.title = order.getString("title");
                        wDate.descinfo = order.getString("descinfo");
                        wDate.tztitle = order.getString("tztitle");
                        wDate.tzdescinfo = order.getString("tzdescinfo");
                        wDate.iftanchu = order.getString("iftanchu");
                        wDate.version = order.getString("version");
                        // Overwrites the single stored welfare record under fixed keys and marks
                        // it unread with isread "0".
                        SharedPreferences welfare = context.getSharedPreferences("welfare_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = welfare.edit();
                        edit.putString("version",wDate.version);
                        edit.putString("title",wDate.title);
                        edit.putString("htmlurl",wDate.htmlurl);
                        edit.putString("descinfo",wDate.descinfo);
                        edit.putString("imgurl",wDate.imgurl);
                        edit.putString("mediaurl",wDate.mediaurl);
                        edit.putString("tflag",wDate.tflag);
                        edit.putString("tztitle",wDate.tztitle);
                        edit.putString("tzdescinfo",wDate.tzdescinfo);
                        edit.putString("iftanchu",wDate.iftanchu);
                        edit.putString("isread","0");
                        // Example: iftanchu "1" stores show_dot "0"; any other value, including
                        // "", stores "1".
                        if ("1".equals(wDate.iftanchu))
                            edit.putString("show_dot","0");
                        else
                            edit.putString("show_dot","1");
                        // apply() writes in the background, so the code below runs before the
                        // write is on disk.
                        edit.apply();
                        Logger.i("onReceiveMessageData2=title="+wDate.title+",htmlurl="+wDate.htmlurl+",version="+wDate.version);
                        // With count 0 the record becomes a system notice whose intent carries
                        // htmlurl and the literal task id "welfare". Otherwise Event.SHOW_WELFARE
                        // goes to EventBus subscribers.
                        if (MyApplication.getInstance().count==0)
                            //app切换到了后台
                            showNotification(context, wDate.htmlurl, wDate.tzdescinfo, wDate.tztitle, "welfare", gtTransmitMessage.getMessageId());
                        else
                            EventBus.getDefault().post(Event.SHOW_WELFARE);

                    } else if ("1".equals(order.optString("pushTtype"))) {
                        //群聊推送
                        AppDefault appDefault = new AppDefault();
                        // No payload field is passed on; the request is built only from the stored
                        // user key and user id.
                        GetGroupChatMessage msg = new GetGroupChatMessage(appDefault.getUserkey(), appDefault.getUserid());
                        PushManager.getPushData(msg);
                    } else if ("110".equals(order.optString("pushTtype"))) {
                        //淘宝推送
                        AppDefault appDefault = new AppDefault();
                        GetTaobaoMessage msg = new GetTaobaoMessage(appDefault.getUserkey(), appDefault.getUserid());
                        PushManager.getPushData(msg);
                    }
                } catch (Exception e) {
                    // Any parse failure or missing required key ends here; the message is printed
                    // and nothing else is done with it.
                    e.printStackTrace();
                }
            } else {
                //单聊推送
                AppDefault appDefault = new AppDefault();
                // Same pattern as the group branch, but reached only by short payloads that were
                // never parsed.
                GetSingleChatMessage msg = new GetSingleChatMessage(appDefault.getUserkey(), appDefault.getUserid());
                PushManager.getPushData(msg);
            }
        }
    }

    /**
     * Left empty: online and offline changes are not acted on.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    /**
     * Left empty: command receipts are not handled.
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    /**
     * Builds a notice titled title with head as its text. Tapping it opens HomeActivity_ through a
     * launcher MAIN intent carrying url, title, taskId and messageId. For welfare notices trtaskid
     * is "welfare".
     */
    private void showNotification(Context context, String url, String head, String title, String trtaskid, String msgid) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, HomeActivity_.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("taskId", trtaskid);
        intent.putExtra("messageId", msgid);
        Logger.i("onReceiveMessageData3=title="+title+",taskId="+trtaskid+",messageId="+msgid+",url="+url);
        NOTIFY_ID++;
        if (NOTIFY_ID > 200)
            NOTIFY_ID=0;
        // The notice id serves as request code, so each shown notice keeps its own
        // PendingIntent and opens HomeActivity_ with its own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel removes the notice once it is tapped.
        Notification.Builder builder = PushManager.newBuilder(context)
                .setContentTitle(title)
                .setContentText(head)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent);
        Notification notification = builder.build(); //根据版本来build
        // Set on the built notification, this field gives the notice the default notification
        // sound URI.
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ID, notification);
    }

    /**
     * 采用透传方式
     * @param context
     * @param head 标题
     * @param title 内容
     * @param url 跳转连接
     * @param preview url
     */
    private void showNotification2(Context context, String head, String title, String url, String preview) {
        // head becomes both the intent's title extra and the notice title, and title becomes the
        // body text. taskId and messageId are sent as empty strings.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, HomeActivity_.class);
        intent.putExtra("url", url);
        intent.putExtra("title", head);
        intent.putExtra("taskId", "");
        intent.putExtra("messageId", "");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 is fixed here, so with FLAG_UPDATE_CURRENT every notice from this method
        // shares one PendingIntent. The newest url and title extras then apply to earlier notices
        // still shown.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder;
        // From API 26 a notice needs a channel, so "channel_1" is created first at high
        // importance. Creating an existing channel again is allowed and does not reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置Notification Channel的重要性
            NotificationChannel channel = new NotificationChannel("channel_1", "透传消息", NotificationManager.IMPORTANCE_HIGH);
            if (manager!=null) {
                //最后在notificationmanager中创建该通知渠道
                manager.createNotificationChannel(channel);
            }

            mBuilder = new Notification.Builder(context,"channel_1");
        }else
            mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle(head)
                .setContentText(title)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent);
        Notification notification = mBuilder.build(); //根据版本来build
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Advanced after building here, but it is the same counter and wrap rule as in
        // showNotification.
        NOTIFY_ID++;
        if (NOTIFY_ID > 200)
            NOTIFY_ID=0;
        manager.notify(NOTIFY_ID, notification);
    }

}
