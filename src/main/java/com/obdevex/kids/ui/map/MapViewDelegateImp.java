/*
 * Runs the map screen for a watch terminal in three modes: its latest location, playback of one
 * day's recorded track with a seekbar, and an optional marker for the phone's own position. Taps
 * go out as events on three PublishSubjects: a location request, a locus date range and a
 * phone-location toggle. Answers come back through locationResult, locusResult and
 * phoneLocationResult. Track playback runs a PlayLocusRunnable on its own thread, which posts
 * messages to mHandler; handleMessage draws each point and fits the camera at the end. Location
 * and locus mode exclude each other, and entering either stops playback and clears the map.
 */
package com.obdevex.kids.ui.map;

import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.dialog.LocusDatePop;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.PlayLocusRunnable;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.CallViewDelegate;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.TimeUtil;
import com.obdevex.kids.view.InfoWindow;
import com.obdevex.kids.view.Title;
import com.obdevex.kids.view.fencing.MapTypeView;
import com.jakewharton.rxbinding2.internal.Notification;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class MapViewDelegateImp extends SimpleViewDelegate implements MapViewDelegate, IHandler, InfoWindow.EventHandler {

    /** 延时取消定位按钮选中状态的消息 */
    private static final int TURN_ON_LOCATION_BUTTON = 100;

    /**
     * The root view, used as the info window container; its drawing rect also becomes mapRect when
     * a track arrives.
     */
    @ViewById(R.id.root)
    ViewGroup infoWindowContainer;
    @RootContext
    BaseActivity context;
    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.location_button)
    CheckedTextView location_button;
    @ViewById(R.id.bottom_rl)
    View bottom_rl;
    @ViewById(R.id.locus_play_control_play_iv)
    ImageView locus_play_control_play_iv;
    @ViewById(R.id.locus_play_control_seekbar)
    SeekBar locus_play_control_seekbar;
    @ViewById(R.id.locus_button)
    CheckedTextView locus_button;
    @ViewById(R.id.locus_datetime_ll)
    View locus_datetime_ll;
    @ViewById(R.id.heatmap_button)
    CheckedTextView Heatmap_button;
    @ViewById(R.id.map_type_view)
    MapTypeView map_type_view;
    @ViewById(R.id.phone_location_iv)
    ImageView phone_location_iv;
    @ViewById(R.id.next_day_tv)
    TextView next_day_tv;
    @ViewById(R.id.locus_play_ll)
    View locus_play_ll;
    @ViewById(R.id.today_tv)
    TextView today_tv;

    /**
     * Read in afterViews, so it must be set through setLocationTerminal before the views are
     * bound; its coordinates are integers scaled by 1,000,000.
     */
    Terminal myterminal;//维持定位的终端

    /**
     * Last phone position from phoneLocationResult, kept even while hidden so clearMap and the
     * toggle can redraw it.
     */
    private LatLng lastPhoneLocation;
    /**
     * Null whenever the phone marker is not on the map.
     */
    private Marker phoneLocationMarker;
    LocusDatePop locusDatePop;
    /**
     * The selected locus day, created on the first locus() call; prevDay, nextDay, setupDateTv and
     * requestLocusData all dereference it.
     */
    Calendar calendar;
    /**
     * Set only on the first locus() call; setupDateTv compares the selected day against it.
     */
    Date today;
    SimpleDateFormat dateFormat;
    private AppDefault appDefault;
    /** 地图的可视区域，播放轨迹时传入使用 */
    Rect mapRect;

    /**
     * Created in setTerminal; clearMap, map clicks and result handlers all dereference it.
     */
    private InfoWindow infoWindow;
    /**
     * Null outside playback; handleMessage drops track messages while it is null.
     */
    PlayLocusRunnable locusRunnable;
    AMap aMap;
    /**
     * Holds the RxBus Terminal subscription so onDestroy can dispose it.
     */
    private Disposable disposable;

    /**
     * Receives both the delayed location-button message and the playback runnable's point
     * messages.
     */
    private StaticHandler mHandler = new StaticHandler(this);

    //对外发出请求的事件
    PublishSubject<Object> terminalLocationSubject = PublishSubject.create();
    /**
     * Emits {start, end, "0"} for the selected day; the third element is passed through unchanged.
     */
    PublishSubject<String[]> locusSubject = PublishSubject.create();
    /**
     * Emits true or false each time the phone-location toggle flips.
     */
    PublishSubject<Boolean> phoneLocationSubject = PublishSubject.create();

    /**
     * Latest watch location; locationResult edits it in place for the offline and online cases
     * before redrawing.
     */
    private LocationResult.Data lastLocation;
    private boolean showPhoneLocation;

    private CallViewDelegate callViewDelegate;
    //是否能开始定位
    private boolean canRequestLocation = true;

    /**
     * The whole day's track from the last non-empty result; seekTo and playPre index into it, and
     * the seekbar max is its size.
     */
    List<LocusResult.Data> locusData;
    //已绘制的轨迹点
    ArrayList<LocusResult.Data> locusPoints = new ArrayList<LocusResult.Data>();
    //当前进度对应的轨迹点
    ArrayList<LocusResult.Data> locusPointsCopy = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }

    @AfterViews
    void afterViews(){
        // The map fragment is found through the activity's fragment manager, so the layout must
        // contain R.id.map.
        MapFragment mapFragment = (MapFragment) context.getFragmentManager().findFragmentById(R.id.map);
        aMap = mapFragment.getMap();
        appDefault = new AppDefault();
        // The saved map type is applied to the map and mirrored in the type selector; later
        // selections are saved and reapplied.
        int type = appDefault.getMapUISettings();
        MapUtil.setupMap(aMap, type);
        map_type_view.setType(type);
        map_type_view.getType()
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer integer) throws Exception {
                        appDefault.setMapUISettings(integer);
                        MapUtil.setupMap(aMap, integer);
                    }
                });

        if(myterminal.locationData != null && (!TextUtils.isEmpty(myterminal.locationData.origilat+"") && !TextUtils.isEmpty(myterminal.locationData.origilng+""))) {
            Logger.i("location:(" + myterminal.locationData.origilat + "," + myterminal.locationData.origilng + ")");
            // Scaled integers become degrees, e.g. 22543096 / 1000000.0 = 22.543096.
            LatLng myLocation = new LatLng(myterminal.locationData.origilat / 1000000.0, myterminal.locationData.origilng / 1000000.0);
            Logger.i("location:(" + myterminal.locationData.origilat / 1000000.0 + "," + myterminal.locationData.origilng / 1000000.0 + ")");
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15f));
        }

        // 设置点击marker事件监听器
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            // Remembers the last clicked marker: clicking it again while its window is open hides
            // the window, and clicking it while the window is hidden shows it again.
            private Marker selectedMarker;

            @Override
            public boolean onMarkerClick(Marker marker) {
                // 判断是否是同一个marker，如果是则关闭InfoWindow，否则打开InfoWindow
                if(selectedMarker == marker){
                    if(infoWindow.isShowing()){
                        // 关闭infoWindow
                        infoWindow.hide();
                        return true;
                    }
                }

                selectedMarker = marker;
                // Only location and track data objects open the window; markers carrying anything
                // else are still remembered as selected.
                Object object = marker.getObject();
                if(object != null){
                    if(object instanceof LocationResult.Data){
                        infoWindow.show((LocationResult.Data) object, aMap);
                    } else if(object instanceof LocusResult.Data){
                        infoWindow.show((LocusResult.Data) object, aMap);
                    }
                }
                // Returning true tells AMap the click is handled here.
                return true;
            }
        });

        // 设置点击地图事件监听器
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // 关闭所有的InfoWindow
                infoWindow.hide();
            }
        });

        //设置地图移动事件监听
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Re-anchors the info window on every camera move so it follows its point on
                // screen.
                infoWindow.update(aMap);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });

        // Terminal updates posted on RxBus refresh the terminal shown in the info window.
        disposable = RxBus.getInstance().register(Terminal.class)
                .subscribe(new Consumer<Terminal>() {
                    @Override
                    public void accept(@NonNull Terminal t) throws Exception {
                        infoWindow.setTerminal(t);
                    }
                });

        locus_play_control_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the drag ends, not on every progress change.
                seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * 设置用于定位的终端
     * @param terminal
     */
    @Override
    public void setLocationTerminal(Terminal terminal) {
        this.myterminal = terminal;
    }

    @Override
    public void setTerminal(final Terminal terminal) {
        //设置title
        String titleString = context.getString(R.string.map_title);
        // The map_title resource is a format string that takes the terminal name.
        title.setTitle(String.format(titleString, terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });

        // For workmode "4@0" the locus button is hidden and the location button is centred alone.
        if("4@0".equals(terminal.workmode)){
            locus_button.setVisibility(View.INVISIBLE);
            //只显示开启定位
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) location_button.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            location_button.setLayoutParams(layoutParams);
        }

        // A new InfoWindow is made on every call, replacing any earlier one.
        infoWindow = new InfoWindow(context, terminal, this);
    }

    @Override
    public Observable<Object> onClickLocation() {
        return terminalLocationSubject;
    }

    @Override
    public void locationResult(LocationActiveResult.Result result) {
        // No result: the button is reset, and outside locus mode a toast is shown and the last
        // known location redrawn.
        if(result == null){
            resetLocationButton();
            if(!locus_button.isChecked()){
                PromptUtil.toast(context, R.string.app_no_connection);
                //显示上一次定位的位置
                if(lastLocation != null){
                    showLastLocation(lastLocation, true);
                }
            }
        } else if(result.isPowerOff){
            //手表离线
            //显示最近一次记录的定位位置，并将定位方式置为离线
            resetLocationButton();
            if(lastLocation != null){
                // Status 2 marks the redrawn location as offline.
                lastLocation.status = 2;
                showLastLocation(lastLocation, true);
            }
        } else if(result.isOnLine) {
            //更新定位时间
            if(lastLocation != null){
                // Online: only the time of the stored location is refreshed; the button is not
                // reset, so canRequestLocation stays false until a later result resets it.
                lastLocation.datetime = result.content.curdatetime;
                showLastLocation(lastLocation, true);
            }
        } else {
            //返回的是新的定位数据
            resetLocationButton();
            // Any other result carries a fresh location that replaces lastLocation.
            showLastLocation(result.content, true);
        }
    }

    /**
     * 重置定位按钮
     */
    private void resetLocationButton(){
        canRequestLocation = true;
        // Cancels the pending delayed uncheck so it cannot fire after the button is already reset.
        mHandler.removeMessages(TURN_ON_LOCATION_BUTTON);
        location_button.setChecked(false);
    }

    @Click(R.id.location_button)
    void location(){
        //当前处于非定位模式，则开启定位模式
        if(location_button.isChecked()) return;

        //设置定位按钮为选中状态
        location_button.setChecked(true);
        // Leaving locus mode unchecks the locus button, so later locus results are ignored.
        locus_button.setChecked(false);

        //3秒后取消定位按钮的选中状态
        mHandler.sendEmptyMessageDelayed(TURN_ON_LOCATION_BUTTON, 3000);

        // Locus controls are hidden and the bottom bar shrinks to 90dp.
        locus_datetime_ll.setVisibility(View.INVISIBLE);
        locus_play_ll.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams layoutParams = bottom_rl.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(context, 90);
        bottom_rl.setLayoutParams(layoutParams);

        // Playback stops before the map is cleared so no further track points are drawn onto it.
        stopPlayLocus();

        clearMap();

        // Only one request is outstanding at a time: the 3-second message unchecks the button but
        // leaves this flag false, so further taps send nothing until resetLocationButton runs.
        if(canRequestLocation){
            //还无法开始定位
            canRequestLocation = false;

            //发起定位请求
            terminalLocationSubject.onNext(Notification.INSTANCE);
        }
    }

    /**
     * 点击“轨迹”按钮
     */
    @Click(R.id.locus_button)
    void locus(){
        if(locus_button.isChecked()) return;

        //设置轨迹按钮为选中状态
        locus_button.setChecked(true);
        location_button.setChecked(false);

        // Cancels any pending uncheck of the location button left over from location mode.
        mHandler.removeMessages(TURN_ON_LOCATION_BUTTON);

        locus_datetime_ll.setVisibility(View.VISIBLE);
        locus_play_ll.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = bottom_rl.getLayoutParams();
        // The bottom bar grows to 130dp to hold the date and playback rows.
        layoutParams.height = DensityUtil.dip2px(context, 130);
        bottom_rl.setLayoutParams(layoutParams);

        stopPlayLocus();

        clearMap();

        // Only the first entry into locus mode sets the day to now; later entries keep whichever
        // day was last selected.
        if(calendar == null){
            calendar = Calendar.getInstance();
            today = calendar.getTime();
            dateFormat = new SimpleDateFormat(context.getString(R.string.yyyy_m_d), Locale.getDefault());
        }

        //请求轨迹
        requestLocusData();
    }

    @Click(R.id.prev_day_tv)
    void prevDay(){
        stopPlayLocus();
        clearMap();
        // Calendar.add rolls month and year over, so stepping back from the first of a month lands
        // on the previous month's last day.
        calendar.add(Calendar.DATE, -1);
        setupDateTv();
        requestLocusData();
    }

    @Click(R.id.next_day_tv)
    void nextDay(){
        stopPlayLocus();
        clearMap();
        // next_day_tv is disabled by setupDateTv once the selected day reaches today, which stops
        // stepping past it.
        calendar.add(Calendar.DATE, 1);
        setupDateTv();
        requestLocusData();
    }

    private void setupDateTv(){
        // The selected day is compared with today by calendar date, so days of any length count
        // alike. Example: one day back is an earlier date, so the date is shown and next day is
        // enabled.
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(today);
        // DAY_OF_YEAR is at most 366, so these keys order by date across years: the last day of
        // year Y-1 gives (Y-1)*1000+365, below Y*1000+1.
        int todayKey = todayCalendar.get(Calendar.YEAR) * 1000 + todayCalendar.get(Calendar.DAY_OF_YEAR);
        int selectedKey = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        if(selectedKey >= todayKey){
            today_tv.setText(R.string.today);
            next_day_tv.setEnabled(false);
        } else {
            today_tv.setText(dateFormat.format(calendar.getTime()));
            next_day_tv.setEnabled(true);
        }
    }

    private void requestLocusData(){
        // The progress indicator shown here is hidden in locusResult.
        context.showProgress();

        // TimeUtil turns the selected day into its start and end time strings.
        String[] split = TimeUtil.getTodayStartAndEndTime(calendar.getTime());
        locusSubject.onNext(new String[]{split[0], split[1], "0"});
    }

    /** 点击时间切换按钮 */
    @Click(R.id.datetime_ll)
    void showDatetime(){
        // The pop is built once with today and its listener is reused on later opens.
        if(locusDatePop == null){
            locusDatePop = LocusDatePop.newInstance(context, today);
            locusDatePop.setListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@android.support.annotation.NonNull MaterialCalendarView widget, @android.support.annotation.NonNull CalendarDay date, boolean selected) {
                    locusDatePop.dismiss();

                    stopPlayLocus();

                    clearMap();

                    // A picked date replaces the selected day, then the label and the request
                    // follow the same steps as prevDay.
                    calendar.setTime(date.getDate());
                    setupDateTv();

                    requestLocusData();
                }
            });
        }

        //每次设置一下选中的日期和月份
        locusDatePop.setSelectedDate(calendar.getTime());

        // The pop opens 10dp below the date row.
        locusDatePop.showAsDropDown(locus_datetime_ll, 0, DensityUtil.dip2px(context, 10));
    }

    @Override
    public Observable<String[]> onClickLocus() {
        return locusSubject;
    }

    /**
     * 请求某天的轨迹数据
     * @param result
     */
    @Override
    public void locusResult(List<LocusResult.Data> result) {
        Logger.i("定位成功-----------------MapViewDelegateImp locusResult()---------------777777");
        // A result is ignored while a track is playing, and also when the locus button is
        // unchecked because the user has left locus mode.
        if(locusRunnable != null && locusRunnable.isPlaying()) return;

        // The progress is hidden before the mode check, so it clears even when the result is then
        // dropped.
        context.hideProgress();

        if(!locus_button.isChecked()){
            //当前处于定位状态，则不处理轨迹返回值
            return;
        }

        // An empty day shows a toast and leaves locusData and the seekbar as they were.
        if(result.size() == 0){
            PromptUtil.toast(context, R.string.not_track_info);
        } else {
            locusData = result;

            //给InfoWindow设置当前可显示区域
            mapRect = new Rect();
            // The container's drawing rect is passed with each drawn point as the visible map
            // area.
            infoWindowContainer.getDrawingRect(mapRect);

            //开始播放轨迹
            locusRunnable = new PlayLocusRunnable(mHandler, result.get(0));
            //重置进度条
            locus_play_control_seekbar.setMax(result.size());
            locus_play_control_seekbar.setProgress(0);

            aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));

            // The runnable runs on a new thread; drawing happens in handleMessage when its
            // messages arrive.
            new Thread(locusRunnable).start();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case TURN_ON_LOCATION_BUTTON:
                //延时结束后取消定位按钮的选中状态
                location_button.setChecked(false);
                break;
            // Message 0 carries the next track point in obj.
            case 0:
                if(locusRunnable == null) return;

                //绘制轨迹的下一个节点
                LocusResult.Data point = (LocusResult.Data) msg.obj;
                //未绘制过的点则绘制，否则是在已绘制的轨迹上前后移动
                if (!locusPoints.contains(point)) {
                    // A point not yet drawn is drawn as a 3dp segment and added to both lists.
                    MapUtil.drawLocus(aMap, point, true, DensityUtil.dip2px(context, 3), mapRect);
                    infoWindow.hide();
                    locusPoints.add(point);
                    locusPointsCopy.add(point);
                } else {
                    // A drawn point that is still on the current path means a step back, otherwise
                    // a step forward; e.g. with A, B, C drawn and current, receiving C removes it
                    // and focuses B, and receiving C again re-adds it.
                    if(locusPointsCopy.contains(point)){
                        //向后移动，所以要移除当前点，播放上一个点
                        locusPointsCopy.remove(point);
                        point = point.pre;
                    } else {
                        //向前移动，所以要将当前点加入到副本中
                        locusPointsCopy.add(point);
                    }

                    // Stepping back from the first point leaves no previous point, so only the
                    // progress changes.
                    if(point != null){
                        // The camera recentres at the current zoom rather than resetting it.
                        float zoom = aMap.getCameraPosition().zoom;
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point.latLng, zoom));
                        // Dummy points have no data to show, so the window is hidden for them.
                        if(!point.isDummy){
                            infoWindow.show(point, aMap);
                        } else {
                            infoWindow.hide();
                        }
                    }
                }
                // Progress always equals the count of points on the current path.
                locus_play_control_seekbar.setProgress(locusPointsCopy.size());
                break;
            case 1:
                //绘制轨迹结束
                if(locusRunnable == null) return;

                // Message 1 ends playback: the icon returns to play and the camera fits every
                // non-dummy point with 220 pixels of padding.
                locus_play_control_play_iv.setBackgroundResource(R.drawable.icon_locus_play);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                int size = locusData.size();
                for(int i=0; i<size; i++){
                    if(!locusData.get(i).isDummy){
                        builder.include(locusData.get(i).latLng);
                    }
                }
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 220));
                break;
        }
    }

    @Click(R.id.map_pre_iv)
    void playPre(){
        if(locusRunnable != null){
            // The last point of the day is passed when stepping back.
            locusRunnable.playPre(locusData.get(locusData.size()-1));
        }
    }

    @Click(R.id.map_next_iv)
    void playNext(){
        if(locusRunnable != null)
            locusRunnable.playNext();
    }

    @Click(R.id.map_play_iv)
    void play(){
        if(locusRunnable != null){
            // Toggles between pause and play, switching the icon to match.
            if(locusRunnable.isPlaying()){
                //如果定位在播放，则点击暂停
                locus_play_control_play_iv.setBackgroundResource(R.drawable.icon_locus_play);
                locusRunnable.pause();
            } else {
                //如果在暂停，则开始播放
                locus_play_control_play_iv.setBackgroundResource(R.drawable.icon_locus_stop);
                //无法继续播放时重新开始播放
                boolean b = locusRunnable.reStart();
                // When playback cannot resume, it restarts from the first point with an empty map,
                // empty lists and zero progress.
                if(!b){
                    clearMap();
                    locusPoints.clear();
                    locusPointsCopy.clear();

                    locusRunnable = new PlayLocusRunnable(mHandler, locusData.get(0));
                    locus_play_control_seekbar.setProgress(0);
                    new Thread(locusRunnable).start();
                }
            }
        }
    }

    /**
     * 拖动进度条
     */
    private void seekTo(int progress) {
        if(locusRunnable == null) return;
        // size is the count of points on the current path and progress the count wanted; both map
        // to an index as count minus one.
        int size = locusPointsCopy.size();
        if (size != progress) {
            boolean passNeedDraw = false;
            boolean targetNeedClear = false;

            // With nothing drawn, index 0 is used as the start and flagged to be drawn.
            if(size == 0){
                passNeedDraw = true;
                size = 1;
            }

            // Seeking to 0 uses index 0 as the target and flags it to be cleared; the last
            // argument is true when moving forward. E.g. 3 drawn, seek to 7 passes points 2 and 6
            // with forward true.
            if(progress == 0){
                targetNeedClear = true;
                progress = 1;
            }

            // Any exception from the lookup or the seek is logged and the seek dropped.
            try {
                Logger.i("seekTo: " + progress + ", max: " + locusData.size());
                locusRunnable.seekTo(locusData.get(size - 1), locusData.get(progress - 1), passNeedDraw, targetNeedClear, size < progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除地图上的手表定位marker及轨迹信息
     */
    private void clearMap(){
        infoWindow.hide();
        // aMap.clear removes every marker, including the phone marker, so it is redrawn when
        // shown.
        aMap.clear();
        if(showPhoneLocation && lastPhoneLocation != null){
            phoneLocationMarker = MapUtil.drawPhoneLocation(aMap, lastPhoneLocation);
        }
    }

    private void stopPlayLocus(){
        // The lists are emptied and the runnable nulled, so handleMessage ignores any message it
        // still sends.
        locusPoints.clear();
        locusPointsCopy.clear();
        if(locusRunnable != null){
            locusRunnable.stopPlay();
            locusRunnable = null;
        }
    }

    @Override
    public void showLastLocation(LocationResult.Data result, boolean focus) {
        // Stored even in locus mode, so the location can be redrawn on returning to location mode.
        lastLocation = result;
        if(!locus_button.isChecked()){
            // Read before clearMap, which hides the window.
            boolean infoWindowShowing = infoWindow.isShowing();

            clearMap();
            MapUtil.drawLocation(aMap, result);

            // With focus the map centres on the location and opens its window; otherwise the
            // window reopens only if it was open before.
            if(focus){
                //页面聚焦在当前位置
                MapUtil.setMapCenter(aMap, result.latLng);
                infoWindow.show(result, aMap);
            } else if(infoWindowShowing){
                //上一次的定位信息窗口显示状态
                infoWindow.show(result, aMap);
            }
        }
    }

    @Override
    public void setStepCount(QueryStepDayListResult.Data data) {
        // Today's step count from the result is passed to the info window.
        infoWindow.setStepCount(data.todayStep);
    }

    @Override
    public ViewGroup getInfoWindowContainer() {
        return infoWindowContainer;
    }

    @Override
    public void onDestroy() {
        // Disposes the RxBus subscription and stops any playback when the screen is destroyed.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        stopPlayLocus();
    }

    @Click(R.id.phone_location_ll)
    void showPhoneLocation(){
        // Each tap flips the toggle, updates the icon, emits the new state and removes or draws
        // the marker.
        if(showPhoneLocation){
            showPhoneLocation = false;
            phone_location_iv.setImageResource(R.drawable.icon_phone_location_unchecked);
            phoneLocationSubject.onNext(false);
            if(phoneLocationMarker != null){
                phoneLocationMarker.remove();
                phoneLocationMarker = null;
            }
        } else {
            showPhoneLocation = true;
            phone_location_iv.setImageResource(R.drawable.icon_phone_location_checked);
            phoneLocationSubject.onNext(true);
            // With no phone fix yet, the marker appears when phoneLocationResult first arrives.
            if(lastPhoneLocation != null){
                phoneLocationMarker = MapUtil.drawPhoneLocation(aMap, lastPhoneLocation);
            }
        }
    }

    @Override
    public Observable<Boolean> onClickPhoneLocation() {
        return phoneLocationSubject;
    }

    @Override
    public void phoneLocationResult(double[] latlngs) {
        // latlngs[0] is the latitude and latlngs[1] the longitude.
        lastPhoneLocation = new LatLng(latlngs[0], latlngs[1]);
        if(showPhoneLocation){
            // An existing marker is moved in place rather than redrawn.
            if(phoneLocationMarker == null){
                phoneLocationMarker = MapUtil.drawPhoneLocation(aMap, lastPhoneLocation);
            } else {
                phoneLocationMarker.setPosition(lastPhoneLocation);
            }
        }
    }

    @Override
    public void onStart() {
        // The call delegate is created once and registered with CallManager on each start; onStop
        // unregisters it.
        if(callViewDelegate == null){
            callViewDelegate = new CallViewDelegate(context);
        }
        CallManager.setCallViewDelegate(callViewDelegate);
    }

    @Override
    public void onStop() {
        CallManager.clearCallViewDelegate(callViewDelegate);
    }
}
