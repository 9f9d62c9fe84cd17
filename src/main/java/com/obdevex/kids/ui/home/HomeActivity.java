/*
 * Runs the home screen. After its views are ready it starts a channel-config service, clears
 * notifications and subscribes to the model's terminal list to drive the delegate's red points. It
 * also sends intents that carry a url to a browser screen. EventBus delivers app events and
 * app-update results to it; an update is downloaded on a worker thread and installed through a
 * main-thread Handler. While the activity is started, PushManager callbacks update Terminal
 * counters and forward to attached fragments. One kind of push queues confirmation dialogs, which
 * concatMap shows one at a time.
 */
package com.obdevex.kids.ui.home;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.components.GetChannelConfigIntentService;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.dialog.UpdateDialog;
import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.TaobaoMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.response.GetNewAppResult;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.browser.WelfareDetailActivity_;
import com.obdevex.kids.ui.loginactivity.LoginActivity_;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.obdevex.kids.ui.video.CyvabexDelegate;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.PermissionsUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;

/**
 * Implements the four push listener interfaces so PushManager can call it between onStart and
 * onStop. Each callback updates its own state first, then forwards to any attached fragment that
 * implements the same interface.
 */
@EActivity
public class HomeActivity extends BaseActivity implements PushManager.SingleMessageListener, PushManager.GroupMessageListener, PushManager.EiotMessageListener, PushManager.TaobaoMessageListener {

    @SystemService
    NotificationManager notificationManager;

    /**
     * Every data read, refresh and login in this activity goes through this injected model.
     */
    @Bean(HomeModelImp.class)
    HomeModel model;
    /**
     * Not injected directly: setOneBean fills it, and every UI change here goes through whichever
     * delegate it ends up holding.
     */
    HomeViewDelegate viewDelegate;

    /**
     * When true, afterViews opens the scanner right away, but only if the camera permission check
     * passes.
     */
    @Extra("add_terminal")
    boolean add_terminal;

    /**
     * Created in afterViews and disposed in onDestroy; the null check there covers an activity
     * destroyed before afterViews ran.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Stores the injected default delegate, then uses reflection to call the static
     * getInstance_(Context) of a generated V2 delegate class. If the class, method or cast fails
     * before the assignment, the default delegate stays in use. On success the field points to the
     * V2 delegate.
     */
    @Bean
    void setOneBean(HomeViewDelegateImp viewDelegate) {
        this.viewDelegate = viewDelegate;
        try {
            Class<?> testInterface = Class.forName("com.obdevex.kids.ui.home.HomeViewDelegateImpV2_");
            Method method = testInterface.getMethod("getInstance_", Context.class);
            // The receiver is null because getInstance_ is static.
            this.viewDelegate = (HomeViewDelegate) method.invoke(null, this);
            // The parameter shadows the field, so setEnable(false) goes to the injected default
            // delegate, not to the V2 one just stored.
            viewDelegate.setEnable(false);
        } catch (Exception e) {
            // V2 delegate not available; keep the default delegate
        }
    }

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    /**
     * Runs once the views are bound. Setup order matters: the model is refreshed, then EventBus
     * and push start, then the terminal subscription is made, and the launch intent is checked
     * last.
     */
    @AfterViews
    void afterViews() {
        // Guarded so that a failure to start the service does not stop the rest of the setup.
        try {
            Intent request = new Intent(HomeActivity.this, GetChannelConfigIntentService.class);
            startService(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears every notification this app has posted, because the user is now on the home
        // screen.
        notificationManager.cancelAll();

        if (add_terminal) {
            // If the check fails, nothing opens here. onRequestPermissionsResult opens
            // ScanActivity_ for request code 0 once the first permission is granted.
            boolean check = PermissionsUtil.checkCameraPermission(this, true);
            if (check) {
                startActivity(new Intent(this, ScanActivity_.class));
            }
        }

        model.refreshList();
        // Enables the two onEventMainThread handlers; onDestroy unregisters the activity.
        EventBus.getDefault().register(this);
        PushManager.start();

        CyvabexDelegate.initJustTalk(getApplication());

        compositeDisposable = new CompositeDisposable();
        // On each terminal list the model emits, logs in, sets both red points, then hands the
        // list to the delegate. An empty list turns both points off without querying counts. For
        // example, an unread chat count of 3 and a second count of 0 turn the chat point on and
        // the news point off.
        Disposable disposable = model.getTerminals().subscribe(new Consumer<List<Terminal>>() {
            @Override
            public void accept(@NonNull List<Terminal> terminals) throws Exception {
                model.loginJustTalkCloud();
                if (terminals.size() == 0) {
                    viewDelegate.setChatRedPointVisiable(false);
                    viewDelegate.setNewsRedPointVisiable(false);
                } else {
                    viewDelegate.setChatRedPointVisiable(model.checkUnreadMsgCount() != 0);
                    viewDelegate.setNewsRedPointVisiable(model.checkUnreadMsgCount2() != 0);
                }
                viewDelegate.setTerminals(terminals);
            }
        });

        // Kept so onDestroy can dispose the subscription.
        compositeDisposable.add(disposable);
        // Handles only the launch intent; onNewIntent passes later intents to the same method.
        checkExtraData(getIntent());

    }

    /**
     * Needs both url and title, or it returns without action. A taskId of "welfare" opens
     * WelfareDetailActivity_ with the url and jump_back "1"; the title is required but not
     * forwarded there. Any other taskId, null included, sends feedback through the igexin SDK's
     * PushManager (not the app's own). The url, title, taskId, messageId and the boolean result of
     * that call then go to BrowserActivity_.
     */
    private void checkExtraData(Intent intent) {
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        if (url == null || title == null) return;
        // The constant is the receiver, so a null taskId is safe here and takes the else branch.
        if ("welfare".equals(intent.getStringExtra("taskId"))) {
            Intent intents = new Intent(this, WelfareDetailActivity_.class);
            intents.putExtra("url", url);
            intents.putExtra("jump_back", "1");
            startActivity(intents);
        } else {
            boolean sendFeedbackMessageResult = com.igexin.sdk.PushManager.getInstance().sendFeedbackMessage(this,
                    intent.getStringExtra("taskId"), intent.getStringExtra("messageId"), 90101);
            Intent intents = new Intent(this, BrowserActivity_.class);
            intents.putExtra("url", url);
            intents.putExtra("title", title);
            intents.putExtra("taskId", intent.getStringExtra("taskId"));
            intents.putExtra("messageId", intent.getStringExtra("messageId"));
            intents.putExtra("feedback", sendFeedbackMessageResult);
            startActivity(intents);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkExtraData(intent);
    }

    /**
     * Handles app-wide enum events on the main thread; values not listed are ignored. LOGIN_ERROR
     * opens login and finishes this screen. The two payment events only show a toast.
     */
    public void onEventMainThread(Event message) {
        switch (message) {
            case LOGIN_ERROR:
                Intent intent = new Intent(this, LoginActivity_.class);
                startActivity(intent);
                finish();
                break;
            case REFRESH_TERMINAL_LIST:
                model.refreshList();
                break;
            case WX_BIND_SUCCESS:
                model.refreshUser();
                model.refreshList();
                break;
            case PAY_ERROR:
                Toast.makeText(this, "微信支付失败", Toast.LENGTH_SHORT).show();
                break;
            case PAY_SUCCESS:
                Toast.makeText(this, "微信支付成功", Toast.LENGTH_SHORT).show();
                break;
            case SHOW_WELFARE:
                viewDelegate.showWelfare();
                break;
            case SELECT_STORE_FRAGMENT:
                viewDelegate.selectStoreFragment();
                break;
        }
    }

    /**
     * Stores the update result in message, which the click handler, the download thread and
     * installProcess all read. It then shows a dialog with the version text. On confirm, a result
     * with no local appFilePath is downloaded, and one that has a path is installed directly.
     */
    public void onEventMainThread(GetNewAppResult result) {
        message = result;
        updatedialog = new UpdateDialog.Builder(this).setTitle(R.string.update_title).setText(result.result.ver)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.update_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(message.appFilePath)) {
                            // The target sits in the external cache and is named by version; for
                            // ver "2.1" it is <externalCacheDir>/app_2.1.apk.
                            appFilePath = getExternalCacheDir() + "/app_" + message.result.ver + ".apk";
                            new Thread(new downloadThread()).start();
                        } else {
                            installProcess();
                        }
                    }
                }).build();
        updatedialog.show();
    }

    /**
     * Runs the blocking download off the main thread. Only failure is posted from here; download
     * posts the success message 10 itself.
     */
    class downloadThread implements Runnable {
        @Override
        public void run() {
            if (!download(message.result.url, appFilePath)) {
                handler.sendEmptyMessage(11);
            }
        }

    }

    /**
     * Runs a blocking OkHttp call through the app's shared client. The body is written to filePath
     * + ".tmp" and then renamed, so the final path only ever holds a complete file. For example,
     * .../app_2.1.apk is written as .../app_2.1.apk.tmp first. The method returns true only after
     * the rename succeeds and message 10 is posted.
     */
    private boolean download(String url, String filePath) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        OkHttpClient okHttpClient = networkClient.okHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            try {
                // A non-2xx response falls through to return false without writing anything.
                if (response.isSuccessful()) {
                    File tmpFile = new File(filePath + ".tmp");
                    BufferedSink sink = Okio.buffer(Okio.sink(tmpFile));
                    try {
                        sink.writeAll(response.body().source());
                    } finally {
                        sink.close();
                    }
                    // A failed rename returns false, and downloadThread then posts 11.
                    if (!tmpFile.renameTo(new File(filePath))) {
                        return false;
                    }
                    handler.sendEmptyMessage(10);
                    return true;
                }
            } finally {
                // Closes the response on every path once execute has returned, including after a
                // return inside the try.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and can
     * touch the UI. Message 10 starts the install, and 11 shows a download-failure toast.
     */
    Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                installProcess();
            } else if (msg.what == 11) {
                Toast.makeText(HomeActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * While non-null and showing, dispatchTouchEvent swallows every touch on the activity.
     */
    PopupWindow popupWindow;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Returning false without calling super means no view in the activity gets the event.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The last update result; it stays null until the first GetNewAppResult arrives.
     */
    GetNewAppResult message;
    UpdateDialog updatedialog;
    /**
     * The download target, set on the update click when the result has no local path.
     */
    public String appFilePath;

    /**
     * On API 26 and above it first checks canRequestPackageInstalls. If install permission is
     * missing, it shows a dialog leading to the system setting and returns. Coming back from that
     * setting with RESULT_OK (request 10086) runs it again. It prefers the result's own
     * appFilePath, falls back to the downloaded one, and does nothing if both are empty.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void installProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {//权限还没有打开
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startInstallPermissionSettingActivity();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
        }
        if (!TextUtils.isEmpty(message.appFilePath)) {
            installApk(message.appFilePath);
        } else {
            if (!TextUtils.isEmpty(appFilePath)) {
                installApk(appFilePath);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The package: URI opens the unknown-sources setting for this app only.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // This request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 10086);
    }

    private void installApk(String appFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
// 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT < 24) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //Android 7.0以下版本可以使用此方式
            intent.setDataAndType(Uri.fromFile(new File(appFilePath)), "application/vnd.android.package-archive");
        } else {
            File file = (new File(appFilePath));
            Uri apkUri = FileProvider.getUriForFile(this, "com.jimi.hxb.apkprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started from the base context, not the activity, so the NEW_TASK flag added on the line
        // above is needed on every API level.
        getBaseContext().startActivity(intent);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the install-setting screen's RESULT_OK retries the install; other results are
        // ignored.
        if (requestCode == 10086) {
            if (resultCode == RESULT_OK) {
                installProcess();
            }
        }
    }

    /**
     * Request code 0 opens the scanner when the first permission is granted. Request code 10 calls
     * model.onVideoCallClick only when exactly two results came back and both are granted. An
     * empty result array, as after a cancelled prompt, leads to no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, ScanActivity_.class));
                }
            }
        }
        if (requestCode == 10) {
            if (grantResults.length == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    model.onVideoCallClick();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and lets the delegate decide what back means, so the activity is
        // never finished by default here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewDelegate.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the database file "data" to "db" in the external cache, overwriting any earlier copy.
     * Errors are only printed.
     */
    void copyDB() {
        File dbFile = getDatabasePath("data");
        File backupFile = new File(getExternalCacheDir(), "db");
        try {
            BufferedSource dbSource = Okio.buffer(Okio.source(dbFile));
            BufferedSink backupSink = Okio.buffer(Okio.sink(backupFile));
            backupSink.writeAll(dbSource);
            backupSink.close();
            dbSource.close();
            Logger.i("数据库拷贝完成");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Red points are recomputed each time the screen becomes visible, since pushes that arrive
     * while stopped are not delivered here. The listeners are registered only while the activity
     * is started.
     */
    @Override
    protected void onStart() {
        viewDelegate.setChatRedPointVisiable(model.checkUnreadMsgCount() != 0);
        viewDelegate.setNewsRedPointVisiable(model.checkUnreadMsgCount2() != 0);
        PushManager.registerSingleMessageListener(this);
        PushManager.registerGroupMessageListener(this);
        PushManager.registerEiotMessageListener(this);
        PushManager.registerTaobaoMessageListener(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unregisters the listeners registered in onStart, so callbacks stop once the screen is
        // hidden.
        PushManager.unRegisterSingleMessageListener(this);
        PushManager.unRegisterGroupMessageListener(this);
        PushManager.unRegisterEiotMessageListener(this);
        PushManager.unRegisterTaobaoMessageListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the EventBus registration made in afterViews.
        EventBus.getDefault().unregister(this);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Ignores pushes for a terminal the model does not know, and then nothing is forwarded.
     * Otherwise it adds count to singleChatCount, so 2 plus 3 gives 5. It then reloads the last
     * message text (result[0]) and time (result[1]), turns the chat point on and forwards to
     * fragments.
     */
    @Override
    public void onNewSingleMessage(String terminalid, int count) {
        Terminal terminal = model.getTerminal(terminalid);
        if (terminal == null) {
            return;
        }
        String userid = new AppDefault().getUserid();
        terminal.singleChatCount += count;
        String[] result = DbManager.queryLastSingleMessage(userid, terminal.terminalid);
        terminal.lastSingleMessage = result[0];
        terminal.lastSingleMessageDatetime = result[1];
        viewDelegate.setChatRedPointVisiable(true);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PushManager.SingleMessageListener) {
                ((PushManager.SingleMessageListener) fragment).onNewSingleMessage(terminalid, count);
            }
        }
    }

    /**
     * Same flow as onNewSingleMessage, but for groupChatCount and the last group message.
     */
    @Override
    public void onNewGroupMessage(String terminalid, int count) {
        Terminal terminal = model.getTerminal(terminalid);
        if (terminal == null) {
            return;
        }
        String userid = new AppDefault().getUserid();
        terminal.groupChatCount += count;
        String[] result = DbManager.queryLastGroupMessage(userid, terminal.terminalid);
        terminal.lastGroupMessage = result[0];
        terminal.lastGroupMessageDatetime = result[1];
        viewDelegate.setChatRedPointVisiable(true);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PushManager.GroupMessageListener) {
                ((PushManager.GroupMessageListener) fragment).onNewGroupMessage(terminalid, count);
            }
        }
    }

    /**
     * arr must hold at least nine entries. Each of indexes 5 to 8 that is non-zero loads its own
     * record type from the database, queues those records for dialogs and is zeroed in the
     * caller's array. Only the remaining counts light the news point. For example, arr[0]=2 and
     * arr[6]=1 queue AuthPhone dialogs and leave a count of 2. A terminal the model does not know
     * still gets its dialogs; only the counter update is skipped.
     */
    @Override
    public void onNewEiotMessage(String terminalid, int subCount, int[] arr) {
        Terminal terminal = model.getTerminal(terminalid);
        String userid = new AppDefault().getUserid();
        DaoSession session = MyApplication.getInstance().getDefaultSession();
        ArrayList<Object> list = new ArrayList<>();
        if (arr[5] != 0) {
            List<AuthPass> passList = DbManager.queryAuthPass(session.getAuthPassDao(), userid, terminalid, false);
            list.addAll(passList);
            arr[5] = 0;
        }
        if (arr[6] != 0) {
            List<AuthPhone> authPhoneList = DbManager.queryAuthPhone(session.getAuthPhoneDao(), userid, terminalid, false);
            list.addAll(authPhoneList);
            arr[6] = 0;
        }
        if (arr[7] != 0) {
            List<OwnerChange> ownerChanges = DbManager.queryOwnerChange(session.getOwnerChangeDao(), userid, terminalid, false);
            list.addAll(ownerChanges);
            arr[7] = 0;
        }
        if (arr[8] != 0) {
            List<KickUser> kickUsers = DbManager.queryKickUser(session.getKickUserDao(), userid, terminalid, false);
            list.addAll(kickUsers);
            arr[8] = 0;
        }
        // Queued records run in the order AuthPass, AuthPhone, OwnerChange, KickUser. concatMap
        // subscribes to the next dialog only after the previous one completes on dismiss, so
        // dialogs never stack. Any object that is not one of the first three types is cast to
        // KickUser.
        Observable.fromIterable(list)
                .concatMap(new Function<Object, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Object o) throws Exception {
                        if (o instanceof AuthPass) {
                            return showDialog((AuthPass) o);
                        } else if (o instanceof AuthPhone) {
                            return showDialog((AuthPhone) o);
                        } else if (o instanceof OwnerChange) {
                            return showDialog((OwnerChange) o);
                        } else {
                            return showDialog((KickUser) o);
                        }
                    }
                })
                .subscribe();
        // Sums every index, with 5 to 8 already zeroed above.
        int count = 0;
        for (int i = 0; i < arr.length; i++) {
            count += arr[i];
        }
        // A push with only dialog categories, or all zeros, changes no red point and is not
        // forwarded.
        if (count == 0) return;
        viewDelegate.setNewsRedPointVisiable(true);
        if (terminal != null) {
            terminal.pipiNoticeUnReadMessageCount += count;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PushManager.EiotMessageListener) {
                PushManager.EiotMessageListener eiotMessageListener = (PushManager.EiotMessageListener) fragment;
                // Fragments receive the reduced count and the array with indexes 5 to 8 zeroed.
                eiotMessageListener.onNewEiotMessage(terminalid, count, arr);
            }
        }
    }


    @Override
    public void onNewTaobaoMessage(ArrayList<TaobaoMessage> messages) {
        // Turns the news point on for any call, even with an empty list.
        viewDelegate.setNewsRedPointVisiable(true);
        // Adds one per message to its terminal's counter and skips unknown terminals; three
        // messages, two of them for one terminal, add 2 to that terminal.
        for (TaobaoMessage taobaoMessage : messages) {
            Terminal terminal = model.getTerminal(taobaoMessage.getTerminalid());
            if (terminal != null) {
                terminal.pipiNoticeUnReadMessageCount++;
            }
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PushManager.TaobaoMessageListener) {
                PushManager.TaobaoMessageListener taobaoMessageListener = (PushManager.TaobaoMessageListener) fragment;
                taobaoMessageListener.onNewTaobaoMessage(messages);
            }
        }
    }

    /**
     * Builds the dialog only when concatMap subscribes. It emits no items and completes on
     * dismiss, whether by button or otherwise, which lets the next queued dialog show. A passed
     * request also refreshes the terminal list.
     */
    private ObservableSource<Boolean> showDialog(AuthPass authPass) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            CustomDialog dialog;

            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                String text = getString(authPass.getIspass() ? R.string.push_authpass_pass_desc : R.string.push_authpass_refused_desc);
                dialog = new CustomDialog.Builder(HomeActivity.this)
                        .setTitle(R.string.tips)
                        .setText(authPass.getTime() + "\n" + text + "\n" + authPass.getImei())
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                        if (authPass.getIspass()) {
                            model.refreshList();
                        }

                    }
                });
            }
        });
    }

    private ObservableSource<Boolean> showDialog(AuthPhone authPhone) {
        // The terminal is looked up when concatMap calls apply. An unknown terminal yields an
        // empty Observable, which completes at once and shows no dialog.
        final Terminal terminal = model.getTerminal(authPhone.getTerminalid());
        if (terminal == null) {
            return Observable.empty();
        }
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            CustomDialog dialog;

            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                dialog = new CustomDialog.Builder(HomeActivity.this)
                        .setTitle(R.string.tips)
                        .setText(authPhone.getTime() + "\n" + authPhone.getPhone() + "\n申请关注\n" + authPhone.getImei())
                        .setNegativeButton(R.string.refuse, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing first completes the emitter; model.authPhone then
                                // sends the refusal. Closing the dialog any other way sends no
                                // decision.
                                dialog.dismiss();
                                model.authPhone(authPhone, false, terminal);
                            }
                        })
                        .setPositiveButton(R.string.pass, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                model.authPhone(authPhone, true, terminal);
                            }
                        })
                        .build();
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * On dismiss, marks the current user as owner in local state. The terminal's isowner becomes
     * 1, and each group-info and guardian entry becomes 1 only if its user id matches the current
     * user, otherwise 0. For ids u1 and u2 with current user u2, u1 becomes 0 and u2 becomes 1.
     * The updated terminal is then posted on RxBus.
     */
    private ObservableSource<Boolean> showDialog(final OwnerChange ownerChange) {
        final Terminal terminal = model.getTerminal(ownerChange.getTerminalid());
        if (terminal == null) {
            return Observable.empty();
        }
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            CustomDialog dialog;

            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                dialog = new CustomDialog.Builder(HomeActivity.this)
                        .setTitle(R.string.tips)
                        .setText(ownerChange.getTime() + "\n您被指定为\n" + ownerChange.getImei() + "的管理员")
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                        terminal.isowner = 1;
                        String currentUserid = new AppDefault().getUserid();
                        for (QueryGroupInfoResult.Data data : terminal.groupInfos) {
                            // openuserid, and careuserid below, must be non-null, since equals is
                            // called on them.
                            if (data.openuserid.equals(currentUserid)) {
                                data.isowner = 1;
                            } else {
                                data.isowner = 0;
                            }
                        }
                        for (QueryWatcherListResult.Data data : terminal.guardians) {
                            if (data.careuserid.equals(currentUserid)) {
                                data.isowner = 1;
                            } else {
                                data.isowner = 0;
                            }
                        }
                        RxBus.getInstance().post(terminal);
                    }
                });
            }
        });
    }

    /**
     * Shows the removal notice; on dismiss it completes the emitter and refreshes the terminal
     * list from the model.
     */
    private ObservableSource<Boolean> showDialog(KickUser kickUser) {
        final Terminal terminal = model.getTerminal(kickUser.getTerminalid());
        if (terminal == null) {
            return Observable.empty();
        }
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            CustomDialog dialog;

            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                dialog = new CustomDialog.Builder(HomeActivity.this)
                        .setTitle(R.string.tips)
                        .setText(kickUser.getTime() + "\n" + kickUser.getImei() + "的管理员\n将您移除家庭成员")
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                        model.refreshList();
                    }
                });
            }
        });
    }
}
