/*
 * Runs a bound service that polls a server for per-terminal location, step and weather data and
 * sends the results to client Messengers. Clients reach handleMessage through the binder returned
 * by onBind. A terminal list restarts the push poll and a location poll over every terminal.
 * Registering adds the client's reply Messenger to the location and/or pedometer listener sets and
 * replays cached data. Selecting a terminal replays its caches and may restart the step poll.
 * Timer ticks make blocking requests off the main thread, then post to the main thread to cache
 * results and send them, with caches keyed by terminal id.
 */
package com.obdevex.kids.components;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.entities.HFForecastWeather;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.logic.GetMinorData;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.LocationParams;
import com.obdevex.kids.network.request.QueryStepDayListParams;
import com.obdevex.kids.network.request.SyncTimeParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.network.socket.BetterSocketEngine;
import com.obdevex.kids.network.socket.StringSocketEngine;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.ThreadTransformer;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreService extends Service implements IHandler {

    /**
     * Wraps a StaticHandler bound to this service so client messages arrive in handleMessage;
     * onBind hands out its binder.
     */
    private final Messenger mMessenger = new Messenger(new StaticHandler(this));

    public static final int MSG_WHAT_TERMINAL_LIST = 1000;//[Terminal[]] 设置终端列表

    public static final int MSG_REGISTER_LISTENER = 1001;// 注册监听自动接收推送
    public static final int MSG_REGISTER_LOCATION_LISTENER = 1002;//注册监听接受定位数据
    public static final int MSG_REGISTER_PEDOMETER_LISTENER = 1003;//注册监听接受计步数据
    public static final int MSG_UN_REGISTER_LISTENER = 1004;//取消监听
    public static final int MSG_SET_SELECTED_TERMINAL = 1005;//[Terminal]

    /**
     * The three callback codes go only from service to client, each carrying its payload in the
     * Bundle under PARAM_1.
     */
    public static final int MSG_LOCATION_CALL_BACK= 1006;//[LocationResult.Data]
    public static final int MSG_PEDOMETER_CALL_BACK= 1007;//[QueryStepDayListResult.Data]
    public static final int MSG_WEATHER_CALL_BACK= 1008;//[Weather]

    /**
     * Bundle key used in both directions: the terminal array or terminal on input, the parcelable
     * result on output.
     */
    public final static String PARAM_1 = "param_1";

    /**
     * HashSets store a Messenger registered twice only once, since Messenger equality follows its
     * binder; handleMessage relies on add returning false to avoid replaying cached data twice.
     */
    private Set<Messenger> locationListeners = new HashSet<>();
    private Set<Messenger> pedometerListeners = new HashSet<>();
    private Terminal selectedTerminal;
    private Terminal[] terminaList;

    /**
     * Latest results per terminal id, each stamped with refreshTimeMillis when cached; used to
     * answer new listeners at once and to judge whether polling is needed.
     */
    private SimpleArrayMap<String, LocationResult.Data> lastLocation = new SimpleArrayMap<>();
    private SimpleArrayMap<String, QueryStepDayListResult.Data> lastPedometer = new SimpleArrayMap<>();

    /**
     * Static and locked on the map itself, because getWeather writes it from a timer thread; reads
     * go through getLastWeather under the same lock.
     */
    public static SimpleArrayMap<String, Weather> lastWeather = new SimpleArrayMap<>();

    private String userid;
    private String userkey;
    /**
     * Must produce the same day strings the step results use, because getTodayStep matches them
     * with equals.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * disposable is the push poll, disposable3 the location poll over all terminals, and
     * disposable2 the step poll for the selected terminal; each is disposed before being replaced.
     */
    private Disposable disposable;
    private Disposable disposable2;
    private Disposable disposable3;
    private NetworkClient networkClient;

    // 每个终端上次同步网表的时间
    private SimpleArrayMap<String, Long> syncTimeInfo = new SimpleArrayMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        networkClient = MyApplication.getInstance().getNetworkClient();
        AppDefault appDefault = new AppDefault();
        // Credentials are read once at creation and sent with every request this service makes.
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops all three polls so no timer keeps issuing requests after the service ends.
        stopAllTimer();
        locationListeners.clear();
        pedometerListeners.clear();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_TERMINAL_LIST:
                Bundle data = msg.getData();
                // The sender must put a Terminal array under PARAM_1; it replaces the list and
                // restarts the push and location polls.
                Terminal[] termina = (Terminal[]) data.getParcelableArray(PARAM_1);
                resetPushDataTimer(termina);

                break;


            case MSG_REGISTER_LISTENER:
                // Registering for everything also triggers a throttled time sync of the selected
                // terminal.
                syncTime();

                // Cached data is replayed only when the Messenger is new to the set; weather is
                // sent to location listeners.
                if (locationListeners.add(msg.replyTo)) {
                    tryLocationReply(msg.replyTo);
                    tryWeatherReply(msg.replyTo);
                }
                if (pedometerListeners.add(msg.replyTo)) {
                    tryPedometerReply(msg.replyTo);
                }
                break;
            case MSG_REGISTER_LOCATION_LISTENER:
                if (locationListeners.add(msg.replyTo)) {
                    tryLocationReply(msg.replyTo);
                    tryWeatherReply(msg.replyTo);
                }
                break;

            case MSG_REGISTER_PEDOMETER_LISTENER:
                if (pedometerListeners.add(msg.replyTo)) {
                    tryPedometerReply(msg.replyTo);
                }
                break;

            case MSG_UN_REGISTER_LISTENER:
                // Removes the Messenger from both sets; an unknown one is simply ignored.
                locationListeners.remove(msg.replyTo);
                pedometerListeners.remove(msg.replyTo);
                break;

            case MSG_SET_SELECTED_TERMINAL:
                // These adds send nothing themselves; resetLocationAndPedometerTimer then replays
                // fresh caches to all listeners, this one included. The message must carry a
                // non-null terminal, because that method dereferences it.
                locationListeners.add(msg.replyTo);
                pedometerListeners.add(msg.replyTo);
                selectedTerminal = msg.getData().getParcelable(PARAM_1);
                syncTime();
                resetLocationAndPedometerTimer();
                break;


        }
    }

    /**
     * Sends a time sync request for the selected terminal, at most once per 10 seconds per
     * terminal id.
     */
    private void syncTime() {

        // 终端为空或工作模式为 4@0 时不自动同步网表
        if (selectedTerminal == null || "4@0".equals(selectedTerminal.workmode)) {
            return;
        }

        Long lastSyncTimeMillis = syncTimeInfo.get(selectedTerminal.terminalid);
        long nowTimeMillis = System.currentTimeMillis();
        // The timestamp is stored before the request, so a failed sync still blocks retries for
        // the window. Example: synced at 0 ms, a call at 8,000 ms is skipped, and one at 11,000 ms
        // sends again.
        if (lastSyncTimeMillis == null || nowTimeMillis - lastSyncTimeMillis > 10 * 1000) {
            syncTimeInfo.put(selectedTerminal.terminalid, nowTimeMillis);
            // Every callback is empty, so the reply and any error are ignored and the subscription
            // is not kept.
            networkClient.socketRequest(BasicResult.class,
                    new SyncTimeParams(userkey, userid, selectedTerminal.terminalid))
                    .compose(new ThreadTransformer<>())
                    .subscribe(new Observer<BasicResult>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull BasicResult basicResult) {
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Replays cached weather for the selected terminal whatever its age; nothing is sent when no
     * terminal is selected or nothing is cached.
     */
    private void tryWeatherReply(Messenger messenger) {
        if (selectedTerminal != null) {
            Weather lastWeatherData = getLastWeather(selectedTerminal.terminalid);
            if (lastWeatherData != null) {
                weatherReply(messenger, lastWeatherData);
            }
        }
    }

    private void tryPedometerReply(Messenger messenger) {
        // Step data is replayed only for terminals whose pedometer flag is 1.
        if (selectedTerminal != null && selectedTerminal.pedometer == 1) {
            QueryStepDayListResult.Data lastPedometerData = lastPedometer.get(selectedTerminal.terminalid);
            if (lastPedometerData != null) {
                pedometerReply(messenger, lastPedometerData);
            }
        }
    }

    private void tryLocationReply(Messenger messenger) {
        if (selectedTerminal != null) {
            LocationResult.Data lastLocationData = lastLocation.get(selectedTerminal.terminalid);
            if (lastLocationData != null) {
                locationReply(messenger, lastLocationData);
            }
        }
    }

    /**
     * Disposes whichever polls exist and are still active; the null checks cover polls never
     * started.
     */
    private void stopAllTimer() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (disposable2 != null && !disposable2.isDisposed()) {
            disposable2.dispose();
        }

        if (disposable3 != null && !disposable3.isDisposed()) {
            disposable3.dispose();
        }
    }

    /**
     * Serves as the location and step poll period and as the freshness limit for cached location
     * and step data.
     */
    private final static long ONE_MINUTE = 40000;
    /**
     * 3,600,000 ms; weather is fetched again only when the cache is older than this or the city
     * and district change.
     */
    private final static long ONE_HOUR = 60_000 * 60;

    private void resetPushDataTimer(Terminal[] terminaList) {
        this.terminaList = terminaList;

        // Starts a GetMinorData job on the shared I/O executor for the new list before the timers
        // restart.
        NetworkClient.ioExecutor.execute(new GetMinorData(terminaList));

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // 推送通知
        this.disposable = Observable.interval(3000, 60_000 * 1, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                        Logger.i("定时刷新---推送");
                        PushManager.getPushData();
                    }
                });

        // 刷新位置
        if (disposable3 != null && !disposable3.isDisposed()) {
            disposable3.dispose();
        }
        // Location poll: first tick after 1 s, then every ONE_MINUTE (40,000 ms). The terminaList
        // field is read again on each tick, so a later call's list takes effect.
        this.disposable3 = Observable.interval(1000, ONE_MINUTE, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                        Logger.i("定时刷新---位置");
                        for (int i = 0; i < CoreService.this.terminaList.length; i++) {
                            String terminalid = CoreService.this.terminaList[i].terminalid;
                            // Location is fetched only while someone listens. Each fetch blocks
                            // this timer thread, and results reach listeners through the
                            // main-thread posts in onLocationChange and getWeather.
                            if (!locationListeners.isEmpty()) {
                                LocationResult.Data locationData = getLocation(terminalid);
                                if (locationData != null) {
                                    onLocationChange(locationData, terminalid);
                                    getWeather(terminalid, locationData.latLng.latitude, locationData.latLng.longitude);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Replays fresh caches for the newly selected terminal to all listeners and restarts the step
     * poll only when cached steps are missing or stale. Requires selectedTerminal to be non-null.
     */
    private void resetLocationAndPedometerTimer() {
        boolean needUpdateLocation = false;
        boolean needUpdatePedometer = true;

        LocationResult.Data lastLocationData = lastLocation.get(selectedTerminal.terminalid);
        // A location cached less than ONE_MINUTE ago is replayed to every location listener; older
        // ones are not sent here and wait for the location poll.
        if (lastLocationData != null && System.currentTimeMillis() - lastLocationData.refreshTimeMillis < ONE_MINUTE) {
            needUpdateLocation = false;//间隔时间内直接使用
            for (Messenger locationListener : locationListeners) {
                locationReply(locationListener, lastLocationData);
            }
        }

        Weather lastWeatherData = getLastWeather(selectedTerminal.terminalid);
        if (lastWeatherData != null) {
            for (Messenger locationListener : locationListeners) {
                weatherReply(locationListener, lastWeatherData);
            }
        }

        // 计步参数
        QueryStepDayListResult.Data stepData = null;
        if (selectedTerminal.pedometer == 1) {
            stepData = lastPedometer.get(selectedTerminal.terminalid);
            // Example: steps cached 30 s ago are replayed and no new poll starts; steps cached 50
            // s ago are not replayed and the poll restarts with no initial delay.
            if (stepData != null && System.currentTimeMillis() - stepData.refreshTimeMillis < ONE_MINUTE) {
                needUpdatePedometer = false;//间隔时间内直接使用
                for (Messenger pedometerListener : pedometerListeners) {
                    pedometerReply(pedometerListener, stepData);
                }
            }
        } else {
            needUpdatePedometer = false;//手表不支持直接不刷新
        }

        // 无需刷新 直接返回
        if (!needUpdateLocation && !needUpdatePedometer) {
            return;
        }

        if (disposable2 != null && !disposable2.isDisposed()) {
            disposable2.dispose();
        }
        // Step poll: first tick at once, then every ONE_MINUTE. It reads selectedTerminal on each
        // tick, so after a later selection it queries the newly selected terminal.
        this.disposable2 = Observable.interval(0, ONE_MINUTE, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Long aLong) throws Exception {

                        String terminalid = selectedTerminal.terminalid;
                        if (selectedTerminal.pedometer == 1 && !pedometerListeners.isEmpty()) {
                            Logger.i("定时刷新---计步");
                            QueryStepDayListResult.Data pedometerData = getPedometer(terminalid);
                            if (pedometerData != null) {
                                onPedometerChange(pedometerData, terminalid);
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the location poll thread and blocks on geocoding and a socket round trip; nothing is
     * sent when geocoding, the request or parsing yields null.
     */
    private void getWeather(String terminalid, double latitude, double longitude) {
        String[] strings = GeocodeService.getInstance().getCity(latitude, longitude);
        if (strings == null) {
            return;
        }

        Weather lastWeatherData = getLastWeather(terminalid);

        // Skips the network when this terminal's cached weather is under an hour old and was
        // fetched for the same city-plus-district string.
        if (lastWeatherData != null
                && System.currentTimeMillis() - lastWeatherData.refreshTimeMillis < ONE_HOUR
                && lastWeatherData.cityAndDistrict.equals(strings[0] + strings[1])) {
            return;
        }
        BetterSocketEngine<String> socket = new BetterSocketEngine<>(new StringSocketEngine(com.obdevex.kids.network.Host.of("203.0.113.10"), 11645));
        // Request JSON is built by concatenating the geocoded city and district names into the
        // command text.
        String params = "{\"cmd\":\"getheweatherbycity\",\"city\":\"" + strings[0] + "\",\"citytwo\":\"" + strings[1] + "\"}";
        String result = socket.request(params);
        if (result == null) {
            return;
        }

        final Weather weatherFromServer = parseResult(result);
        if (weatherFromServer == null) {
            return;
        }

        // These stamps are what the freshness check above compares against on later calls.
        weatherFromServer.terminalid = terminalid;
        weatherFromServer.cityAndDistrict = strings[0] + strings[1];
        weatherFromServer.refreshTimeMillis = System.currentTimeMillis();
        synchronized (lastWeather) {
            lastWeather.put(terminalid, weatherFromServer);
        }

        // Listeners are notified on the main thread, the same thread onLocationChange and
        // onPedometerChange use to walk the listener sets.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                for (Messenger messenger : locationListeners) {
                    weatherReply(messenger, weatherFromServer);
                }
            }
        });
    }

    /**
     * Takes the first key the top-level object's iterator yields, then element 0 of the array
     * under it, and builds a Weather from basic.city and daily_forecast. Any missing key, wrong
     * type or parse error becomes null.
     */
    private Weather parseResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String key = jsonObject.keys().next();
            JSONObject weatherObject = jsonObject.getJSONArray(key).getJSONObject(0);
            JSONArray daily_forecast = weatherObject.getJSONArray("daily_forecast");
            Weather weather = new Weather();
            weather.cityName = weatherObject.getJSONObject("basic").getString("city");
            // TypeToken keeps the generic list type that a class literal would lose, so Gson
            // builds HFForecastWeather elements.
            Type listType = new TypeToken<List<HFForecastWeather>>() {
            }.getType();
            // The org.json array is turned back into text so Gson can map it onto the forecast
            // model.
            String string = daily_forecast.toString();
            Logger.i(string);
            weather.daily_forecast = networkClient.getGson().<List<HFForecastWeather>>fromJson(string, listType);
            return weather;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking location query. It returns null unless the response exists, has code 0 and at least
     * one entry, and it uses only the first entry.
     */
    private LocationResult.Data getLocation(final String terminalid) {
        String userkey = this.userkey;
        LocationParams params = new LocationParams(userkey, terminalid);
        LocationResult resultObject = networkClient.socketBlockingRequest(LocationResult.class, params);
        if (resultObject != null && resultObject.code == 0 && resultObject.result.size() != 0) {
            // 解析数据
            LocationResult.Data data = resultObject.result.get(0);
            // Coordinates arrive as integers scaled by one million; for example, 22543096 becomes
            // 22.543096 degrees.
            data.latLng = new LatLng(data.googleLat / Math.pow(10, 6), data.googleLng / Math.pow(10, 6));
            // Reverse geocoding also blocks the calling timer thread.
            data.address = GeocodeService.getInstance().aMapRegeocodeSearch(data.latLng.latitude, data.latLng.longitude);
            return data;
        }
        return null;
    }

    /**
     * Queries daily steps over seven calendar days, from six days before today at 00:00:00 through
     * today at 23:59:59, then fills in the terminal id, end time and today's count.
     */
    private QueryStepDayListResult.Data getPedometer(String terminalid) {
        String today = dateFormat.format(new Date());
        String endTime = today + " 23:59:59";
        // 86,400,000 ms is one day; formatting keeps only the date, so the range starts at
        // midnight of that day.
        String begintime = dateFormat.format(new Date(System.currentTimeMillis() - 86_400_000 * 6L)) + " 00:00:00";
        QueryStepDayListParams params = new QueryStepDayListParams(userkey, terminalid, begintime, endTime);
        QueryStepDayListResult dataObject = networkClient.socketBlockingRequest(QueryStepDayListResult.class, params);
        if (dataObject != null && dataObject.code == 0) {
            dataObject.result.terminalid = terminalid;
            // 记录结束时间
            dataObject.result.endtime = endTime;
            dataObject.result.todayStep = getTodayStep(dataObject.result, today);

            return dataObject.result;
        }
        return null;
    }

    /**
     * Returns the count of the first entry whose time string equals today's formatted date, or 0
     * when the list is null or has no such day.
     */
    private int getTodayStep(QueryStepDayListResult.Data data, String today) {
        if (data.daylist == null) {
            return 0;
        }
        for (int i = 0, size = data.daylist.size(); i < size; i++) {
            QueryStepDayListResult.StepItem item = data.daylist.get(i);
            if (item.time.equals(today)) {
                return item.stepcount;
            }
        }
        return 0;
    }


    /**
     * Caching and fan-out run together on the main thread, so refreshTimeMillis records delivery
     * time rather than fetch time.
     */
    private void onPedometerChange(final QueryStepDayListResult.Data result, final String terminalid) {
        //切到主线程
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                result.refreshTimeMillis = System.currentTimeMillis();
                lastPedometer.put(terminalid, result);
                for (Messenger messenger : pedometerListeners) {
                    pedometerReply(messenger, result);
                }
            }
        });
    }

    /**
     * Reads take the same lock as the synchronized write in getWeather.
     */
    private Weather getLastWeather(String terminalid) {
        synchronized (lastWeather) {
            return lastWeather.get(terminalid);
        }
    }

    /**
     * Removal is posted rather than done in place because the reply methods are called from
     * for-each loops over these same HashSets, and removing during that iteration would throw
     * ConcurrentModificationException.
     */
    private void removeDeadListener(final Messenger messenger) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                locationListeners.remove(messenger);
                pedometerListeners.remove(messenger);
            }
        });
    }

    private void onLocationChange(final LocationResult.Data result, final String terminalid) {
        //切到主线程
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                result.refreshTimeMillis = System.currentTimeMillis();
                lastLocation.put(terminalid, result);

                for (Messenger messenger : locationListeners) {
                    locationReply(messenger, result);
                }
            }
        });
    }

    /**
     * The Message has no target Handler; Messenger.send needs only the code and data. A
     * DeadObjectException means the client's process is gone, so the Messenger is dropped from
     * both sets; other failures are logged and the listener is kept.
     */
    private void weatherReply(Messenger messenger, Weather weatherData) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_1, weatherData);
            Message weatherReplyMessage = Message.obtain(null, MSG_WEATHER_CALL_BACK);
            weatherReplyMessage.setData(bundle);
            messenger.send(weatherReplyMessage);
        } catch (DeadObjectException e) {
            removeDeadListener(messenger);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same send and dead-client handling as weatherReply, using the location callback code.
     */
    private void locationReply(Messenger messenger, LocationResult.Data result) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_1, result);
            Message locationReply = Message.obtain(null, MSG_LOCATION_CALL_BACK);
            locationReply.setData(bundle);
            messenger.send(locationReply);
        } catch (DeadObjectException e) {
            removeDeadListener(messenger);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same send and dead-client handling as weatherReply, using the pedometer callback code.
     */
    private void pedometerReply(Messenger messenger, QueryStepDayListResult.Data result) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_1, result);
            Message pedometerReply = Message.obtain(null, MSG_PEDOMETER_CALL_BACK);
            pedometerReply.setData(bundle);
            messenger.send(pedometerReply);
        } catch (DeadObjectException e) {
            removeDeadListener(messenger);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
