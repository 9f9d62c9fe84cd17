/*
 * Android service that keeps the push connection running in the background. On creation it
 * schedules a DReceiver alarm; the first start command launches a thread that starts NotifyService
 * every 3 seconds, and then a push thread. The push thread reads the server ip, port and uid from
 * shared preferences, builds a TianJiPusherClient with this service as its handler and blocks in
 * Start. Each push body comes back through TcpClientPushMsgHandler and is rebroadcast inside the
 * app. startPusher and onDestroy share mClient under the service's lock to replace or stop the
 * running client.
 */
package com.jaltalor.sdk.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.util.LogUtil;

import java.util.Date;

public class  TianjiPushService extends Service implements MPusherTcpClientMsgHandler{
    //结果 intent action
    private static final String PUSHRECEIVER_ACTION = "com.jaltalor.sdk.push.intent.pushreceiver";
    /**
     * Milliseconds by which the alarm fires ahead of the time passed to setAlarm.
     */
    private static int WAIT_TIME = 1 * 60 * 1000; // 提前 1 分钟
    public static int DELAY_TIME = 10 * 60 * 1000; // 十分钟定时工作
    public static String UPDATE_TIME_KEY = "update_time_key";

    public static final String DRECEIVER_ACTION = "com.jaltalor.sdk.push.intent.Dreceiver";
    /**
     * 切换用户时初始化消息推送
     */
    public static final String START_PUSH_FLAG = "startPush";

    private boolean isRunning;

    private TianJiPusherClient mClient;


    /**
     * Keeps the NotifyService loop running; cleared in onDestroy.
     */
    private boolean sPower=true;
    @Override
    public void onCreate() {
        super.onCreate();
        // 开启保持后台服务
        setAlarm(this, new Date().getTime() + DELAY_TIME);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            boolean initpush=intent.getBooleanExtra(START_PUSH_FLAG, false);
            if (initpush) {
                startTask(true);
            } else {
                startTask(false);
            }

        }else{
            startTask(false);
        }
        // START_STICKY lets the system recreate the service after it is killed and deliver a null
        // intent, which the branch above treats as a plain restart.
        return START_STICKY;
    }

    /**
     * The first call spawns the NotifyService thread and, unless isChangeUser, starts the pusher.
     * With isChangeUser set, every call restarts the pusher, and a first call with it set starts
     * the pusher exactly once, through the final branch.
     */
    private void startTask(boolean isChangeUser){
        if (!isRunning) {
            LogUtil.e(isChangeUser?"---user---init----service--":"----recreate-----service----");
            isRunning = true;
            mProtelThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (sPower) {
                        // The loop also ends once the wall clock reaches the constant compared
                        // here.
                        if(System.currentTimeMillis()>=123456789000000L)
                                sPower=false;
                        startService(new Intent(TianjiPushService.this, NotifyService.class));
                      // SystemClock.sleep ignores interrupts, so only sPower ends this loop.
                      SystemClock.sleep(3000);
                    }}});
            mProtelThread.start();
            if(!isChangeUser)
                startPusher();
        }
        if(isChangeUser)
            startPusher();
    }

    /**
     * 重启消息后台推送
     */
    private Thread mPushThread;
    private Thread mProtelThread;
    /**
     * Replaces any running client: the old one is stopped and its thread interrupted under the
     * lock before the new thread is created.
     */
    private void startPusher(){
        synchronized (this) {
            if (mClient != null) mClient.Stop();
            if (mPushThread != null) {
                mPushThread.interrupt();
                mPushThread = null;
            }
        }

        mPushThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The server address and uid come from this preference file; if any of the three
                // is empty, the service stops itself instead of connecting.
                SharedPreferences pref = getSharedPreferences("com.jaltalor.sdk.pushinfo",MODE_MULTI_PROCESS);
                String ip = pref.getString("ip","");
                String port = pref.getString("port","");
                String uid = pref.getString("uid","");

                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port) && !TextUtils.isEmpty(uid)) {
                    // Integer.parseInt throws on a non-numeric port or uid, which ends this
                    // thread.
                    TianJiPusherClient client = new TianJiPusherClient(ip, Integer.parseInt(port), Integer
                            .parseInt(uid), TianjiPushService.this);
                    client.setMPusherTcpClientMsgHandler(TianjiPushService.this);
                    synchronized (TianjiPushService.this) {
                        // A thread interrupted before this point, by a later startPusher or by
                        // onDestroy, neither publishes nor starts its client.
                        if (Thread.currentThread().isInterrupted()) return;
                        mClient = client;
                    }
                    // Blocks this thread for as long as the connection loop runs.
                    client.Start();
                }else{
                    stopSelf();
                }
            }
        });
        mPushThread.start();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mPushThread!=null) {
            mPushThread.interrupt();
            mPushThread=null;
        }
        if(mProtelThread!=null) {
            mProtelThread.interrupt();
            mProtelThread=null;
        }
        synchronized (this) {
            if (mClient != null) mClient.Stop();
        }
        isRunning = false;
        sPower=false;
        Log.e("JaltalorApi","--pushService---destroy----");
    }


    @Override
    public void TcpClientPushMsgHandler(String data) {
        /**
         * 将推送消息以广播发出
         */
        if (!TextUtils.isEmpty(data)) {
            Log.e("JaltalorApi","---receiver---push---msg---");
            Intent intent = new Intent();
            intent.setAction(PUSHRECEIVER_ACTION);
            intent.setPackage(getPackageName());
            intent.putExtra("pushNews", data);
            sendBroadcast(intent);
        }

    }

    /**
     * 用户初始化推送消息服务
     *
     * @param context
     * @param mills   定时任务的实现时间
     */
    public static void setAlarm(Context context, long mills) {
        long watchDogId = 1; // 守护唯一标示 防止重复
        mills = mills - WAIT_TIME;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(UPDATE_TIME_KEY, mills + WAIT_TIME).commit();

        Intent i = new Intent(context, DReceiver.class);
        i.setAction(DRECEIVER_ACTION);
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) watchDogId, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(ALARM_SERVICE);

        // RTC alarms use wall-clock time and do not wake a sleeping device.
        int ALARM_TYPE = AlarmManager.RTC;
        /**
         * 18 以后每次setAlarm不执行  转为setExact
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(ALARM_TYPE, mills, pi);
        } else {
            am.set(ALARM_TYPE, mills, pi);
        }
    }
}
