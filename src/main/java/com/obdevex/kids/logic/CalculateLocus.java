/*
 * Turns a time-ordered list of position fixes into a drawable track: each fix is linked to its
 * neighbours, given a movement type and a reverse-geocoded address, and the segment to the next
 * fix is filled with a route planned by AMap or with straight-line dummy points. A route is
 * requested only when both ends have positiontype 1, lie close enough in time and no cached answer
 * exists; answers, including failures stored as "ERROR", are cached under the movement type and
 * both coordinates. Filters set each rejected point's path through init as a side effect, so the
 * final step walks the whole input list rather than the emitted items and flattens every path into
 * one list of linked real and dummy points.
 */
package com.obdevex.kids.logic;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.entities.CalculateResult;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.utils.ACache;
import com.obdevex.kids.utils.MapUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class CalculateLocus {

    /**
     * Movement types stored in movetype; they select the time limit and form part of the cache
     * key.
     */
    public static final int MODE_WALK = 51;
    public static final int MODE_DRIVE = 52;
    public static final int MODE_UNKNOWN = 50;//不知道是什么移动方式
    /**
     * Upper bound on route length over straight-line distance; a longer route is treated as
     * unusable.
     */
    private static final float RATIO = 1.5f;
    /**
     * Longest gap for routing: 3 × 70 s = 210 000 ms for walking or unknown movement, 70 000 ms
     * when driving.
     */
    private static final int INTERVAL_WALK = 3 * 70 * 1000;
    private static final int INTERVAL_DRIVE = 70 * 1000;
    /**
     * Points inserted between fixes 100 m or more apart, splitting the line into six equal parts.
     */
    private static final int DUMMY_POINTS_COUNT = 5;

    /**
     * 默认接受已经按时间排序好的定位数据
     *
     * @param locusResults
     * @return
     */
    public static Observable<List<LocusResult.Data>> start(final List<LocusResult.Data> locusResults) {
        // Runs inside defer, so filtering, linking and geocoding happen at subscription; the input
        // list is changed in place and read again by the final map.
        return Observable.defer(new Callable<ObservableSource<LocusResult.Data>>() {
            @Override
            public ObservableSource<LocusResult.Data> call() throws Exception {
                //过滤掉 positiontype 为 2 且 mode 不在 M1~M4 之列的点
                List<LocusResult.Data> copyList = new ArrayList<>();
                // Iterates a copy because points are removed from locusResults during the loop,
                // which would shift the indexes of the list being walked.
                copyList.addAll(locusResults);
                int size = copyList.size();
                for (int i = 0; i < size; i++) {
                    LocusResult.Data item = copyList.get(i);
                    // Modes beginning with M1 through M4 are kept; a positiontype 2 fix with a
                    // null or other mode is dropped.
                    if (item.positiontype == 2 && (item.mode == null || (!item.mode.startsWith("M12") && !item.mode.startsWith("M13") && !item.mode.startsWith("M1") &&
                            !item.mode.startsWith("M2") &&!item.mode.startsWith("M3") && !item.mode.startsWith("M4")))) {
                        locusResults.remove(item);
                    }
                }

                GeocodeService geocodeService = GeocodeService.getInstance();
                size = locusResults.size();
                LocusResult.Data locusItem = null;
                for (int i = 0; i < size; i++) {
                    locusItem = locusResults.get(i);
                    if (i == 0) {
                        // Coordinates arrive as integer micro-degrees, e.g. 31230416 becomes
                        // 31.230416; only the first point converts its own, each later one is
                        // converted as its predecessor's next.
                        locusItem.latLng = new LatLng(locusItem.googleLat / 1000000D, locusItem.googleLng / 1000000D);
                    }
                    else {
                        locusItem.pre = locusResults.get(i - 1);
                    }
                    if (i != size - 1) {
                        // next and its latLng are set before modeToMoveType, which measures the
                        // distance to next; pre already has its movetype from the previous
                        // iteration.
                        locusItem.next = locusResults.get(i + 1);
                        locusItem.next.latLng = new LatLng(locusItem.next.googleLat / 1000000D, locusItem.next.googleLng / 1000000D);
                    }
                    locusItem.movetype = modeToMoveType(locusItem, locusItem.pre);
                    //逆地理编码获取地址
                    locusItem.address = geocodeService.aMapRegeocodeSearch(locusItem.latLng.latitude, locusItem.latLng.longitude);
                }

                return Observable.fromIterable(locusResults);
            }
        }).filter(new Predicate<LocusResult.Data>() {
            @Override
            public boolean test(@NonNull LocusResult.Data locusResult) throws Exception {
                // The last point has no segment to fill, so it leaves the stream here but stays in
                // locusResults.
                return locusResult.next != null;
            }
        })//必须有下一个点
                .filter(new Predicate<LocusResult.Data>() {
                    @Override
                    public boolean test(@NonNull LocusResult.Data locusResult) throws Exception {
                        //两个点的 positiontype 都为 1 时才需要真实路径，否则插入虚拟点
                        if (locusResult.positiontype != 1 || locusResult.next.positiontype != 1) {
                            // Dummy points are written now because the item leaves the stream; the
                            // final step still reads them from locusResults.
                            init(locusResult);
                            return false;
                        }
                        //默认使用行走的时间间隔，超过则插入虚拟点
                        long formatTime1 = formatTime(locusResult);
                        long formatTime2 = formatTime(locusResult.next);
                        // Example: walking fixes 4 minutes apart differ by 240 000 ms, above 210
                        // 000, so the segment gets dummy points instead of a route.
                        if (formatTime2 - formatTime1 > getInterval(locusResult.movetype)) {
                            init(locusResult);
                            return false;
                        }
                        return true;
                    }
                })//两个点的时间间隔不能超过 getInterval
                .filter(new Predicate<LocusResult.Data>() {
                    @Override
                    public boolean test(@NonNull final LocusResult.Data locusResult) throws Exception {
                        //获取缓存的结果
                        String key = locusResult.movetype + "#" + locusResult.latLng.latitude + "," + locusResult.latLng.longitude +
                                "#" + locusResult.next.latLng.latitude + "," + locusResult.next.latLng.longitude;
                        ACache cache = ACache.get("locus");
                        String value = cache.getString(key);
                        if (value != null) {
                            // ERROR marks a segment routing could not use, so it falls back to
                            // dummy points without asking again.
                            if (!"ERROR".equals(value)) {//ERROR状态说明这个结果可能不准确
                                CalculateResult calculateResult = CalculateResult.fromString(value);
                                init(locusResult, calculateResult);
                            }
                            else {
                                init(locusResult);
                            }
                            return false;
                        }
                        return true;
                    }
                })//如果已经有保存过两个点之间的路径，则不在计算
                .flatMap(new Function<LocusResult.Data, ObservableSource<CalculateResult>>() {
                    @Override
                    public ObservableSource<CalculateResult> apply(@NonNull LocusResult.Data locusResult) throws Exception {
                        CalculateResult calculateResult = new CalculateResult();
                        calculateResult.start = locusResult;
                        calculateResult.end = locusResult.next;
                        // Each route is computed on NetworkClient.scheduler; flatMap may deliver
                        // results out of order, which the final step does not depend on because it
                        // orders by locusResults.
                        return Observable.create(new AMapCalculateObservable(calculateResult))
                                .subscribeOn(NetworkClient.scheduler);
                    }
                })//已经适用高德的路径规划计算出了两点之间的路径
                .filter(new Predicate<CalculateResult>() {
                    @Override
                    public boolean test(@NonNull CalculateResult calculateResult) throws Exception {
                        // A null point list is not cached, so the segment is requested again next
                        // time; an empty list is cached as ERROR.
                        if (calculateResult.calculatePoints == null) {
                            init(calculateResult.start);
                            return false;
                        }
                        else if (calculateResult.calculatePoints.isEmpty()) {//path 为空，两点之间无法计算的话，所以只有一个点
                            init(calculateResult.start);
                            cache(calculateResult, "ERROR");
                            return false;
                        }
                        return true;
                    }
                })//过滤云计算接口未计算出路径的点
                .filter(new Predicate<CalculateResult>() {
                    @Override
                    public boolean test(@NonNull CalculateResult calculateResult) throws Exception {
                        float lineDistance = AMapUtils.calculateLineDistance(calculateResult.start.latLng, calculateResult.end.latLng);
                        // Example: fixes 1 000 m apart with a 1 600 m route give 1.6, above 1.5,
                        // so the route is rejected and cached as ERROR.
                        if (calculateResult.distance / lineDistance > RATIO) {//选取路程的倍率，极端情况例如：飞机
                            init(calculateResult.start);
                            cache(calculateResult, "ERROR");
                            return false;
                        }
                        return true;
                    }
                })//计算出的路径不能大于直线距离的1.5倍
                .map(new Function<CalculateResult, LocusResult.Data>() {
                    @Override
                    public LocusResult.Data apply(@NonNull CalculateResult calculateResult) throws Exception {
                        //初始化两点之间实际的路径信息
                        init(calculateResult.start, calculateResult);
                        // Stored in the string form that the cache filter reads back with
                        // CalculateResult.fromString.
                        cache(calculateResult, calculateResult.toString());
                        return calculateResult.start;
                    }
                }).toList()
                .map(new Function<List<LocusResult.Data>, List<LocusResult.Data>>() {
                    @Override
                    public List<LocusResult.Data> apply(@NonNull List<LocusResult.Data> locusResults2) throws Exception {
                        //locusResult 所有一个点对应这一条路径，现在重组所有的点，每个点对应一个路径的点，一条路径对应很多虚拟点
                        int size = locusResults.size();
                        List<LocusResult.Data> list = new ArrayList<LocusResult.Data>(size * 8);
                        LocusResult.Data start = null;
                        LatLng dummy = null;
                        for (int i = 0; i < size; i++) {
                            start = locusResults.get(i);
                            list.add(start);
                            if (start.polylinePoints != null) {
                                int count = start.polylinePoints.size();
                                for (int j = 0; j < count; j++) {
                                    dummy = start.polylinePoints.get(j);
                                    list.add(wrap(dummy));
                                }
                            }
                        }
                        // Second pass relinks the flat list so dummy points get pre and next as
                        // well.
                        start = null;
                        LocusResult.Data end = null;
                        size = list.size();
                        for (int i = 0; i < size; i++) {
                            start = list.get(i);
                            if (i != 0) {
                                end = list.get(i - 1);
                                start.pre = end;
                            }
                            if (i != size - 1) {
                                end = list.get(i + 1);
                                start.next = end;
                                // Dummy points get no rotate; a real point's rotate is the heading
                                // toward the next entry, real or dummy.
                                if (!start.isDummy) {
                                    start.rotate = MapUtil.getRotate(start.latLng.latitude, start.latLng.longitude,
                                            start.next.latLng.latitude, start.next.latLng.longitude);
                                }
                                // Every entry after the first gets polylinePoints replaced by a
                                // two-point segment from its predecessor, so only the first entry
                                // keeps its earlier path.
                                start.next.polylinePoints = new ArrayList<LatLng>();
                                start.next.polylinePoints.add(start.latLng);
                                start.next.polylinePoints.add(start.next.latLng);
                            }

                        }
                        return list;
                    }
                }).toObservable();
    }


    /**
     * 格式化时间为毫秒数
     *
     * @param locusResult
     * @return
     */
    private static long formatTime(LocusResult.Data locusResult) {

        // timeMillis 0 means not yet computed; the parsed value is stored so each point is parsed
        // once.
        if (locusResult.timeMillis != 0) {
            return locusResult.timeMillis;
        }
        Calendar instance = Calendar.getInstance();
        // dateTime is read as yyyyMMddHHmmss in the device time zone; Calendar months count from
        // 0, so month digits 03 become 2.
        int year = Integer.parseInt(locusResult.dateTime.substring(0, 4));
        int month = Integer.parseInt(locusResult.dateTime.substring(4, 6)) - 1;
        int day = Integer.parseInt(locusResult.dateTime.substring(6, 8));
        int hour = Integer.parseInt(locusResult.dateTime.substring(8, 10));
        int minute = Integer.parseInt(locusResult.dateTime.substring(10, 12));
        int second = Integer.parseInt(locusResult.dateTime.substring(12, 14));
        instance.set(year, month, day, hour, minute, second);
        locusResult.timeMillis = instance.getTimeInMillis();
        return locusResult.timeMillis;
    }


    /**
     * Key is movetype, then start and end coordinates, joined by # and commas; it must match the
     * key built in the cache-lookup filter.
     */
    private static void cache(CalculateResult calculateResult, String value) {
        String key = calculateResult.start.movetype + "#" + calculateResult.start.latLng.latitude + "," + calculateResult.start.latLng.longitude +
                "#" + calculateResult.end.latLng.latitude + "," + calculateResult.end.latLng.longitude;
        ACache cache = ACache.get("locus");
        cache.put(key, value);
    }

    /**
     * Dummy entries carry only a position; isDummy lets the rebuild skip rotate for them.
     */
    private static LocusResult.Data wrap(LatLng dummy) {
        LocusResult.Data temp = null;
        temp = new LocusResult.Data();
        temp.isDummy = true;
        temp.latLng = dummy;
        return temp;
    }

    public static void init(LocusResult.Data locusResult, CalculateResult calculateResult) {
        locusResult.polylinePoints = calculateResult.calculatePoints;
    }

    /**
     * Straight-line fill used whenever no route is taken; short segments get null.
     */
    public static void init(LocusResult.Data locusResult) {
        locusResult.polylinePoints = insertDummyPoint(locusResult, locusResult.next);
    }

    /**
     * 插入真实的不经过道路的虚拟点信息
     *
     * @param start
     * @param end
     * @return
     */
    private static List<LatLng> insertDummyPoint(LocusResult.Data start, LocusResult.Data end) {
        float distance = AMapUtils.calculateLineDistance(start.latLng, end.latLng);
        // Under 100 m no points are added and null is returned, which the rebuild treats as having
        // no path.
        if ((int) (distance) < 100) {
            return null;
        }
        int count = DUMMY_POINTS_COUNT;
        List<LatLng> list = new ArrayList<LatLng>();
        double startLatitude = start.latLng.latitude;
        double startLongitude = start.latLng.longitude;
        // Example: start latitude 30.0 and end 30.6 give a step of 0.1 and dummy latitudes 30.1 to
        // 30.5, end excluded.
        double latDiv = (end.latLng.latitude - startLatitude) / (double) (count + 1);
        double lonDiv = (end.latLng.longitude - startLongitude) / (double) (count + 1);
        for (int i = 0; i < count; i++) {
            double latTemp = latDiv * (double) (i + 1) + startLatitude;
            double lonTemp = lonDiv * (double) (i + 1) + startLongitude;
            list.add(new LatLng(latTemp, lonTemp));
        }
        return list;
    }

    /**
     * mode 转换成 movetype
     *
     * @param locusResult
     * @param pre
     * @return
     */
    private static int modeToMoveType(@android.support.annotation.NonNull LocusResult.Data locusResult, @Nullable LocusResult.Data pre) {
        // Empty mode is unknown; M9 copies the previous point's type so a stop continues the move
        // before it, M7 is driving, M5 and M6 both count as walking.
        if (TextUtils.isEmpty(locusResult.mode)) {
            return MODE_UNKNOWN;
        }
        if (locusResult.mode.startsWith("M9")) {//静止的
            return pre != null ? pre.movetype : MODE_UNKNOWN;
        }
        else if (locusResult.mode.startsWith("M7")) {//车
            return MODE_DRIVE;
        }
        else if (locusResult.mode.startsWith("M5") || locusResult.mode.startsWith("M6")) {//走路+跑步=走路
            return MODE_WALK;
        }
        //其他情况下，如果与下一个点的直线距离大于1000米，则暂用汽车模式
        if (locusResult.next != null && AMapUtils.calculateLineDistance(locusResult.latLng, locusResult.next.latLng) > 1000) {
            return MODE_DRIVE;
        }
        return MODE_UNKNOWN;
    }

    /**
     * Only driving gets the shorter interval; walking and unknown both use 210 000 ms.
     */
    private static int getInterval(int movetype) {
        return movetype == MODE_DRIVE ? INTERVAL_DRIVE : INTERVAL_WALK;
    }
}
