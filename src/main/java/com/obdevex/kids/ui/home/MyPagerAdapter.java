/*
 * Feeds a ViewPager with one page per Terminal in the list given to setTerminals. Each page is
 * inflated once and cached by terminalid, so it survives destroyItem and is rebound whenever it is
 * shown again. getView binds the terminal's own fields first, then overlays any stored weather,
 * step, game, product picture, diary and knowledge data for that terminalid. Each public setter
 * stores its data and rebinds the matching section at once only if that terminal's cached page is
 * attached to a parent; otherwise the data waits for the next getView. Clicks go to one Listener,
 * and the edge arrows (sufei_left/right) can be toggled across all cached pages.
 */
package com.obdevex.kids.ui.home;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.HFForecastWeather;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.MapManager;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryGameBSResult;
import com.obdevex.kids.network.response.QueryGrowupDiaryListResult;
import com.obdevex.kids.network.response.QueryKnowledgeResult;
import com.obdevex.kids.network.response.QueryProductPictureResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.view.ContestView;
import com.obdevex.kids.view.InfoWindow;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

/**
 * ViewPager 的适配器
 */

public class MyPagerAdapter extends PagerAdapter {

    /**
     * Maps a weather condition code string to its small icon drawable. A code with no entry gets
     * no icon in the weather bind. The map is static, so all adapters share it.
     */
    static SimpleArrayMap<String, Integer> mapping = new SimpleArrayMap<>();

    static {
        mapping.put("100", R.drawable.weather_100_s);
        mapping.put("101", R.drawable.weather_101_s);
        mapping.put("102", R.drawable.weather_102_s);
        mapping.put("103", R.drawable.weather_103_s);
        mapping.put("104", R.drawable.weather_104_s);
        mapping.put("200", R.drawable.weather_200_s);
        mapping.put("201", R.drawable.weather_201_s);
        mapping.put("202", R.drawable.weather_202_s);
        mapping.put("203", R.drawable.weather_203_s);
        mapping.put("204", R.drawable.weather_204_s);
        mapping.put("205", R.drawable.weather_205_s);
        mapping.put("206", R.drawable.weather_206_s);
        mapping.put("207", R.drawable.weather_207_s);
        mapping.put("208", R.drawable.weather_208_s);
        mapping.put("209", R.drawable.weather_209_s);
        mapping.put("210", R.drawable.weather_210_s);
        mapping.put("211", R.drawable.weather_211_s);
        mapping.put("212", R.drawable.weather_212_s);
        mapping.put("213", R.drawable.weather_213_s);
        mapping.put("300", R.drawable.weather_300_s);
        mapping.put("301", R.drawable.weather_301_s);
        mapping.put("302", R.drawable.weather_302_s);
        mapping.put("303", R.drawable.weather_303_s);
        mapping.put("304", R.drawable.weather_304_s);
        mapping.put("305", R.drawable.weather_305_s);
        mapping.put("306", R.drawable.weather_306_s);
        mapping.put("307", R.drawable.weather_307_s);
        mapping.put("308", R.drawable.weather_308_s);
        mapping.put("309", R.drawable.weather_309_s);
        mapping.put("310", R.drawable.weather_310_s);
        mapping.put("311", R.drawable.weather_311_s);
        mapping.put("312", R.drawable.weather_312_s);
        mapping.put("313", R.drawable.weather_313_s);
        mapping.put("400", R.drawable.weather_400_s);
        mapping.put("401", R.drawable.weather_401_s);
        mapping.put("402", R.drawable.weather_402_s);
        mapping.put("403", R.drawable.weather_403_s);
        mapping.put("404", R.drawable.weather_404_s);
        mapping.put("405", R.drawable.weather_405_s);
        mapping.put("406", R.drawable.weather_406_s);
        mapping.put("407", R.drawable.weather_407_s);
        mapping.put("500", R.drawable.weather_500_s);
        mapping.put("501", R.drawable.weather_501_s);
        mapping.put("502", R.drawable.weather_502_s);
        mapping.put("503", R.drawable.weather_503_s);
        mapping.put("504", R.drawable.weather_504_s);
        mapping.put("506", R.drawable.weather_506_s);
        mapping.put("507", R.drawable.weather_507_s);
        mapping.put("508", R.drawable.weather_508_s);
        mapping.put("900", R.drawable.weather_900_s);
        mapping.put("901", R.drawable.weather_901_s);
        mapping.put("999", R.drawable.weather_999_s);
    }

    /**
     * Pages in display order. It stays null until setTerminals, and getCount treats null as zero
     * pages.
     */
    private List<Terminal> list;
    /**
     * Holds one inflated page per terminalid and never evicts it. destroyItem only detaches the
     * view, so a page keeps its bound state and ViewHolder tag and is reused when that terminal is
     * paged back in. Two terminals with the same id would share one page.
     */
    private HashMap<String, View> viewCache;

    private LayoutInflater inflater;

    private final String locationPattern;
    private final int weatherIconSize;
    private MapManager mapManager;
    private Listener listener;
    private LocationResult.Data locationData;
    /**
     * Holds the latest weather for a single terminal only. A page picks it up when the terminalids
     * match, so setting weather for another terminal replaces it.
     */
    private Weather weather;
    /**
     * Like weather, this holds one terminal's step data, matched by terminalid during the page
     * bind.
     */
    private QueryStepDayListResult.Data pedometerData;
    /**
     * Maps rank order 1 to 7 to Chinese numerals for the eqcgamec placeholder. get returns null
     * for any other order, and the string concatenation turns that into "null".
     */
    SparseArray sparseArray = new SparseArray();
    /**
     * Per-terminalid stores read by the page bind, so results that arrive while a page is detached
     * still appear on its next bind. A put with an existing id replaces the older result.
     */
    private SimpleArrayMap<String, QueryGameBSResult.Result> gameBSResult;
    private SimpleArrayMap<String, QueryProductPictureResult.Result> productPictrueResult;
    private SimpleArrayMap<String, List<QueryGrowupDiaryListResult.Result>> growupDiaryListResult;
    private SimpleArrayMap<String, QueryKnowledgeResult.Result> knowledgeListResult;

    /**
     * The inflater's context is also used for the density conversion and the string lookup. The
     * list starts null, so the pager shows no pages until setTerminals.
     */
    public MyPagerAdapter(LayoutInflater inflater, MapManager mapManager) {
        sparseArray.append(1,"一");
        sparseArray.append(2,"二");
        sparseArray.append(3,"三");
        sparseArray.append(4,"四");
        sparseArray.append(5,"五");
        sparseArray.append(6,"六");
        sparseArray.append(7,"七");
        viewCache = new HashMap<>();
        gameBSResult = new SimpleArrayMap<>();
        productPictrueResult = new SimpleArrayMap<>();
        growupDiaryListResult = new SimpleArrayMap<>();
        knowledgeListResult = new SimpleArrayMap<>();
        this.inflater = inflater;
        // Converts 13dp to pixels once. The result serves as both width and height of the weather
        // icon bounds.
        weatherIconSize = DensityUtil.dip2px(inflater.getContext(), 13);

        locationPattern = inflater.getContext().getString(R.string.location_pattern);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages. As a
        // result, setTerminals always leads to getView rebinding each page from its cached view.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // getView may return a cached view. destroyItem removed it from the container earlier, so
        // it has no parent when it is added again here.
        View v = getView(container, position);

        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View v = (View) object;
        v.getTag();

        // This only detaches the page; it stays in viewCache. While it is detached, the setters
        // skip it because getParent is null.
        container.removeView(v);
    }

    /**
     * Returns the cached page for the terminal at this position, or inflates one and tags it with
     * a new ViewHolder. Either way the page is rebound, so its content always reflects the stored
     * data.
     */
    private View getView(ViewGroup container, int position) {
        Terminal terminal = list.get(position);

        View v = viewCache.get(terminal.terminalid);
        ViewHolder vh = null;

        if (v == null) {
            v = inflater.inflate(R.layout.pager_watch3, container, false);
            vh = new ViewHolder(v);
            v.setTag(vh);
            viewCache.put(terminal.terminalid, v);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        // Stores the position so the arrow logic here and in showSufei knows whether the page is
        // first or last.
        vh.position = position;
        bindData(vh, terminal);

        return v;
    }

    private void bindData(ViewHolder holder, Terminal t) {
        // Edge arrows: with three terminals, position 0 hides the left one, position 2 hides the
        // right one, and position 1 shows both. A single terminal hides both.
        if (holder.position == 0) {
            holder.sufei_left.setVisibility(View.INVISIBLE);
        } else {
            holder.sufei_left.setVisibility(View.VISIBLE);
        }
        if (holder.position == getCount() - 1) {
            holder.sufei_right.setVisibility(View.INVISIBLE);
        } else {
            holder.sufei_right.setVisibility(View.VISIBLE);
        }

        //基本信息
        holder.icon_sdv.setImageURI(t.icon);
        holder.name_tv.setText(t.name);
        // Resets the location area to the "cannot locate" text on every bind, because a cached
        // page may still show an older address. setLocation fills it in later.
        holder.info_ll.setVisibility(View.GONE);
        holder.address_tv.setText("暂时定位不到手表");
        // When workmode equals "4@0", the page shows the manual-location notice and makes
        // location_hand_tv visible. The location and weather binds check that view's visibility,
        // so this step must run before them.
        if ("4@0".equals(t.workmode)) {
            holder.address_tv.setText("手动定位模式下，您需要点击定位按钮刷新，才可以看到最新的位置哦~");
            holder.info_ll.setVisibility(View.GONE);
            holder.location_hand_tv.setVisibility(View.VISIBLE);
        } else {
            holder.location_hand_tv.setVisibility(View.INVISIBLE);
        }

        //天气
        if (weather != null && weather.terminalid.equals(t.terminalid)) {
            bindData(holder, weather);
        }

        //步数
        if (pedometerData != null && pedometerData.terminalid.equals(t.terminalid)) {
            bindData(holder, pedometerData, t);
        }
        //闯关
        QueryGameBSResult.Result _QueryGameBSResult = gameBSResult.get(t.terminalid);
        if (_QueryGameBSResult != null) {
            bindData(holder, _QueryGameBSResult, t.terminalid);
        }

        //QueryProductPictureResult
        QueryProductPictureResult.Result _QueryProductPictureResult = productPictrueResult.get(t.terminalid);
        if (_QueryProductPictureResult != null) {
            bindData(holder, _QueryProductPictureResult);
        }

        //QueryGrowupDiaryListResult
        List<QueryGrowupDiaryListResult.Result> _QueryGrowupDiaryListResult = growupDiaryListResult.get(t.terminalid);
        if (_QueryGrowupDiaryListResult != null) {
            bindData(holder, _QueryGrowupDiaryListResult, t);
        }

        //QueryKnowledgeResult
        QueryKnowledgeResult.Result _QueryKnowledgeResult = knowledgeListResult.get(t.terminalid);
        if (_QueryKnowledgeResult != null) {
            bindData(holder, _QueryKnowledgeResult);
        }


        //按钮点击
        holder.icon_sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickActionButton1();
                }
            }
        });
        holder.weather_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickActionButton2();
                }
            }
        });

        holder.location_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickActionButton3();
                }
            }
        });

        // The address text shares action 3 with location_tv.
        holder.address_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickActionButton3();
                }
            }
        });
        holder.note_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickActionButton4();
                }
            }
        });
        holder.aizhishi_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickActionButton5();
                }
            }
        });
        // The aizhishi section is hidden on every bind, although it still gets its click listener
        // above.
        holder.aizhishi_rl.setVisibility(View.GONE); // 隐藏 aizhishi 入口
        holder.habit_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickActionButton6();
                }
            }
        });
        // pedometer and url_download act as flags: non-zero shows the section and wires its click,
        // zero hides it. getViewHeight subtracts space under the same two conditions.
        if (t.pedometer != 0){
            holder.game_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickActionButton7();
                    }
                }
            });
            holder.game_rl.setVisibility(View.VISIBLE);
        }else {
            holder.game_rl.setVisibility(View.GONE);
        }

        if(t.url_download != 0){
            holder.aoshika_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickActionButton8();
                    }
                }
            });
            holder.aoshika_rl.setVisibility(View.VISIBLE);
        }else {
            holder.aoshika_rl.setVisibility(View.GONE);
        }

    }

    /**
     * Picks one of four outcomes in priority order. Status 2 shows the powered-off text. Otherwise
     * manual mode (location_hand_tv visible) shows the manual notice. Otherwise a non-empty
     * address shows battery info and a time-stamped address. Anything else shows the default text.
     */
    private void bindData(ViewHolder holder, LocationResult.Data data, String name) {
        if (data.status == 2) {
            holder.info_ll.setVisibility(View.GONE);
            holder.address_tv.setText("手表已关机");
        } else if (holder.location_hand_tv.getVisibility() == View.VISIBLE) {
            holder.info_ll.setVisibility(View.GONE);
            holder.address_tv.setText("手动定位模式下，您需要点击定位按钮刷新，才可以看到最新的位置哦~");
        } else if (!TextUtils.isEmpty(data.address)) {
            InfoWindow.setBattery(holder.battery_iv, holder.battery_tv, data.battery, data.batteryBar);
            holder.info_ll.setVisibility(View.VISIBLE);
            holder.battery_iv.setVisibility(View.VISIBLE);
            holder.battery_tv.setVisibility(View.VISIBLE);
            holder.weather_tv.setVisibility(View.VISIBLE);
            // datetime is read by position: characters 4-5 are the month, 6-7 the day, 8-9 the
            // hour and 10-11 the minute. A string shorter than 12 characters throws. Leading zeros
            // are kept, giving "MM月DD日 hh:mm ", followed by name, "在" and the address.
            String time = data.datetime;
            time = time.substring(4, 6) + "月" + time.substring(6, 8) + "日 " + time.substring(8, 10) + ":" + time.substring(10, 12) + " ";

            holder.address_tv.setText( time+ name + "在" + data.address);
        } else {
            holder.info_ll.setVisibility(View.GONE);
            holder.address_tv.setText("暂时定位不到手表");
        }
    }

    /**
     * An empty forecast list hides the temperature. In manual-location mode the text is still
     * filled in but stays invisible.
     */
    private void bindData(ViewHolder holder, Weather weather) {
        if (weather.daily_forecast.size() < 1) {
            holder.weather_tv.setVisibility(View.INVISIBLE);
        } else {
            if (holder.location_hand_tv.getVisibility() == View.VISIBLE){
                holder.weather_tv.setVisibility(View.INVISIBLE);
            }else {
                holder.weather_tv.setVisibility(View.VISIBLE);
            }

            HFForecastWeather w = weather.daily_forecast.get(0);

            // Uses only the first forecast day; a min of "18" and a max of "25" display as
            // "18-25℃".
            holder.weather_tv.setText(w.tmp.min + "-" + w.tmp.max + "℃");

            Integer resId = mapping.get(w.cond.code_d);

            if (resId != null) {
                // setCompoundDrawables draws the drawable at its current bounds, so setBounds
                // gives it the 13dp square. With an unmapped code this block is skipped, and a
                // reused page keeps whatever icon it had.
                Drawable drawable = ContextCompat.getDrawable(holder.weather_tv.getContext(), resId);

                drawable.setBounds(0, 0, weatherIconSize, weatherIconSize);
                holder.weather_tv.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    private String getDatetime(String datetime) {
        int month = Integer.parseInt(datetime.substring(4, 6));
        int day = Integer.parseInt(datetime.substring(6, 8));
        String hour = datetime.substring(8, 10);
        String minute = datetime.substring(10, 12);

        return String.format(locationPattern, month, day, hour, minute);
    }

    /**
     * Keeps the caller's list object itself. Later changes to that list need another setTerminals
     * or notify to refresh the pages.
     */
    public void setTerminals(List<Terminal> terminals) {
        this.list = terminals;

        notifyDataSetChanged();
    }

    /**
     * Reads straight from the list, so the list must have been set and the position must be in
     * range.
     */
    public Terminal getTerminal(int position) {
        return list.get(position);
    }

    /**
     * The location is applied only to an attached page, immediately. The page bind in getView does
     * not apply it, so a page rebound afterwards shows the default address text until setLocation
     * is called again.
     */
    public void setLocation(LocationResult.Data data, String name) {
        //定位
        locationData = data;
        View v = viewCache.get(data.terminalid);

        if (v != null && v.getParent() != null) {
            ViewHolder holder = (ViewHolder) v.getTag();

            bindData(holder, data, name);
        }
    }

    /**
     * The page bind re-applies this weather later only to the page whose terminalid matches
     * weather.terminalid.
     */
    public void setWeather(Weather weather) {
        //天气
        this.weather = weather;
        View v = viewCache.get(weather.terminalid);

        if (v != null && v.getParent() != null) {
            ViewHolder holder = (ViewHolder) v.getTag();

            bindData(holder, weather);
        }
    }

    /**
     * selectedTerminal should be the terminal that owns data, because the game lookup inside the
     * bind uses its id.
     */
    public void setStepCount(QueryStepDayListResult.Data data, Terminal selectedTerminal) {
        //步数
        pedometerData = data;
        View v = viewCache.get(data.terminalid);

        if (v != null && v.getParent() != null) {
            ViewHolder holder = (ViewHolder) v.getTag();

            bindData(holder, data, selectedTerminal);
        }

    }

    /**
     * Sets today's step text. If this terminal's game result is in state 1, it also refreshes the
     * contest view and writes today's step count into the description.
     */
    private void bindData(ViewHolder holder, QueryStepDayListResult.Data data, Terminal selectedTerminal) {
        holder.game_desc_tv.setText("今日走了" + data.todayStep + "步");
        QueryGameBSResult.Result _QueryGameBSResult = gameBSResult.get(selectedTerminal.terminalid);

        if (_QueryGameBSResult != null && _QueryGameBSResult.state==1){  // 正在闯关
            holder.contest_view.setData(_QueryGameBSResult.gameinfoList);
            setGameDataText(holder,_QueryGameBSResult,data.todayStep);
        }
    }

    /**
     * Stores the result per terminalid before the attached-page check, so a detached page gets it
     * on its next bind.
     */
    public void setGameBSResult(QueryGameBSResult.Result gameBSResult, String terminalid) {
        //闯关
        this.gameBSResult.put(terminalid,gameBSResult);
        View v = viewCache.get(terminalid);

        if (v != null && v.getParent() != null) {
            ViewHolder holder = (ViewHolder) v.getTag();

            bindData(holder, gameBSResult, terminalid);
        }
    }
    /**
     * State 1 shows the contest view and ranking text. States 0, 2 and any other value show the
     * content text and the image from url, which must be non-null for Uri.parse.
     */
    private void bindData(ViewHolder holder, QueryGameBSResult.Result queryGameBSResult, String terminalid) {
        switch (queryGameBSResult.state) {
            case 0:
                holder.setDisplayWenAn(holder);
                holder.game_desc_tv2.setText(queryGameBSResult.content);
                holder.game_sdv.setImageURI(Uri.parse(queryGameBSResult.url));
                break;
            case 1: //闯关
                holder.setDisplayGame(holder);
                holder.contest_view.setData(queryGameBSResult.gameinfoList);
                setGameDataText(holder,queryGameBSResult);
                break;
            case 2:
                holder.setDisplayWenAn(holder);
                holder.game_desc_tv2.setText(queryGameBSResult.content);
                holder.game_sdv.setImageURI(Uri.parse(queryGameBSResult.url));
                break;
            default: //默认类型
                holder.setDisplayWenAn(holder);
                holder.game_desc_tv2.setText(queryGameBSResult.content);
                holder.game_sdv.setImageURI(Uri.parse(queryGameBSResult.url));
                break;
        }
    }
    /**
     * Uses the first GameInfo whose ifoneself is 1 and ignores the rest. With content "eqcgamea:
     * eqcgameb steps, rank eqcgamec", name "Kid", countstep 3200 and order 2, it shows "Kid: 3200
     * steps, rank 二". If no entry matches, the text view is shown unchanged. content must be
     * non-null.
     */
    private void setGameDataText(ViewHolder holder, QueryGameBSResult.Result queryGameBSResult){
        holder.contest_desc_tv.setVisibility(View.VISIBLE);
        for (QueryGameBSResult.GameInfo info:queryGameBSResult.gameinfoList) {
            if(info.ifoneself != 1){
                continue;
            }

            if(!queryGameBSResult.content.isEmpty()){
                String disStr = queryGameBSResult.content.replace("eqcgamea",info.name).replace("eqcgameb",""+info.countstep).replace("eqcgamec",sparseArray.get(info.order)+"");
                holder.contest_desc_tv.setText(disStr);
            }else {
                // Reached only when content is empty, so the fixed cheer-on message is shown.
                holder.contest_desc_tv.setText( TextUtils.isEmpty(queryGameBSResult.content) ? "宝宝的比赛正在进行，为宝宝加油吧~" : queryGameBSResult.content);
            }
            break;
        }
    }
    /**
     * Same as the other overload, except eqcgameb is first replaced with todayStep. That consumes
     * every occurrence, so the later countstep replacement finds nothing and the live step count
     * is shown.
     */
    private void setGameDataText(ViewHolder holder, QueryGameBSResult.Result queryGameBSResult,int todayStep){
        holder.contest_desc_tv.setVisibility(View.VISIBLE);
        for (QueryGameBSResult.GameInfo info:queryGameBSResult.gameinfoList) {
            if(info.ifoneself != 1){
                continue;
            }

            if(!queryGameBSResult.content.isEmpty()){
                String disStr = queryGameBSResult.content.replace("eqcgamea",info.name).replace("eqcgameb",""+ todayStep).replace("eqcgameb",""+ info.countstep).replace("eqcgamec",sparseArray.get(info.order)+"");
                holder.contest_desc_tv.setText(disStr);
            }else {
                holder.contest_desc_tv.setText(TextUtils.isEmpty(queryGameBSResult.content)?"宝宝的比赛正在进行，为宝宝加油吧~":queryGameBSResult.content);
            }
            break;
        }
    }


    /**
     * The picture result is kept per terminalid so a detached page shows it once rebound.
     */
    public void setProductPictureResult(QueryProductPictureResult.Result queryProductPictureResult, String terminalid) {
        this.productPictrueResult.put(terminalid,queryProductPictureResult);
        View v = viewCache.get(terminalid);

        if (v != null && v.getParent() != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            bindData(holder, queryProductPictureResult);
        }
    }



    private void bindData(ViewHolder holder, QueryProductPictureResult.Result queryProductPictureResult) {
        if(queryProductPictureResult.typename.contains("：")){
            holder.aoshika_desc_tv.setText(queryProductPictureResult.typename);
        }else {
            holder.aoshika_desc_tv.setText(queryProductPictureResult.typename);
        }

        // Loads the picture from picurl into the drawee view; typename must be non-null for the
        // contains check.
        holder.aoshika_sdv.setImageURI(Uri.parse(queryProductPictureResult.picurl));
    }

    /**
     * terminalid keys the store and the page lookup. selectedTerminal only supplies the name
     * placed into the text.
     */
    public void setGrowupDiaryListResult(List<QueryGrowupDiaryListResult.Result> queryGrowupDiaryListResultLis, String terminalid, Terminal selectedTerminal) {
        this.growupDiaryListResult.put(terminalid,queryGrowupDiaryListResultLis);
        View v = viewCache.get(terminalid);

        if (v != null && v.getParent() != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            bindData(holder, queryGrowupDiaryListResultLis, selectedTerminal);
        }
    }

    /**
     * Shows the first entry only. Every "eqcname" in its content is replaced by the terminal's
     * name. The time shows characters 5 to 15 of addtime, so "yyyy-MM-dd HH:mm:ss" shaped values
     * display as "MM-dd HH:mm", and addtime needs at least 16 characters. An empty list clears
     * note_desc_tv's compound drawables and leaves the old text.
     */
    private void bindData(ViewHolder holder, List<QueryGrowupDiaryListResult.Result> queryGrowupDiaryListResultList, Terminal selectedTerminal) {
        if(queryGrowupDiaryListResultList.size() > 0 ){
            holder.note_desc_tv.setText(queryGrowupDiaryListResultList.get(0).content.replaceAll("eqcname",selectedTerminal.name));
            holder.note_desc_tv2.setText(queryGrowupDiaryListResultList.get(0).addtime.substring(5,16));
        }else {
            holder.note_desc_tv.setCompoundDrawables(null,null,null,null);
        }
        int randInt = (int)(Math.random() * 4  +  1);
        if (randInt == 1){
            holder.diary_def_img.setImageResource(R.mipmap.baby_diary_pic1);
        }else if (randInt == 2){
            holder.diary_def_img.setImageResource(R.mipmap.baby_diary_pic1);
        }else if (randInt == 3){
            holder.diary_def_img.setImageResource(R.mipmap.baby_diary_pic1);
        }else if (randInt == 4){
            holder.diary_def_img.setImageResource(R.mipmap.baby_diary_pic1);
        }else {
            holder.diary_def_img.setImageResource(R.mipmap.baby_diary_pic1);
        }
    }

    /**
     * The knowledge result is stored per terminalid and rebinds the attached page at once.
     */
    public void setIKnowledgeListResult(QueryKnowledgeResult.Result queryKnowledgeResultList, String terminalid) {
        this.knowledgeListResult.put(terminalid,queryKnowledgeResultList);
        View v = viewCache.get(terminalid);

        if (v != null && v.getParent() != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            bindData(holder, queryKnowledgeResultList);
        }
    }

    /**
     * ctype goes to the second text view and askinfo segment 1 to the first. If segment 3 contains
     * ".png" or ".jpg", the image URI is picurl followed by that segment; otherwise the bundled
     * default image is used.
     */
    private void bindData(ViewHolder holder, QueryKnowledgeResult.Result queryKnowledgeResultLis) {
        holder.knowledge_desc_tv2.setText(queryKnowledgeResultLis.ctype);
        holder.knowledge_desc_tv.setText(getStrings(queryKnowledgeResultLis.askinfo, 1));
        if (getStrings(queryKnowledgeResultLis.askinfo, 3).contains(".png") || getStrings(queryKnowledgeResultLis.askinfo, 3).contains(".jpg")) {
            holder.knowledge_sdv.setImageURI(Uri.parse(queryKnowledgeResultLis.picurl + getStrings(queryKnowledgeResultLis.askinfo, 3)));
        } else {
            holder.knowledge_sdv.setImageResource(R.drawable.knowledge_sdv_default_image);
        }

    }

    /**
     * 按 "][" 切割字符串，取第 i 段
     *
     * @param askinfo
     * @param i       段的下标（1 到 3）
     * @return 切割出的字符串，失败时为空串
     */
    private String getStrings(String askinfo, int i) {
        // Drops askinfo's first character and last five, then splits on the literal "][". For
        // "[A][B][C][D.png]", the trimmed text "A][B][C][D" splits into A, B, C and D, so i=1
        // gives "B" and i=3 gives "D". Null input, input shorter than 6 characters or too few
        // segments raise an exception that is caught, and "" is returned; any i outside 1 to 3
        // also returns "". Index 0 is never returned.
        String finlString = "";
        try {
            askinfo = askinfo.substring(1, askinfo.length() - 5);
            if (i == 1) {
                finlString = askinfo.split("]\\[")[1];
            } else if (i == 2) {
                finlString = askinfo.split("]\\[")[2];
            } else if (i == 3) {
                finlString = askinfo.split("]\\[")[3];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finlString;
    }

    /**
     * Walks every cached page, attached or not. It relies on each page's position from its last
     * bind and keeps the first page's left arrow and the last page's right arrow hidden.
     */
    public void showSufei() {
        for (View v : viewCache.values()) {
            ViewHolder vh = (ViewHolder) v.getTag();

            if (vh.position != 0) {
                vh.sufei_left.setVisibility(View.VISIBLE);
            }
            if (vh.position != getCount() - 1) {
                vh.sufei_right.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides both arrows on every cached page, regardless of position.
     */
    public void hideSufei() {
        for (View v : viewCache.values()) {
            ViewHolder vh = (ViewHolder) v.getTag();

            vh.sufei_left.setVisibility(View.INVISIBLE);
            vh.sufei_right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts at 1226, subtracts 185 for each hidden optional section, then 165, 50 and 104. With
     * both sections present the result is 1226-165-154 = 907; with one hidden it is 722; with both
     * hidden it is 537.
     */
    public int getViewHeight(Terminal terminal){
        int height = 1226;
        if (terminal.pedometer == 0){
            height -= 185;
        }
        if (terminal.url_download == 0){
            height -= 185;
        }
        height -= 165;
        height = height - 50 -104;
        return height;
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Finds each child view once per inflated page and is stored as the page's tag. getView and
     * the setters read it back with getTag.
     */
    private static class ViewHolder {
        private int position;

        private View sufei_left, sufei_right;

        private SimpleDraweeView icon_sdv;

        private TextView name_tv, weather_tv;

        public ImageView battery_iv; //电量图标

        public TextView battery_tv; //电量值

        private View location_hand_tv;

        private TextView address_tv;

        private LinearLayout info_ll;

        private TextView location_tv;


        private View note_rl,aizhishi_rl,habit_rl,game_rl,aoshika_rl;

        private TextView aoshika_desc_tv;
        private SimpleDraweeView aoshika_sdv;



        private TextView note_desc_tv,note_desc_tv2;
        private SimpleDraweeView diary_def_img; //日记默认图片

        private TextView knowledge_desc_tv,knowledge_desc_tv2;
        private SimpleDraweeView knowledge_sdv;


        // 游戏相关
        private ContestView contest_view;
        private TextView game_desc_tv,game_desc_tv2;
        private SimpleDraweeView game_sdv;

        // 游戏
        private TextView contest_desc_tv;

        public ViewHolder(View v) {

            this.sufei_left = v.findViewById(R.id.sufei_left);
            this.sufei_right = v.findViewById(R.id.sufei_right);
            this.icon_sdv = (SimpleDraweeView) v.findViewById(R.id.icon_sdv);
            this.name_tv = (TextView) v.findViewById(R.id.name_tv);
            this.weather_tv = (TextView) v.findViewById(R.id.weather_tv);
            this.battery_tv = (TextView) v.findViewById(R.id.battery_tv);
            this.battery_iv = (ImageView) v.findViewById(R.id.battery_iv);
            this.location_hand_tv = v.findViewById(R.id.location_hand_tv);
            this.address_tv = (TextView) v.findViewById(R.id.address_tv);
            this.info_ll = (LinearLayout) v.findViewById(R.id.info_ll);
            this.location_tv = (TextView) v.findViewById(R.id.location_tv);

            this.note_rl = v.findViewById(R.id.note_rl);
            this.aizhishi_rl = v.findViewById(R.id.aizhishi_rl);
            this.habit_rl = v.findViewById(R.id.habit_rl);
            this.game_rl = v.findViewById(R.id.game_rl);
            this.aoshika_rl = v.findViewById(R.id.aoshika_rl);


            this.aoshika_desc_tv = (TextView) v.findViewById(R.id.aoshika_desc_tv);
            this.aoshika_sdv = (SimpleDraweeView) v.findViewById(R.id.aoshika_sdv);


            this.note_desc_tv = (TextView) v.findViewById(R.id.note_desc_tv);
            this.note_desc_tv2 = (TextView) v.findViewById(R.id.note_desc_tv2);
            this.diary_def_img = (SimpleDraweeView)v.findViewById(R.id.diary_def_img);

            this.knowledge_desc_tv = (TextView) v.findViewById(R.id.knowledge_desc_tv);
            this.knowledge_desc_tv2 = (TextView) v.findViewById(R.id.knowledge_desc_tv2);
            this.knowledge_sdv = (SimpleDraweeView) v.findViewById(R.id.knowledge_sdv);

            this.contest_view = (ContestView) v.findViewById(R.id.contest_view);
            this.game_desc_tv = (TextView) v.findViewById(R.id.game_desc_tv);
            this.game_desc_tv2 = (TextView) v.findViewById(R.id.game_desc_tv2);
            this.game_sdv = (SimpleDraweeView) v.findViewById(R.id.game_sdv);
            this.contest_desc_tv = (TextView) v.findViewById(R.id.contest_desc_tv);
        }

        /**
         * Both display helpers act on the holder passed in, not on this. They switch the game area
         * between the contest view and the text-plus-image layout.
         */
        public void setDisplayGame(ViewHolder h){
            h.contest_view.setVisibility(View.VISIBLE);
            h.game_desc_tv.setVisibility(View.GONE);
            h.game_desc_tv2.setVisibility(View.GONE);
            h.game_sdv.setVisibility(View.GONE);
        }
        public void setDisplayWenAn(ViewHolder h){
            h.contest_view.setVisibility(View.GONE);
            h.game_desc_tv.setVisibility(View.VISIBLE);
            h.game_desc_tv2.setVisibility(View.VISIBLE);
            h.game_sdv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click callbacks, numbered by section: 1 the icon, 2 the weather, 3 the location text and
     * address, 4 the note, 5 aizhishi, 6 habit, 7 the game and 8 aoshika.
     */
    public interface Listener {
        void onClickActionButton1();

        void onClickActionButton2();

        void onClickActionButton3();

        void onClickActionButton4();

        void onClickActionButton5();

        void onClickActionButton6();

        void onClickActionButton7();

        void onClickActionButton8();
    }
}
