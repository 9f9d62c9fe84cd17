/*
 * Runs the home screen's data layer. It holds the current terminal list and publishes it, along
 * with location, step and weather updates, through BehaviorSubjects. It exchanges Messenger
 * messages with the bound CoreService. afterInject binds that service, listens on RxBus for
 * terminal updates and starts Jaltalor init while holding lock; the news methods wait on that lock
 * before reading jaltalorUid. A video call runs from checkVideoPayState to a CallManager dialog,
 * then through startVideoCall's checks to callUpWatch. The query methods wrap socket requests,
 * turn a nonzero code into ServerExecption and compose ThreadTransformer; onDestroy disposes
 * subscriptions, completes all four subjects and unbinds.
 */
package com.obdevex.kids.ui.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.AuthPhoneDao;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.NewsChannel;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.CallUpClient;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.logic.LoadTerminalList2;
import com.obdevex.kids.logic.MonitorClient;
import com.obdevex.kids.logic.PayUtil;
import com.obdevex.kids.logic.UserInfoService;
import com.obdevex.kids.logic.call.CallHandler;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.PayInfo;
import com.obdevex.kids.logic.call.StatisticsCallingTime;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.network.request.AuthPhoneParams;
import com.obdevex.kids.network.request.LocationParams;
import com.obdevex.kids.network.request.QueryCopyWritingListParams;
import com.obdevex.kids.network.request.QueryGameBSParams;
import com.obdevex.kids.network.request.QueryGroupInfoParams;
import com.obdevex.kids.network.request.QueryGrowupDiaryListParams;
import com.obdevex.kids.network.request.QueryIKnowledgeParams;
import com.obdevex.kids.network.request.QueryProductPictureParams;
import com.obdevex.kids.network.request.QueryWatcherListParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.CallUpResult;
import com.obdevex.kids.network.response.GetUserInfoResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryCopyWritingListResult;
import com.obdevex.kids.network.response.QueryGameBSResult;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryGrowupDiaryListResult;
import com.obdevex.kids.network.response.QueryKnowledgeResult;
import com.obdevex.kids.network.response.QueryProductPictureResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.network.response.SetMonitorResult;
import com.obdevex.kids.ui.jaltalor.bean.NewsListBean;
import com.obdevex.kids.ui.video.CyvabexDelegate;
import com.obdevex.kids.ui.video.VideoCallParams;
import com.obdevex.kids.ui.video.VideoCallInfoResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.NetUtil;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.utils.PlatformUtil;
import com.obdevex.kids.utils.TerminalDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;
import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.openapi.JaltalorApi;
import com.jaltalor.sdk.openapi.JaltalorServiceConfig;
import com.google.gson.Gson;
import com.cyvabex.cloud.lemon.MtcCli;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class HomeModelImp extends SimpleModel implements HomeModel, ServiceConnection, IHandler, CallHandler {

    /**
     * Injected by AndroidAnnotations as the hosting activity before afterInject runs. It is used
     * for binding, toasts, permission checks and starting the dialer, and is set to null at the
     * end of onDestroy.
     */
    @RootContext
    BaseActivity context;
    /**
     * Latest terminal list, null until refreshList delivers one. refreshList and onEvent replace
     * the whole reference, while other methods write counts, messages and group data into its
     * elements.
     */
    List<Terminal> terminals;

    /**
     * A BehaviorSubject, so a new subscriber to getTerminals gets the most recent list at once
     * instead of waiting for the next refresh.
     */
    BehaviorSubject<List<Terminal>> subject = BehaviorSubject.create();
    private CompositeDisposable compositeDisposable;
    /**
     * Attached as replyTo on every message sent to CoreService. It is built over this object as
     * IHandler, whose handleMessage reads the replies.
     */
    private Messenger replyTo = new Messenger(new StaticHandler(this));
    /**
     * Null before onServiceConnected and after disconnect or onDestroy; every sender checks it and
     * returns early while it is null.
     */
    Messenger coreService;

    /**
     * Taken in initJaltalor and released by the init listener; the news methods wait on it for up
     * to 10 seconds, so they read jaltalorUid only after init has reported back.
     */
    private ReentrantLock lock =  new ReentrantLock();
    BehaviorSubject<LocationResult.Data> locationSubject = BehaviorSubject.create();
    BehaviorSubject<QueryStepDayListResult.Data> stepSubject = BehaviorSubject.create();
    BehaviorSubject<Weather> weatherSubject = BehaviorSubject.create();

    /**
     * setCurrentTerminal clears these, so the first update for a newly chosen terminal is never
     * filtered out; handleMessage compares incoming steps against lastStep.
     */
    private LocationResult.Data lastLocation;
    private QueryStepDayListResult.Data lastStep;
    private Weather lastWeather;
    /**
     * Subscription that re-runs cyvabexLogin whenever the application's network observable emits
     * true; disposed on login success and in onDestroy.
     */
    private Disposable networkDisposable;

    /**
     * Created lazily by the first loginJustTalkCloud; startVideoCall returns early while it is
     * still null.
     */
    private CyvabexDelegate cyvabexDelegate;
    //视频通话呼叫(CyvabexCloud可呼出的)的终端
    private Terminal videoCallTerminal;
    //Justalk登录,接受呼叫的回调接口
    CyvabexDelegate.CyvabexLoginCallback CyvabexLoginCallback = new CyvabexDelegate.CyvabexLoginCallback() {
        @Override
        public void onLoginSuccess() {
            Logger.i("Cyvabex 登录成功");
            // Once login succeeds, the network subscription that retries login is no longer
            // needed, so it is cancelled here.
            if (networkDisposable != null && !networkDisposable.isDisposed()) {
                networkDisposable.dispose();
            }
        }

        @Override
        public void onLoginFailed() {
            Logger.i("Cyvabex 登录失败");
        }

        @Override
        public void onLoginOutOk() {
            Logger.i("Cyvabex 登出成功");
        }

        @Override
        public void beLoginouted() {
            Logger.i("Cyvabex 帐号被登出");
        }

        @Override
        public void onLoginAuthRequire(String videochatcloudid, String md5PayKey) {}

    };

    //Cyvabex 监控视频通话时间的回调接口
    CyvabexDelegate.VideoCallListener listener = new CyvabexDelegate.VideoCallListener() {
        // Zero means no connected call is being timed; onCallFinished ignores a finish while it is
        // zero, so a call that never connected records nothing.
        private long startTime = 0;
        private long endTime = 0;

        @Override
        public void onCallinComing() {
        }

        @Override
        public void onCallconnected() {
            //Cyvabex 视频接通,开始计时
            Logger.i("Cyvabex 视频接通");
            this.startTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onCallFinished() {
            Logger.i("Cyvabex 通话结束");
            if (videoCallTerminal != null && this.startTime != 0) {
                //Cyvabex 接通结束,开始数据统计
                this.endTime = SystemClock.elapsedRealtime();
                // The cast applies to the millisecond difference before dividing, so 65400 ms
                // gives 65 seconds; anything under one second gives 0 and is not reported.
                int useTime = (int) (this.endTime - this.startTime)/1000;
                // Reset so a second finish callback without a new connect cannot report the same
                // call twice.
                this.startTime = 0;

                if (useTime > 0) {
                    // Reported on its own thread against the videoterminalid of videoCallTerminal,
                    // which is the terminal last chosen in checkVideoPayState.
                    new Thread(new StatisticsCallingTime(videoCallTerminal.videoterminalid, useTime)).start();
                }
            }
        }
    };

    @Override
    public void refreshUser() {
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
        userDefault = new UserDefault(userid);
    }

    @Override
    public int checkUnreadMsgCount() {
        int count = 0;
        if(terminals == null || terminals.size() == 0) {
            return count;
        }
        for(Terminal t : terminals) {
            t.groupChatCount = DbManager.queryGroupUnReadMessageCount(t.terminalid);
            String[] result =  DbManager.queryLastGroupMessage(userid, t.terminalid);
            t.lastGroupMessage = result[0];
            t.lastGroupMessageDatetime = result[1];
            //是否屏蔽群信息
            TerminalDefault terminalDefault = new TerminalDefault(t.terminalid);
            boolean isEnable = terminalDefault.getGroupIsDistrub();
            // Stored as 1 for enabled and 0 otherwise, matching the int field on Terminal.
            t.groupIsDistrub = isEnable ? 1 : 0;

            t.singleChatCount = DbManager.querySingleUnReadMessageCount(t.terminalid);
            result = DbManager.queryLastSingleMessage(userid, t.terminalid);
            t.lastSingleMessage = result[0];
            t.lastSingleMessageDatetime = result[1];
            count += t.singleChatCount;
            count += t.groupChatCount;
        }
        return count;
    }

    @Override
    public int checkUnreadMsgCount2() {
        int unReadCount = 0;
        if(terminals == null || terminals.size() == 0) {
            return unReadCount;
        }
        for(Terminal t : terminals) {
            t.pipiNoticeUnReadMessageCount = DbManager.queryPipiNoticeUnReadMessageCount(t.terminalid);
            unReadCount += t.pipiNoticeUnReadMessageCount;
        }

        return unReadCount;
    }


    @Override
    public void updateUserIcon(String iconUrl) {
        if(terminals == null || terminals.size() == 0) {
            return;
        }

        String localUrl = userDefault.getIconUrl();
        for(Terminal t : terminals) {
            for(QueryGroupInfoResult.Data temp : t.groupInfos) {
                if (temp.openuserid.equals(userid)) {
                    temp.openuserimageurl = localUrl;
                    break;
                }
            }
        }
    }

    @Override
    public void authPhone(final AuthPhone authPhone, final boolean isPass, final Terminal t) {
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        AuthPhoneParams params = new AuthPhoneParams(userkey, userid, authPhone.getPhone(),
                authPhone.getImei(), isPass? 1 : 0, authPhone.getLogid() );
        client.socketRequest(BasicResult.class, params)
                .map(new Function<BasicResult, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull BasicResult basicResult) throws Exception {

                        AuthPhoneDao authPhoneDao = MyApplication.getInstance().getDefaultSession().getAuthPhoneDao();
                        // A nonzero code maps to false and leaves the stored record as it was.
                        if (basicResult.code != 0) {
                            return false;
                        }
                        //设置已处理
                        authPhone.setIsProcessed(true);
                        //设置是否为授权
                        authPhone.setIsauth(isPass);
                        authPhoneDao.update(authPhone);

                        if(isPass) {
                            // The blocking requests run inside map, so the reload is done before
                            // onNext re-emits the list.
                            refreshGuardians(t);
                        }

                        return true;
                    }
                }).compose(new ThreadTransformer<Boolean>())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) { }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        // Re-emits the same list object so subscribers redraw with the reloaded
                        // guardians; a rejection emits nothing.
                        if(aBoolean && isPass) {
                            //重新加载皮皮列表
                            subject.onNext(terminals);
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) { }
                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Makes two blocking requests for t, one for watchers and one for group info. Only when both
     * codes are 0 are guardians and groupInfos replaced, so one failure leaves both fields
     * unchanged.
     */
    private void refreshGuardians(Terminal t) {
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        QueryWatcherListParams params = new QueryWatcherListParams(userkey, t.terminalid);
        QueryWatcherListResult result = client.socketBlockingRequest(QueryWatcherListResult.class, params);
        QueryGroupInfoParams params2 = new QueryGroupInfoParams(userkey, t.terminalid);
        QueryGroupInfoResult result2 = client.socketBlockingRequestNew(QueryGroupInfoResult.class, params2);

        if (result.code == 0 && result2.code == 0 ) {
            t.guardians = result.result;
            t.groupInfos = result2.result;

        }
    }

    @Override
    public Terminal getTerminal(String terminalid) {
        if(terminals == null || terminals.size() == 0) {
            return null;
        }
        for(Terminal t : terminals) {
            if(t.terminalid.equals(terminalid)) {
                return t;
            }
        }
        return null;
    }
    @Override
    public void onDestroy() {
        // Detaching from CallManager first stops call callbacks from reaching this object while it
        // is being torn down.
        CallManager.setCallHandler(null);
        if (cyvabexDelegate != null) {
            cyvabexDelegate.unregister();
        }

        if (networkDisposable != null && !networkDisposable.isDisposed()) {
            networkDisposable.dispose();
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        // A completed BehaviorSubject ignores later onNext calls, so service replies arriving
        // after this point are dropped.
        subject.onComplete();
        locationSubject.onComplete();
        stepSubject.onComplete();
        weatherSubject.onComplete();
        // Unbinds only while context is still set, so a second onDestroy does not unbind twice.
        if(context != null) {
            context.unbindService(this);
            coreService = null;
        }
        context = null;
    }
    @Override
    public Observable<List<Terminal>> getTerminals() {
        return subject;
    }

    @AfterInject
    void afterInject() {
        Intent intent = new Intent(context, CoreService.class);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        compositeDisposable = new CompositeDisposable();

        Disposable subscribe = RxBus.getInstance()
                .register(Terminal.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Terminal>() {
                    @Override
                    public void accept(@NonNull Terminal terminal) throws Exception {
                        onEvent(terminal);
                    }
                });
        compositeDisposable.add(subscribe);
        // Starts Jaltalor init, which takes lock until its listener reports back.
        initJaltalor();
    }
    @Override
    public void refreshList() {
        Observable
                .create(new LoadTerminalList2())
                .compose(new ThreadTransformer<List<Terminal>>())
                .subscribe(new Consumer<List<Terminal>>() {
                    @Override
                    public void accept(@NonNull List<Terminal> terminals) throws Exception {
                        HomeModelImp.this.terminals = terminals;
                        sendToService(terminals);
                        subject.onNext(terminals);
                        EventBus.getDefault().post(Event.PIPI_DOT_REFRESH);
                    }
                });
    }

    /**
     * Copies the list into an array because the Bundle holds it as a parcelable array. It sends
     * what code 1000 with the array under param_1 and replyTo set, and is skipped while not bound.
     */
    private void sendToService(List<Terminal> terminals) {
        if (coreService == null) {
            return;
        }
        int count = terminals.size();
        Terminal[] array = new Terminal[count];
        for(int i = 0; i < count; ++i) {
            array[i] = terminals.get(i);
        }
        Bundle data = new Bundle();
        data.putParcelableArray("param_1", array);
        Message msg = Message.obtain(null, 1000);
        msg.setData(data);
        try {
            msg.replyTo = replyTo;
            coreService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCurrentTerminal(Terminal terminal) {
        lastLocation = null;
        lastStep = null;
        lastWeather = null;

        if (coreService == null) {
            return;
        }
        try {
            Bundle data = new Bundle();
            data.putParcelable("param_1", terminal);
            Message msg = Message.obtain(null, 1005);
            msg.setData(data);
            msg.replyTo = replyTo;
            coreService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        if (coreService == null) {
            return;
        }
        Message msg = Message.obtain(null, 1001);
        try {
            msg.replyTo = replyTo;
            coreService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStop() {
        if (coreService == null) {
            return;
        }
        Message msg = Message.obtain(null, 1004);
        try {
            msg.replyTo = replyTo;
            coreService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 1006: {
                Bundle data = msg.getData();
                LocationResult.Data location = data.getParcelable("param_1");
                locationSubject.onNext(location);
                break;
            }
            case 1007: {
                Bundle data = msg.getData();
                QueryStepDayListResult.Data step = data.getParcelable("param_1");
                // After setCurrentTerminal lastStep is null, so the first value always passes;
                // then a todayStep of 3200 after 3200 is dropped, while 3215 is emitted and
                // cached.
                if(!isEqual(lastStep, step)) {
                    lastStep = step;
                    stepSubject.onNext(step);
                }
                break;
            }
            case 1008: {
                Bundle data = msg.getData();
                Weather weather = data.getParcelable("param_1");
                weatherSubject.onNext(weather);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns false when nothing is cached; otherwise weather counts as equal when both have the
     * same refreshTimeMillis. currentWeather must be non-null.
     */
    private boolean isEqual(Weather lastWeather, Weather currentWeather) {
        if(lastWeather == null) {
            return false;
        }
        return lastWeather.refreshTimeMillis == currentWeather.refreshTimeMillis;
    }

    /**
     * Equality rests on todayStep alone, so a change in any other field of the data is not treated
     * as new.
     */
    private boolean isEqual(QueryStepDayListResult.Data lastStep, QueryStepDayListResult.Data currentStep) {
        if(lastStep == null) {
            return false;
        }
        return lastStep.todayStep == currentStep.todayStep;
    }

    /**
     * Requires the same datetime string and both scaled coordinates; the cached datetime must be
     * non-null because equals is called on it.
     */
    private boolean isEqual(LocationResult.Data lastLocation, LocationResult.Data location) {
        if(lastLocation == null) {
            return false;
        }
        return lastLocation.datetime.equals(location.datetime)
                && lastLocation.googleLat == location.googleLat
                && lastLocation.googleLng == location.googleLng;
    }

    @Override
    public Observable<LocationResult.Data> onLocationChange() {
        return locationSubject;
    }

    @Override
    public Observable<QueryStepDayListResult.Data> onStepCountChange() {
        return stepSubject;
    }

    @Override
    public Observable<Weather> onWeatherChange() {
        return weatherSubject;
    }

    /**
     * Builds a new list in the same order, putting the incoming terminal in place of the one with
     * the same terminalid. An id not in the list changes nothing and is never appended. The list
     * already handed to subscribers is left unchanged and the new one is emitted.
     */
    private void onEvent(Terminal terminal) {
        if(terminals == null || terminals.size() == 0) {
            return;
        }
        ArrayList<Terminal> newList = new ArrayList<>();
        for(Terminal t : terminals) {
            if(terminal.terminalid.equals(t.terminalid)) {
                newList.add(terminal);
            } else {
                newList.add(t);
            }
        }
        terminals = newList;
        subject.onNext(terminals);
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        coreService = new Messenger(service);
        Message msg = Message.obtain(null, 1002);
        try {
            msg.replyTo = replyTo;
            coreService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        coreService = null;
    }

    @Override
    public Observable<GetUserInfoResult> getUserInfo() {
        return Observable.create(new ObservableOnSubscribe<GetUserInfoResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<GetUserInfoResult> e) throws Exception {
                NetworkClient client = MyApplication.getInstance().getNetworkClient();
                Gson gson = client.getGson();
                UserDefault userDefault = new UserDefault(userid);
                GetUserInfoResult result;
                //1 local
                String tempJsonInfo = userDefault.getUserInfo();
                if(tempJsonInfo != null) {
                    result = gson.fromJson(tempJsonInfo, GetUserInfoResult.class);
                    if(!e.isDisposed()) {
                        e.onNext(result);
                    }
                }

                //2 http
                tempJsonInfo = UserInfoService.query(userid, userkey);
                if (tempJsonInfo != null) {
                    // Saved before parsing, so the next subscription's local step already shows
                    // this fresh copy.
                    userDefault.setuserInfo(tempJsonInfo);
                    result = gson.fromJson(tempJsonInfo, GetUserInfoResult.class);
                    if(!e.isDisposed()) {
                        e.onNext(result);
                    }
                }

                if(!e.isDisposed()) {
                    e.onComplete();
                }
            }
        }).compose(new ThreadTransformer<GetUserInfoResult>());
    }

    /**
     * Field initializers run in source order during construction; userDefault reads userid, which
     * reads appDefault, so this order must stay.
     */
    private AppDefault appDefault = new AppDefault();
    private String userid = appDefault.getUserid();
    private String userkey = appDefault.getUserkey();
    private UserDefault userDefault = new UserDefault(userid);// 登录用户userid

    //判断是否激活JustalkCloud活
    private boolean isCallLogin;

    @Override
    public void loginJustTalkCloud() {
        //避免多次登录
        if (isCallLogin)
            return;

        isCallLogin = true;

        if (cyvabexDelegate == null) {
            cyvabexDelegate = new CyvabexDelegate(CyvabexLoginCallback, listener);
            CallManager.setCallHandler(this);
        }
        if(networkDisposable != null  && !networkDisposable.isDisposed()){
            //取消可能存在的订阅者
            networkDisposable.dispose();
        }
        networkDisposable =  MyApplication.getInstance().getNetworkObservable().subscribe(new Consumer<Boolean>() {

            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if(aBoolean){
                    cyvabexLogin();
                }
            }
        });

        cyvabexLogin();
    }

    /**
     * Logs in only when a video user id is stored, otherwise it does nothing. cyvabexDelegate must
     * be non-null here, which loginJustTalkCloud and startVideoCall's early return ensure.
     */
    private void cyvabexLogin(){
        String vediUserId = userDefault.getVedioUserid();
        if(vediUserId != null){
            Logger.i("Cyvabex 开始登录");
            cyvabexDelegate.startLogin(vediUserId, "PASSWORD_PLACEHOLDER", "http:router.justalkcloud.com:8080");
        }
    }

    @Override
    public void startVideoCall(Terminal t) {
        if (t == null || cyvabexDelegate == null) {
            return;
        }
        if(!NetUtil.checkNet(context)){
            Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }

        // 2: connected to the video server
        if(MtcCli.Mtc_CliGetState() != 2){
            Toast.makeText(context,"与视频服务器断开连接",Toast.LENGTH_SHORT).show();
            Toast.makeText(context,"正在进行断线重连，请稍后重试!",Toast.LENGTH_LONG).show();
            // Logs out and back in to reconnect; the user has to start the call again once that
            // finishes.
            CyvabexDelegate.logout();
            cyvabexLogin();
            return;
        }

        String[] permissions = {
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO"
        };
        //监护者确保权限
        if(!PermissionsUtil.checkPermissionAlwaysRequest(context, permissions, 0x0a)) {
            return;
        }
        callUpWatch(t);
    }

    // 点击视频通话
    @Override
    public void onVideoCallClick() {
        startVideoCall(videoCallTerminal);
    }

    //先激活手表
    private void callUpWatch(final Terminal t) {
        // 开启进度框
        CallManager.showProgressDialog();
        CallUpClient client = new CallUpClient();
        client.callupWatch(userkey, userid, t.terminalid).subscribe(new Observer<CallUpResult.Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(@NonNull CallUpResult.Result result) {
                CallManager.hideProgressDialog();
                if(result.isPowerOff) {
                    Toast.makeText(context,"手表已经关机!",Toast.LENGTH_SHORT).show();
                }else if(result.iflogin == 1){
                    //视频呼叫
                    cyvabexDelegate.call(t.videoterminalid, t.relation,t.name, true, null);
                }else {
                    Toast.makeText(context,"手表未登录!",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                CallManager.hideProgressDialog();
                Toast.makeText(context, "连接超时,请稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //点击视频通话图标,网络检查视频通话费用
    @Override
    public void checkVideoPayState(Terminal t) {
        //设置视频图标呼叫的Terminal
        this.videoCallTerminal = t;
        if (t.video_jf == 1) {//需要付费
            CallManager.showProgressDialog();
            VideoCallParams params = new VideoCallParams(userkey, userid, t.terminalid);
            NetworkClient client = MyApplication.getInstance().getNetworkClient();
            client.socketRequest(VideoCallInfoResult.class, params)
                    .compose(new ThreadTransformer<VideoCallInfoResult>())
                    .subscribe(new Observer<VideoCallInfoResult>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(@NonNull VideoCallInfoResult callInfoResult) {
                            CallManager.hideProgressDialog();
                            if (callInfoResult.code != 0) {
                                CallManager.showCallDialog(videoCallTerminal, -1, null);
                            } else {
                                int isContinue;
                                //ifbuy =1:直接通话;ifbuy=0&flag=0:弹提示选择支付；其他：不能通话
                                if (callInfoResult.result.ifbuy.equals("1")) {
                                    isContinue = 2;
                                } else if (callInfoResult.result.ifbuy.equals("0") && callInfoResult.result.flag.equals("0")) {
                                    isContinue = 0;
                                } else {
                                    isContinue = 1;
                                }
                                PayInfo payInfo = new PayInfo(callInfoResult.result.productpayid,callInfoResult.result.productname
                                        , callInfoResult.result.money);
                                CallManager.showCallDialog(videoCallTerminal, isContinue, payInfo);

                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            CallManager.hideProgressDialog();
                            CallManager.showCallDialog(videoCallTerminal, -1, null);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            CallManager.showCallDialog(videoCallTerminal, -1, null);
        }
    }

    @Override
    public void call(String areacode, String phone) {
        if(phone.startsWith("00")) {
            phone = phone.substring(2);
        }

        Uri uri;
        if(TextUtils.isEmpty(areacode)) {
            uri = Uri.parse("tel:" + phone);
        } else {
            uri = Uri.parse("tel:+" + areacode + phone);
        }

        try {
            context.startActivity(new Intent("android.intent.action.DIAL", uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void monitor(final Terminal t, final String areacode, final String phone) {
        CallManager.showMonitorDialog();

        MonitorClient client = new MonitorClient();
        client.setMonitor(userkey, userid, t.terminalid, userDefault.getLoginUsername())
                .subscribe(new Observer<SetMonitorResult.Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SetMonitorResult.Result result) {
                        CallManager.hideMonitorDialog();
                        if (result.isPowerOff) {
                            Toast.makeText(context, "手表已关机，无法启动远程听音", Toast.LENGTH_SHORT).show();
                        } else if (result.state == 0) {
                            call(areacode, phone);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        CallManager.hideMonitorDialog();
                        Toast.makeText(context, "远程听音模式启用失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void alipay(Terminal t, String productid) {
        String userTeminal = t.terminalid ;
        PayUtil.alipay(context, userkey, userid, userTeminal,productid, "")
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NonNull String sign) {
                        Toast.makeText(context,"支付成功",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Toast.makeText(context,"支付失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void wxpay(Terminal t, String productid) {
        if(!PlatformUtil.isAvilible(context, "com.tencent.mm")) {
            Toast.makeText(context, "未安装微信！", Toast.LENGTH_SHORT).show();
            return;
        }
        String userTeminal = t.terminalid ;
        PayUtil.wxpay(context, userkey, userid, userTeminal ,productid,"")
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NonNull String sign) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Toast.makeText(context,"微信支付失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //Jaltalor start
    private String jaltalorUid;

    /**
     * Locks before init, so the news methods block until the listener's success or error callback
     * unlocks. The app uid is the current userid and location is an empty string.
     */
    private void initJaltalor() {
              lock.lock();
              JaltalorServiceConfig config = JaltalorServiceConfig.newBuilder()
                              .setAppUid(userid)
                              .setJaltalorServiceListener(new JaltalorServiceListener() {
                                  @Override
                                  public void onSuccess(String webUrl, String uid, String token) {
                                      jaltalorUid = uid;
                                      lock.unlock();
                                  }

                                  @Override
                                  public void onError(String msg, int code) {
                                      lock.unlock();
                                      Logger.i("Jaltalor init onError  code="+code + " msg=" + msg);
                                  }
                              })
                              .setLocation("")
                              .build();
                      JaltalorApi.init(context, config);
        }


    @Override
    public Observable<List<NewsChannel>> getNewsChannel() {
        return Observable.create(new ObservableOnSubscribe<List<NewsChannel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NewsChannel>> e) throws Exception {
                if(!lock.tryLock(10, TimeUnit.SECONDS)) {
                    if(!e.isDisposed()) {
                        e.onComplete();
                        return;
                    } else {
                        return;
                    }
                }
                // Released at once: the lock serves only to wait for init to finish.
                lock.unlock();
                if (jaltalorUid == null) {
                    if(!e.isDisposed()) {
                        e.onComplete();
                    }
                    return;
                }

                List<NewsChannel> result = new ArrayList<>();
                NewsChannel temp = new NewsChannel(jaltalorUid, "00060", "家庭教育");
                result.add(temp);
                temp = new NewsChannel(jaltalorUid, "00061", "校园资讯");
                result.add(temp);
                temp = new NewsChannel(jaltalorUid, "00095", "少儿英语");
                result.add(temp);

                NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
                OkHttpClient okHttpClient = networkClient.okHttpClient();

                for(NewsChannel c : result) {
                    String channelUrl = JaltalorApi.getNewsListUrl(context, jaltalorUid, "0", "0", c.channelCode);

                    Request request = new Request.Builder()
                            .url(channelUrl)
                            .build();

                    final Call call = okHttpClient.newCall(request);
                    try {
                        Response response = call.execute();
                        if(response.isSuccessful()) {
                            String jsonData = response.body().string();
                            JSONObject json = new JSONObject(jsonData);
                            JSONObject resultJson = json.getJSONObject("result");
                            JSONArray newsList = resultJson.getJSONArray("newsList");
                            // One index serves all three searches, so each slot starts after the
                            // last pick. For items ad, A with image, B without, C with, D with,
                            // the slots get A, C and D.
                            int index = 0;
                            JSONObject newsJson;

                            // skip ads and news without images
                            while(true) {
                                // If the array runs out, getJSONObject throws JSONException, which
                                // the catch below logs; the channel keeps the slots filled so far.
                                newsJson = newsList.getJSONObject(index++);
                                if(!newsJson.getBoolean("isAd")) {
                                    JSONArray image = newsJson.getJSONArray("image");
                                    if(image.length() !=0 ) {
                                        break;
                                    }
                                }
                            }
                            c.desc1 = newsJson.getString("title");
                            c.url1 = newsJson.getString("detailUrl");
                            c.shareUrl1 = newsJson.getString("shareUrl");
                            c.source1 = newsJson.getString("source");
                            c.time1 = newsJson.getString("time");
                            JSONArray image = newsJson.getJSONArray("image");
                            // Takes the simage value of the item's first image; the loop above
                            // made sure the image array is not empty.
                            c.image1 = image.getJSONObject(0).getString("simage");

                            while(true) {
                                newsJson = newsList.getJSONObject(index++);
                                if(!newsJson.getBoolean("isAd")) {
                                    JSONArray imageJson = newsJson.getJSONArray("image");
                                    if(imageJson.length() !=0 ) {
                                        break;
                                    }
                                }
                            }
                            c.desc2 = newsJson.getString("title");
                            c.url2 = newsJson.getString("detailUrl");
                            c.shareUrl2 = newsJson.getString("shareUrl");
                            c.source2 = newsJson.getString("source");
                            c.time2 = newsJson.getString("time");
                            JSONArray image2 = newsJson.getJSONArray("image");
                            c.image2 = image2.getJSONObject(0).getString("simage");

                            while(true) {
                                newsJson = newsList.getJSONObject(index++);
                                if(!newsJson.getBoolean("isAd")) {
                                    JSONArray imageJson = newsJson.getJSONArray("image");
                                    if(imageJson.length() !=0 ) {
                                        break;
                                    }
                                }
                            }
                            c.desc3 = newsJson.getString("title");
                            c.url3 = newsJson.getString("detailUrl");
                            c.shareUrl3 = newsJson.getString("shareUrl");
                            c.source3 = newsJson.getString("source");
                            c.time3 = newsJson.getString("time");
                            JSONArray image3 = newsJson.getJSONArray("image");
                            c.image3 = image3.getJSONObject(0).getString("simage");
                        } else {
                            // On an unsuccessful response the body is closed here; on success
                            // string() reads the body instead.
                            response.close();
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                // Emitted once after every channel was tried, whatever each request's outcome.
                if(!e.isDisposed()) {
                    e.onNext(result);
                    e.onComplete();
                }
            }
        }).compose(new ThreadTransformer<List<NewsChannel>>());
    }

    @Override
    public Observable<NewsListBean> getRecommendChannel() {
        return Observable.create(new ObservableOnSubscribe<NewsListBean>() {
            @Override
            public void subscribe(ObservableEmitter<NewsListBean> e) throws Exception {
                Thread.sleep(1000);
                if (!lock.tryLock(10, TimeUnit.SECONDS)) {
                    if (!e.isDisposed()) {
                        e.onComplete();
                        return;
                    } else {
                        return;
                    }
                }
                lock.unlock();
                if (TextUtils.isEmpty(jaltalorUid)) {
                    if(!e.isDisposed()) {
                        e.onComplete();
                    }
                    return;
                }

                NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
                OkHttpClient okHttpClient = networkClient.okHttpClient();
                String channelUrl = JaltalorApi.getNewsListUrl(context, jaltalorUid, "0", "0", "90007");
                Request request = new Request.Builder()
                        .url(channelUrl)
                        .build();

                final Call call = okHttpClient.newCall(request);
                try {
                    Response response = call.execute();
                    if(response.isSuccessful()) {
                        String jsonData = response.body().string();
                        Gson gson = new Gson();
                        NewsListBean bean = gson.fromJson(jsonData, NewsListBean.class);
                        bean.setJaltalor_uid(jaltalorUid);
                        if(!e.isDisposed()) {
                            e.onNext(bean);
                            e.onComplete();
                            return;
                        }
                    } else {
                        response.close();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                if(!e.isDisposed()) {
                    e.onComplete();
                }
            }
        }).compose(new ThreadTransformer<NewsListBean>());
    }

    //Jaltalor end

    @Override
    public Observable<QueryGameBSResult.Result> queryGameBS(Terminal terminal) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        QueryGameBSParams params = new QueryGameBSParams(userkey, userid, terminal.terminalid);
        return networkClient.socketRequestV5(QueryGameBSResult.class, params)
                .map(new Function<QueryGameBSResult, QueryGameBSResult.Result>() {
                    @Override
                    public QueryGameBSResult.Result apply(QueryGameBSResult result) throws Exception {
                        if(result.code != 0) {
                            throw new ServerExecption(result.code);
                        }

                        QueryCopyWritingListParams params = new QueryCopyWritingListParams("1");
                        QueryCopyWritingListResult list = networkClient.socketBlockingRequestV5(QueryCopyWritingListResult.class, params);
                        if(list == null || list.code != 0) {
                            return result.result;
                        }
                        int btype;
                        if(result.result.state == 0) {
                            btype = 2;
                        } else if(result.result.state == 1) {
                            btype = 3;
                        } else if(result.result.state == 2) {
                            btype = 4;
                        } else {
                            btype = 1;
                        }

                        List<QueryCopyWritingListResult.Result> newList = new ArrayList<>();
                        for(QueryCopyWritingListResult.Result temp : list.result) {
                            if(temp.btype == btype) {
                                newList.add(temp);
                            }
                        }

                        if(!newList.isEmpty()) {
                            // The index is the app's random number modulo the match count; with 4
                            // matches and a random number of 10 it picks index 2.
                            QueryCopyWritingListResult.Result temp = newList.get(MyApplication.getInstance().getRandomNumber() % newList.size());
                            result.result.content = temp.content;
                            result.result.url = temp.url;
                        }

                        return result.result;
                    }
                }).compose(new ThreadTransformer<QueryGameBSResult.Result>());
    }

    @Override
    public Observable<List<QueryGrowupDiaryListResult.Result>> queryGrowupDiaryList(Terminal terminal) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        QueryGrowupDiaryListParams params = new QueryGrowupDiaryListParams(userkey, terminal.terminalid, userid);
        return networkClient.socketRequestV5(QueryGrowupDiaryListResult.class, params)
                .map(new Function<QueryGrowupDiaryListResult, List<QueryGrowupDiaryListResult.Result>>() {
                    @Override
                    public List<QueryGrowupDiaryListResult.Result> apply(QueryGrowupDiaryListResult queryGrowupDiaryListResult) throws Exception {
                        if(queryGrowupDiaryListResult.code != 0) {
                            throw new ServerExecption(queryGrowupDiaryListResult.code);
                        }
                        return queryGrowupDiaryListResult.result;
                    }
                }).compose(new ThreadTransformer<List<QueryGrowupDiaryListResult.Result>>());
    }

    @Override
    public Observable<QueryProductPictureResult.Result> queryProductPicture(Terminal terminal) {
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        QueryProductPictureParams params = new QueryProductPictureParams(userid, userkey, terminal.terminalid);
        return client.socketRequestV5(QueryProductPictureResult.class, params)
                .map(new Function<QueryProductPictureResult, QueryProductPictureResult.Result>() {
                    @Override
                    public QueryProductPictureResult.Result apply(QueryProductPictureResult result) throws Exception {
                        if(result.code != 0) {
                            throw new ServerExecption(result.code);
                        }

                        return result.result;
                    }
                }).compose(new ThreadTransformer<QueryProductPictureResult.Result>());
    }

    @Override
    public Observable<QueryKnowledgeResult.Result> queryIKnowledge(Terminal terminal) {
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        QueryIKnowledgeParams params = new QueryIKnowledgeParams(userid, userkey, terminal.terminalid);
        return client.socketRequestV5(QueryKnowledgeResult.class, params)
                .map(new Function<QueryKnowledgeResult, QueryKnowledgeResult.Result>() {
                    @Override
                    public QueryKnowledgeResult.Result apply(QueryKnowledgeResult result) throws Exception {
                        if(result.code != 0) {
                            throw new ServerExecption(result.code);
                        }

                        return result.result;
                    }
                }).compose(new ThreadTransformer<QueryKnowledgeResult.Result>());
    }

    @Override
    public Observable<LocationResult.Data> queryLocationResult(Terminal terminal){
        try {
            if (terminal != null && !TextUtils.isEmpty(terminal.terminalid)) {
                NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
                LocationParams locationParams = new LocationParams(userkey, terminal.terminalid);
                return networkClient.socketRequest(LocationResult.class, locationParams).map(new Function<LocationResult, LocationResult.Data>() {
                    @Override
                    public LocationResult.Data apply(LocationResult result) throws Exception {
                        if (result != null && result.code == 0) {
                            if(result.result.size() == 0) {
                                throw new NoSuchElementException("location list is empty");
                            }
                            LocationResult.Data data = result.result.get(0);
                            // Coordinates come as integers scaled by a million, so 39904200
                            // becomes 39.9042.
                            data.latLng = new LatLng(data.googleLat / 1E6, data.googleLng / 1E6);
                            data.address = GeocodeService.getInstance().aMapRegeocodeSearch(data.latLng.latitude, data.latLng.longitude);
                            return data;
                        }
                        throw new ServerExecption(result.code);
                    }
                }).compose(new ThreadTransformer<LocationResult.Data>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
