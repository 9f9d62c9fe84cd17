/*
 * Renders one row of a message list. setData takes an untyped message plus its Terminal, picks a
 * bind routine by the message's runtime class, and fills either a notice layout or a left or right
 * chat bubble inside this RelativeLayout. Two prepare routines inflate the outer layout only when
 * it differs from the one already held, tracked in mLayoutId, so a recycled row keeps its views.
 * Each bind then clears the inner content_rl container and inflates a content layout into it.
 * Clicks open detail, weather or browser screens, long presses pass the message to
 * MessageEventHandler for a popup, and unsupported input or failed JSON parsing resets the cached
 * state.
 */
package com.obdevex.kids.view.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;
import com.obdevex.kids.entities.TaobaoMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.msgdetail.MessageDetailActivity_;
import com.obdevex.kids.ui.weather.WeatherActivity_;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.ImageUris;
import com.obdevex.kids.utils.Logger;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageView extends RelativeLayout {


    /**
     * Resolved once when the class loads, from a drawable resource id through ImageUris.
     */
    private static Uri ICON_SYSTEM_MSG = ImageUris.getResUri(R.drawable.icon_system_msg);

    /**
     * Set by the constructor; the bind code reads the context through getContext() instead.
     */
    private Context mContext;
    /**
     * Resource id of the outer layout now inflated into this view, or 0 after a reset. Both
     * prepare routines compare against it to skip inflation, so any code that removes the children
     * must also zero it, or later binds would look up views that are gone.
     */
    private int mLayoutId;
    /**
     * Icon Uri last given to icon_sdv. It is compared by reference, so a repeat bind with the same
     * Uri object skips the reload, while an equal but distinct Uri object still reloads. It is
     * cleared when the chat layout is inflated again and on every reset.
     */
    private Uri mIcon;
    /**
     * Replaced on every setData call. The click handlers read this field when they fire, not when
     * they are built, so a recycled row's handlers use the terminal from its latest bind.
     */
    private Terminal terminal;
    /**
     * Copy of terminal.name that is formatted into most notice texts.
     */
    private String terminalName;

    /**
     * Scratch field written only by the school and home lateness branch of the TaobaoMessage bind.
     * Because it is a field, it keeps its last value between binds.
     */
    String text = "";


    /**
     * One shared formatter for every instance, giving 24-hour time with seconds. SimpleDateFormat
     * holds mutable state, so this instance must only be used from the UI thread, which is where
     * view binding runs.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here with null attributes and style 0. No layout is inflated
     * until the first setData.
     */
    public MessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * The terminal must be non-null because its name is read before dispatch. Each bind routine
     * installs the listeners its message type needs after the reset below.
     */
    public void setData(Object data, Terminal terminal) {
        // A reused row must not keep the previous item's click or long press.
        setOnClickListener(null);
        setOnLongClickListener(null);
        // This runs after the listener calls because View.setOnClickListener and
        // setOnLongClickListener mark the view clickable even when given null. Without it, a row
        // with no handler would still take touches.
        setClickable(false);
        setLongClickable(false);
        this.terminal = terminal;
        terminalName = terminal.name;
        // GroupChatMessage is tested before ChatMessage, so an object that matches both takes the
        // group path. That path formats a numeric time instead of using a ready-made string.
        if (data instanceof GroupChatMessage) {
            bindData((GroupChatMessage) data);
        } else if (data instanceof ChatMessage) {
            bindData((ChatMessage) data);
        } else if (data instanceof SosMsg) {
            bindData((SosMsg) data);
        } else if (data instanceof IsLowbat) {
            bindData((IsLowbat) data);
        } else if (data instanceof IsChager) {
            bindData((IsChager) data);
        } else if (data instanceof IsDetached) {
            bindData((IsDetached) data);
        } else if (data instanceof PushFencing) {
            bindData((PushFencing) data);
        } else if (data instanceof AuthPass) {
            bindData((AuthPass) data);
        } else if (data instanceof AuthPhone) {
            bindData((AuthPhone) data);
        } else if (data instanceof OwnerChange) {
            bindData((OwnerChange) data);
        }else if(data instanceof TaobaoMessage){
            bindData((TaobaoMessage)data);
        }else {
            // Unknown types drop the inflated layout and zero mLayoutId and mIcon. The next bind
            // of any type then inflates from scratch instead of searching for views that were just
            // removed.
            mLayoutId = 0;
            mIcon = null;
            removeAllViews();
            // The placeholder is added as a plain child with no id. It stays until the next bind,
            // because every prepare routine then sees mLayoutId 0 and calls removeAllViews.
            TextView textView = new TextView(getContext());
            textView.setTextSize(12);
            textView.setText("暂不支持的类型");
            addView(textView);
        }
    }

    /**
     * Prepares the notice layout that every non-chat type uses. It inflates item_pipi_notice only
     * when a different layout is held, then sets the time, title and title color, and the caller
     * clears and refills content_rl. titleColor is a packed ARGB int, so callers pass either a
     * literal such as 0xffff0000 (opaque red) or a color resolved from resources.
     */
    private void beforeBindData(String datetime, String title, int titleColor) {
        int layoutId = R.layout.item_pipi_notice;
        if (mLayoutId != layoutId) {
            mLayoutId = layoutId;
            removeAllViews();
            LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        }
        // The date and title views are looked up on every call because the layout may have just
        // been replaced.
        TextView date_tv = (TextView) findViewById(R.id.date_tv);
        date_tv.setText(datetime);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);
        title_tv.setTextColor(titleColor);
    }

    /**
     * Two payload shapes share this type. With a non-empty "title" the item is a generic notice
     * that may have a link and a picture. Without one, "code" selects a step or arrival notice.
     * Any other code empties the view, as a parse failure does.
     */
    private void bindData(final TaobaoMessage message) {

        // getJson is parsed afresh on every bind. A JSONException from any required field below
        // jumps to the catch, which leaves the row with no children.
        try {
            JSONObject object = new JSONObject(message.getJson());
            // optString does not throw on a missing key, so a payload without a title goes to the
            // code-based branch instead of the catch.
            final String title = object.optString("title");
            if (!TextUtils.isEmpty(title)) {
                // Unlike title, content is read with getString, so a titled payload without
                // content throws and the row is emptied.
                final String content = object.getString("content");

                beforeBindData(message.getTime(), title, 0xffff0000);
                final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
                content_rl.removeAllViews();
                int layoutId = R.layout.item_pipi_notice_1;
                // View.inflate with a root attaches the content layout to content_rl and returns
                // that root, so the text_tv lookup searches inside content_rl.
                View contentView = inflate(getContext(), layoutId, content_rl);
                TextView text_tv = (TextView) contentView.findViewById(R.id.text_tv);
                text_tv.setText(content);

                // The url is optional. When it is absent no click listener is set, and the row
                // stays non-clickable after the reset in setData.
                final String url = object.optString("url");
                //有跳转的url，则有一个点击事件
                if (!TextUtils.isEmpty(url)) {
                    // Only this exact string opens the weather screen. Any other url, including
                    // this one with an id appended, opens in BrowserActivity_ under the notice
                    // title.
                    if ("watermelonrind://weather?id=".equals(url)) {
                        setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tap does nothing until CoreService.lastWeather has an entry
                                // for this terminal's id. Only the terminal, not the Weather
                                // object, is passed to WeatherActivity_.
                                Weather weather = CoreService.lastWeather.get(terminal.terminalid);
                                if (weather != null) {
                                    Intent intent = new Intent(getContext(), WeatherActivity_.class);
                                    intent.putExtra("terminal", terminal);
                                    getContext().startActivity(intent);
                                }
                            }
                        });

                    } else {
                        setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The title and url were captured as final locals at bind time,
                                // and autoTitle false goes with them.
                                Intent intent = new Intent(getContext(), BrowserActivity_.class);
                                intent.putExtra("title", title);
                                intent.putExtra("autoTitle", false);
                                intent.putExtra("url", url);
                                getContext().startActivity(intent);
                            }
                        });
                    }
                }

                //如果有图，则添加图
                String picUrl = object.optString("picUrl");
                if (!TextUtils.isEmpty(picUrl)) {
                    //图高130dp，放在文字下方
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
                    // Each margin is converted with DensityUtil.dip2px like the 130dp height: 5dp
                    // top, 50dp left, 10dp right and 15dp bottom. The BELOW rule refers to the
                    // text_tv that the lookup above found inside content_rl.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 130));
                    layoutParams.topMargin = DensityUtil.dip2px(getContext(), 5);
                    layoutParams.leftMargin = DensityUtil.dip2px(getContext(), 50);
                    layoutParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
                    layoutParams.bottomMargin = DensityUtil.dip2px(getContext(), 15);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.text_tv);

                    content_rl.addView(simpleDraweeView, layoutParams);
                    // The 5dp corner rounding is applied through the Fresco drawee hierarchy, not
                    // by clipping the view.
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadius(DensityUtil.dip2px(getContext(), 5));
                    simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);

                    Logger.i("picUrl = " + picUrl);
                    simpleDraweeView.setImageURI(Uri.parse(picUrl));
                }
            } else {
                String code = object.optString("code");

                // Both step codes share one layout. STEP_COUNT must be an int inside sceneResult,
                // or the catch empties the row. For LESS_STEP_STATUS with STEP_COUNT 1200, the
                // text holds 1200 and the first of the two words.
                if ("LESS_STEP_STATUS".equals(code) || "MORE_STEP_STATUS".equals(code)) {
                    JSONObject sceneResult = object.getJSONObject("sceneResult");
                    int stepcount = sceneResult.getInt("STEP_COUNT");

                    // Code-based notices take their title color from the text1 resource instead of
                    // the red literal used for titled notices.
                    beforeBindData(message.getTime(), "步数异常", ContextCompat.getColor(getContext(), R.color.text1));
                    final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
                    content_rl.removeAllViews();
                    int layoutId = R.layout.item_pipi_notice_1;
                    View contentView = inflate(getContext(), layoutId, content_rl);
                    TextView text_tv = (TextView) contentView.findViewById(R.id.text_tv);

                    String detail = "LESS_STEP_STATUS".equals(code) ? "偏小" : "偏大";
                    text_tv.setText(String.format("今天走了%d步，运动量有些%s哦", stepcount, detail));


                } else if ("NOT_TO_SCHOOL_ON_TIME".equals(code) || "NOT_TO_HOME_ON_TIME".equals(code)) {
                    JSONObject sceneResult = object.getJSONObject("sceneResult");
                    // 位置字段缺失时按解析失败处理
                    sceneResult.getDouble("LNG");
                    sceneResult.getDouble("LAT");

                    // Each code sets its own title resource and stores its own reminder string in
                    // the text field, which the shared content layout below shows.
                    if ("NOT_TO_SCHOOL_ON_TIME".equals(code)) {
                        beforeBindData(message.getTime(), getContext().getString(R.string.taobao_message_not_to_school_on_time), ContextCompat.getColor(getContext(), R.color.text1));

                        text = getContext().getString(R.string.taobao_message_not_to_school_on_time_remind);

                    } else if ("NOT_TO_HOME_ON_TIME".equals(code)) {
                        beforeBindData(message.getTime(), getContext().getString(R.string.taobao_message_not_to_home_on_time), ContextCompat.getColor(getContext(), R.color.text1));

                        text = getContext().getString(R.string.taobao_message_not_to_home_on_time_remind);
                    }

                    final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
                   if (content_rl != null){
                       content_rl.removeAllViews();
                   }

                    int layoutId = R.layout.item_pipi_notice_1;
                    View contentView = inflate(getContext(), layoutId, content_rl);

                    TextView text_tv = (TextView) contentView.findViewById(R.id.text_tv);
                    text_tv.setText(text);
                } else {
                    // Any other code takes the same reset as the catch, leaving the row with no
                    // children and forcing the next bind to inflate again.
                    mLayoutId = 0;
                    mIcon = null;
                    removeAllViews();
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Zeroing mLayoutId matters here because removeAllViews has dropped the notice layout
            // that the field still names.
            mLayoutId = 0;
            mIcon = null;
            removeAllViews();
        }

        // The long press is installed after the try, so it is attached whichever branch ran,
        // including the reset paths. It looks up bg_rl under the pressed view and passes the
        // message to the popup with showAdd false.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = v.findViewById(R.id.bg_rl);
                showPopWindow(view,false,message);
                return true;
            }
        });
    }

    /**
     * Prepares a chat bubble, choosing the left or right base layout by isLeft and inflating only
     * when the layout changes. mIcon is cleared on inflation because the new icon_sdv has no image
     * yet, so the check below loads it. For example, binding a right message after a left one
     * switches layouts and reloads the icon, while two left messages in a row with the same Uri
     * object skip the reload.
     */
    private void beforeBindData(boolean isLeft, Uri icon, String name, String datetime) {
        int layoutId = isLeft ? R.layout.item_chat_left_base : R.layout.item_chat_right_base;
        if (mLayoutId != layoutId) {
            mLayoutId = layoutId;
            mIcon = null;
            removeAllViews();
            LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        }
        if (mIcon != icon) {
            mIcon = icon;
            SimpleDraweeView icon_sdv = (SimpleDraweeView) findViewById(R.id.icon_sdv);
            icon_sdv.setImageURI(icon);
        }
        TextView date_tv = (TextView) findViewById(R.id.date_tv);
        date_tv.setText(datetime);
        TextView name_tv = (TextView) findViewById(R.id.name_tv);
        name_tv.setText(name);
    }

    /**
     * Ownership-change notice: one text layout, with the terminal name formatted into
     * push_ownerchange_desc. It has no tap action, only the long-press popup.
     */
    private void bindData(final OwnerChange message) {
        beforeBindData(message.getTime(), getContext().getString(R.string.push_ownerchange_title), ContextCompat.getColor(getContext(), R.color.text1));
        final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        int layoutId = R.layout.item_pipi_notice_1;
        inflate(getContext(), layoutId, content_rl);
        TextView desc_tv = (TextView) findViewById(R.id.text_tv);
        String text = String.format(getContext().getString(R.string.push_ownerchange_desc), terminalName);
        desc_tv.setText(text);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = v.findViewById(R.id.bg_rl);
                showPopWindow(view,false,message);
                return true;
            }
        });
    }

    /**
     * There are three outcomes. An unprocessed request shows item_pipi_notice_3 with pass and
     * refuse controls. A processed request shows plain text, with the title and description chosen
     * by getIsauth. Every description formats the phone first and the terminal name second.
     */
    private void bindData(final AuthPhone message) {
        if (message.getIsProcessed()) {
            if (message.getIsauth()) {
                beforeBindData(message.getTime(), getContext().getString(R.string.push_push_authphone_title_2), ContextCompat.getColor(getContext(), R.color.text1));
                final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
                content_rl.removeAllViews();
                int layoutId = R.layout.item_pipi_notice_1;
                inflate(getContext(), layoutId, content_rl);
                TextView desc_tv = (TextView) findViewById(R.id.text_tv);
                String text = String.format(getContext().getString(R.string.push_push_authphone_desc_2), message.getPhone(), terminalName);
                desc_tv.setText(text);
            } else {
                beforeBindData(message.getTime(), getContext().getString(R.string.push_push_authphone_title_3), ContextCompat.getColor(getContext(), R.color.text1));
                final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
                content_rl.removeAllViews();
                int layoutId = R.layout.item_pipi_notice_1;
                inflate(getContext(), layoutId, content_rl);
                TextView desc_tv = (TextView) findViewById(R.id.text_tv);
                String text = String.format(getContext().getString(R.string.push_push_authphone_desc_3), message.getPhone(), terminalName);
                desc_tv.setText(text);
            }
        } else {
            beforeBindData(message.getTime(), getContext().getString(R.string.push_push_authphone_title_1), ContextCompat.getColor(getContext(), R.color.text1));
            final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
            content_rl.removeAllViews();
            int layoutId = R.layout.item_pipi_notice_3;
            inflate(getContext(), layoutId, content_rl);
            TextView desc_tv = (TextView) findViewById(R.id.text_tv);
            String text = String.format(getContext().getString(R.string.push_push_authphone_desc_1), message.getPhone(), terminalName);
            desc_tv.setText(text);
            // One AuthPhoneClickListener built from this message is shared by pass_tv and
            // refuse_tv. The controls are not disabled here, so the processed layout appears only
            // after a later bind with getIsProcessed true.
            MessageEventHandler.AuthPhoneClickListener clickListener = new MessageEventHandler.AuthPhoneClickListener(message);
            findViewById(R.id.pass_tv).setOnClickListener(clickListener);
            findViewById(R.id.refuse_tv).setOnClickListener(clickListener);
        }
        // Attached after the branch, so all three outcomes get the long-press popup.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = v.findViewById(R.id.bg_rl);
                showPopWindow(view,false,message);
                return true;
            }
        });
    }

    /**
     * Every caller here passes showAdd false. The anchor is the bg_rl view found under the
     * long-pressed row, and the message object is handed on as it is.
     */
    private void showPopWindow(View anchor,boolean showAdd,Object obj){
        MessageEventHandler.showPopWindow(anchor,showAdd,obj);
    }

    /**
     * Unlike the other notices, the text is the resource string with the terminal name appended
     * instead of passed to String.format. The name therefore always comes at the end, and any
     * placeholder in the string would appear literally.
     */
    private void bindData(final AuthPass message) {
        beforeBindData(message.getTime(), getContext().getString(R.string.push_authpass_pass_title), ContextCompat.getColor(getContext(), R.color.text1));
        final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        int layoutId = R.layout.item_pipi_notice_1;
        inflate(getContext(), layoutId, content_rl);
        TextView desc_tv = (TextView) findViewById(R.id.text_tv);
        String pattern = getContext().getString(R.string.push_authpass_pass_desc);
        desc_tv.setText(new StringBuilder().append(pattern).append(terminalName).toString());
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = v.findViewById(R.id.bg_rl);
                showPopWindow(view,false,message);
                return true;
            }
        });
    }

    /**
     * A notice value of 1 selects the enter texts and icon, and any other value selects the leave
     * texts. Both branches attach a tap that opens MessageDetailActivity_ with the fence id.
     */
    private void bindData(final PushFencing message) {
        if (message.getNotice() == 1) {
            beforeBindData(message.getTime(), getContext().getString(R.string.puth_fencing_in_title), ContextCompat.getColor(getContext(), R.color.text1));
            final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
            content_rl.removeAllViews();
            int layoutId = R.layout.item_pipi_notice_2;
            inflate(getContext(), layoutId, content_rl);
            TextView desc_tv = (TextView) findViewById(R.id.text_tv);
            final String text = String.format(getContext().getString(R.string.puth_fencing_in_desc), terminalName, message.getFencingname());
            desc_tv.setText(text);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MessageDetailActivity_.class);
                    intent.putExtra("terminal", terminal);
                    intent.putExtra("time", message.getTime());
                    // The coordinates are stored scaled by one million and divided back here as
                    // doubles, so 39908823 becomes 39.908823.
                    intent.putExtra("lat", message.getGaodelat() / 1e6);
                    intent.putExtra("lng", message.getGaodelng() / 1e6);
                    intent.putExtra("fencingid", message.getFencingid());
                    // title and icon go as resource ids, not as resolved strings or drawables,
                    // while text carries the description already formatted.
                    intent.putExtra("title", R.string.puth_fencing_in_title);
                    intent.putExtra("icon", R.drawable.icon_push_fencing_in);
                    intent.putExtra("text", text);
                    getContext().startActivity(intent);
                }
            });
        } else {
            beforeBindData(message.getTime(), getContext().getString(R.string.puth_fencing_out_title), ContextCompat.getColor(getContext(), R.color.text1));
            final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
            content_rl.removeAllViews();
            int layoutId = R.layout.item_pipi_notice_2;
            inflate(getContext(), layoutId, content_rl);
            TextView desc_tv = (TextView) findViewById(R.id.text_tv);
            final String text = String.format(getContext().getString(R.string.puth_fencing_out_desc), terminalName, message.getFencingname());
            desc_tv.setText(text);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MessageDetailActivity_.class);
                    intent.putExtra("terminal", terminal);
                    intent.putExtra("time", message.getTime());
                    intent.putExtra("lat", message.getGaodelat() / 1e6);
                    intent.putExtra("lng", message.getGaodelng() / 1e6);
                    intent.putExtra("fencingid", message.getFencingid());
                    intent.putExtra("title", R.string.puth_fencing_out_title);
                    intent.putExtra("icon", R.drawable.icon_push_fencing_out);
                    intent.putExtra("text", text);
                    getContext().startActivity(intent);
                }
            });
        }

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = v.findViewById(R.id.bg_rl);
                showPopWindow(view,false,message);
                return true;
            }
        });
    }

    /**
     * The row title is a literal in opaque red, while the detail screen receives push_sos_title as
     * its title resource. Unlike the fence notices, no fencingid is passed.
     */
    private void bindData(final SosMsg message) {
        beforeBindData(message.getTime(), "SOS求救", 0xffff0000);
        final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        int layoutId = R.layout.item_pipi_notice_2;
        inflate(getContext(), layoutId, content_rl);
        TextView desc_tv = (TextView) findViewById(R.id.text_tv);
        final String text = String.format(getContext().getString(R.string.push_sos_desc), terminalName);
        desc_tv.setText(text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MessageDetailActivity_.class);
                intent.putExtra("terminal", terminal);
                intent.putExtra("time", message.getTime());
                // Same one-million scaling as the fence coordinates: each stored value is divided
                // back to a decimal degree.
                intent.putExtra("lat", message.getGaodelat() / 1e6);
                intent.putExtra("lng", message.getGaodelng() / 1e6);
                intent.putExtra("title", R.string.push_sos_title);
                intent.putExtra("icon", R.drawable.icon_push_sos);
                intent.putExtra("text", text);
                getContext().startActivity(intent);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = v.findViewById(R.id.bg_rl);
                showPopWindow(view,false,message);
                return true;
            }
        });
    }

    /**
     * Same tap-to-detail flow as SOS, with the detached title and icon resources and the title in
     * text1 color.
     */
    private void bindData(final IsDetached message) {
        beforeBindData(message.getTime(), getContext().getString(R.string.push_detached_title), ContextCompat.getColor(getContext(), R.color.text1));
        final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        int layoutId = R.layout.item_pipi_notice_2;
        inflate(getContext(), layoutId, content_rl);
        TextView desc_tv = (TextView) findViewById(R.id.text_tv);
        final String text = String.format(getContext().getString(R.string.push_detached_desc), terminalName);
        desc_tv.setText(text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MessageDetailActivity_.class);
                intent.putExtra("terminal", terminal);
                intent.putExtra("time", message.getTime());
                intent.putExtra("lat", message.getGaodelat() / 1e6);
                intent.putExtra("lng", message.getGaodelng() / 1e6);
                intent.putExtra("title", R.string.push_detached_title);
                intent.putExtra("icon", R.drawable.icon_push_detached);
                intent.putExtra("text", text);
                getContext().startActivity(intent);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = v.findViewById(R.id.bg_rl);
                showPopWindow(view,false,message);
                return true;
            }
        });
    }

    /**
     * Charging notice: text only with no tap action, so the long press is the only interaction
     * left after the reset in setData.
     */
    private void bindData(final IsChager message) {
        beforeBindData(message.getTime(), getContext().getString(R.string.push_chager_title), ContextCompat.getColor(getContext(), R.color.text1));
        final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        int layoutId = R.layout.item_pipi_notice_1;
        inflate(getContext(), layoutId, content_rl);
        TextView desc_tv = (TextView) findViewById(R.id.text_tv);
        String text = String.format(getContext().getString(R.string.push_chager_desc), terminalName);
        desc_tv.setText(text);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = v.findViewById(R.id.bg_rl);
                showPopWindow(view,false,message);
                return true;
            }
        });
    }

    /**
     * Formats terminalName into push_lowbat_desc; like the charging notice it has no tap handler.
     */
    private void bindData(final IsLowbat message) {
        beforeBindData(message.getTime(), getContext().getString(R.string.push_lowbat_title), ContextCompat.getColor(getContext(), R.color.text1));
        final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        int layoutId = R.layout.item_pipi_notice_1;
        inflate(getContext(), layoutId, content_rl);
        TextView desc_tv = (TextView) findViewById(R.id.text_tv);
        String text = String.format(getContext().getString(R.string.push_lowbat_desc), terminalName);
        desc_tv.setText(text);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = v.findViewById(R.id.bg_rl);
                showPopWindow(view,false,message);
                return true;
            }
        });
    }

    /**
     * Group chat variant. Status 0 and 1 reuse one loading layout; any other status renders by
     * type, where 0 is voice, 1 is image and 2 is text. Any other type leaves content_rl empty
     * under the bubble header.
     */
    private void bindData(GroupChatMessage chatMessage) {
        // getTime here is a numeric millisecond value, turned into display text by the shared
        // dateFormat.
        beforeBindData(chatMessage.isLeft, chatMessage.icon, chatMessage.name, dateFormat.format(new Date(chatMessage.getTime())));
        final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        if (chatMessage.getStatus() == 0){//发送中
            int layoutId = chatMessage.isLeft ? R.layout.item_chat_loading_left : R.layout.item_chat_loading_right;
            inflate(getContext(), layoutId, content_rl);
        } else if (chatMessage.getStatus() == 1){//发送失败
            int layoutId = chatMessage.isLeft ? R.layout.item_chat_loading_left : R.layout.item_chat_loading_right;
            inflate(getContext(), layoutId, content_rl);
            // In the failed state the progress indicator is made INVISIBLE rather than GONE, so it
            // keeps its space. The retry control gets an image-click wrapper built from this
            // message.
            View loading_pb = findViewById(R.id.loading_pb);
            loading_pb.setVisibility(INVISIBLE);
            View retry_tv = findViewById(R.id.retry_tv);
            retry_tv.setVisibility(VISIBLE);
            retry_tv.setOnClickListener(new MessageEventHandler.ImageClickListenerWrapper(chatMessage));
        } else {
            switch (chatMessage.getType()) {
                case 0: {
                    int layoutId = chatMessage.isLeft ?  R.layout.item_chat_left_voice:R.layout.item_chat_right_voice;
                    inflate(getContext(), layoutId, content_rl);
                    VoiceMessageView voice_view = (VoiceMessageView) findViewById(R.id.voice_view);
                    // The voice view receives the extra info and the processed flag, and its
                    // listener wrapper is tied to this message.
                    voice_view.setData(chatMessage.getExtraInfo(),chatMessage.getIsProcessed());
                    voice_view.setListener(new MessageEventHandler.VoiceListenerWrapper(chatMessage));
                    break;
                }
                case 2: {
                    int layoutId = chatMessage.isLeft ? R.layout.item_chat_left_text : R.layout.item_chat_right_text;
                    inflate(getContext(), layoutId, content_rl);
                    TextMessageView text_view = (TextMessageView) findViewById(R.id.text_view);
                    text_view.setData(chatMessage.getContent());
                    text_view.setListener(new MessageEventHandler.TextListenerWrapper(chatMessage));
                    break;
                }
                case 1: {
                    int layoutId = chatMessage.isLeft ? R.layout.item_chat_left_image : R.layout.item_chat_right_image;
                    inflate(getContext(), layoutId, content_rl);
                    ImageMessageView image_view = (ImageMessageView) findViewById(R.id.image_view);
                    // Group images always pass false as the second flag, while the one-to-one bind
                    // below derives it from getExtraInfo.
                    image_view.setData(chatMessage.getContent(),false);
                    image_view.setListener(new MessageEventHandler.ImageListenerWrapper(chatMessage));
                    break;
                }
            }
        }
    }

    /**
     * Same flow as the group bind, except that getTime is already a display string and is passed
     * straight through.
     */
    private void bindData(ChatMessage chatMessage) {
        beforeBindData(chatMessage.isLeft, chatMessage.icon, chatMessage.name, chatMessage.getTime());
        final RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        if (chatMessage.getStatus() == 0){//发送中
            int layoutId = chatMessage.isLeft ? R.layout.item_chat_loading_left : R.layout.item_chat_loading_right;
            inflate(getContext(), layoutId, content_rl);
        } else if (chatMessage.getStatus() == 1){//发送失败
            int layoutId = chatMessage.isLeft ? R.layout.item_chat_loading_left : R.layout.item_chat_loading_right;
            inflate(getContext(), layoutId, content_rl);
            View loading_pb = findViewById(R.id.loading_pb);
            loading_pb.setVisibility(INVISIBLE);
            View retry_tv = findViewById(R.id.retry_tv);
            retry_tv.setVisibility(VISIBLE);
            retry_tv.setOnClickListener(new MessageEventHandler.ImageClickListenerWrapper(chatMessage));
        } else {
            switch (chatMessage.getType()) {
                case 0: {
                    int layoutId = chatMessage.isLeft ?  R.layout.item_chat_left_voice:R.layout.item_chat_right_voice;
                    inflate(getContext(), layoutId, content_rl);
                    VoiceMessageView voice_view = (VoiceMessageView) findViewById(R.id.voice_view);
                    voice_view.setData(chatMessage.getExtraInfo(),chatMessage.getIsProcessed());
                    voice_view.setListener(new MessageEventHandler.VoiceListenerWrapper(chatMessage));
                    break;
                }
                case 2: {
                    int layoutId = chatMessage.isLeft ? R.layout.item_chat_left_text : R.layout.item_chat_right_text;
                    inflate(getContext(), layoutId, content_rl);
                    TextMessageView text_view = (TextMessageView) findViewById(R.id.text_view);
                    text_view.setData(chatMessage.getContent());
                    text_view.setListener(new MessageEventHandler.TextListenerWrapper(chatMessage));
                    break;
                }
                case 1: {
                    int layoutId = chatMessage.isLeft ? R.layout.item_chat_left_image : R.layout.item_chat_right_image;
                    inflate(getContext(), layoutId, content_rl);
                    ImageMessageView image_view = (ImageMessageView) findViewById(R.id.image_view);
                    // The flag is true only when getExtraInfo equals 2: extra info 2 gives true,
                    // and 0 or 1 give false.
                    image_view.setData(chatMessage.getContent(),chatMessage.getExtraInfo()==2?true:false);
                    image_view.setListener(new MessageEventHandler.ImageListenerWrapper(chatMessage));
                    break;
                }
            }
        }
    }
}
