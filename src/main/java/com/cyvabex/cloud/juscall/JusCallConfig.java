package com.cyvabex.cloud.juscall;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.cyvabex.cloud.lemon.MtcMdm;

import java.util.HashMap;
import java.util.Map;

/**
 * The JusCallConfig is used to change default setting and features.
 */
public final class JusCallConfig {
	static private String sBackIntentAction = "com.cyvabex.cloud.action.backfromcall"; // 来自系统通知栏或者系统消息的返回intent的action值。
	static private String sNotificationBarIconName = "ic_launcher"; // 消息栏中显示的图标。提供文件名
	static private boolean sIsDrawableDir = true;        // 图标是否位于drawable目录
	static private boolean sIsAutoAnswerEnable = false;  // 来电自动接听的开关.
	static private boolean sIsAutoAnswerWithVideo = false;  // 自动接听时，为true则为视频接听，为false则为语音接听.
	static private int sysBackAction = 100;            // 点击系统Back按 钮后 的行为
	public static final int SYSTEM_BACK_BUTTON_ACTION_MOVETASKTOBACK = 100;  // 点击系统back按钮, 拉任务到后台。
	public static final int SYSTEM_BACK_BUTTON_ACTION_ENDCALL = 101;         // 点击系统back按钮, 结束音视频通话。
	public static final int SYSTEM_BACK_BUTTON_ACTION_NOACTION = 102;       // 点击系统back按钮, 无动作

	public static final String LANGUAGE_DEFAULT = "default"; // 默认，跟随系统语言
	public static final String LANGUAGE_ENGLISH = "english"; // 强制英文
	public static final String LANGUAGE_ZH_CN   = "zh_CN";   // 强制中文

	private static String language = LANGUAGE_DEFAULT; //语音语言

    private static ViewGroup sCustomView = null; // 自定义页面view
	
    public static final String CAPTURE_720P_KEY                  = "capture_720p_key";
    public static final String ORIENTATION_ENABLED_KEY           = "orientation_enabled_key";
    public static final String MAGNIFIER_ENABLED_KEY             = "magnifier_enabled_key";
    public static final String UPLOAD_LOG_KEY                    = "upload_log_key";
	public static final String CHECK_FLOWT_WINDOW_PERMISSION     = "check_float_window_permission";
	//页面控件响应事件设置
	public static final String CALL_WIDGET_CHRONOMETER_TIME_KEY  = "chronometer_time";//通话时长
	public static final String CALL_WIDGET_TEXTVIEW_USERNAME_KEY = "textview_username";//点对点显示账号的控件
	public static final String CALL_WIDGET_BUTTON_MUTE_KEY       = "button_mute";     //静音
	public static final String CALL_WIDGET_BUTTON_CANCEL_KEY     = "button_cancel";   //取消
	public static final String CALL_WIDGET_BUTTON_SPEAKER_KEY    = "button_speaker";  //扬声器
	public static final String CALL_WIDGET_IMAGEVIEW_SIGNAL_KEY  = "imageview_signal";//信号图标
	public static final String CALL_WIDGET_INCOMING_USE_SIMPLE_KEY = "incoming_user_simple";  //接收来电时的dialog样式是否采用简洁模式(默认为false)
	public static final String CALL_WIDGET_BUTTON_CAMERA_OFF_KEY = "button_camera_off";	//关闭摄像头按钮
	public static final String CALL_WIDGET_BUTTON_ANSWER_CAMERA_OFF_KEY = "answer_camera_off";//关闭本地视频显示屏
	public static final String CALL_WIDGET_BUTTON_DISPLAY_SHRINK_KEY = "button_display_shrink";//小屏，悬浮
	public static final String CALL_WIDGET_BUTTON_REDIAL_KEY        = "button_redial";//重拨按钮
	public static final String CALL_WIDGET_BUTTON_CAMERA_SWITCH_KEY = "button_camera_switch";//前后摄像头切换

	public static final int BITRATE_MODE_NANO    = 0;
	public static final int BITRATE_MODE_MIN     = 1;
	public static final int BITRATE_MODE_LOW     = 2;
	public static final int BITRATE_MODE_NORMAL  = 3;
	public static final int BITRATE_MODE_720P    = 4;           // 开启CAPTURE_720P_KEY时返回
	
	//audio control
	public static final String CALL_AUDIO_OPEN_SPEAKER    = "open_speaker";//保持默认开启扬声器
	
	/**
	 * Shared store for the capacity flags and the small view size and position. It is created by
	 * whichever setter runs first, so every getter must handle null.
	 */
	static private Map<String, String> configMap;

	public JusCallConfig() {
	}

	/**
	 * Sets a fixed bitrate mode (1) and resolution (240x240). The given value is not used.
	 * @param mode ignored
	 */
	public static void setBitrateMode(int mode) {
        // The native mode is always 1 here, so getBitrateMode afterwards reports BITRATE_MODE_MIN
        // whatever the argument was.
        MtcMdm.Mtc_MdmAnSetBitrateMode(1);
        MtcMdm.Mtc_MdmAnSetResolution(240, 240);// 设置主流的分辨率
	}

	/**
	 * Gets the current bitrate mode.
	 * @return Current Bitrate mode. It can be one of the {@link #BITRATE_MODE_MIN}, {@link #BITRATE_MODE_LOW},{@link #BITRATE_MODE_NORMAL}, {@link #BITRATE_MODE_720P}
	 */
	public static int getBitrateMode() {
		// The native mode is mapped here, so 1 gives MIN, 2 gives LOW and every other value, 0
		// included, takes the default branch. BITRATE_MODE_NANO is never returned.
		int mode = MtcMdm.Mtc_MdmAnGetBitrateMode();
		switch (mode) {
			case 1:
				mode = BITRATE_MODE_MIN;
				break;
			case 2:
				mode = BITRATE_MODE_LOW;
				break;
			// With the native mode at 3 and CAPTURE_720P_KEY set to true, this returns
			// BITRATE_MODE_720P instead of NORMAL. The result depends on the capacity flag as well
			// as the native setting.
			default:
				//如果开启了720P采集，就返回BITRATE_MODE_720P
				if (getCapacityEnabled(CAPTURE_720P_KEY)) {
					mode = BITRATE_MODE_720P;
				}else {
					mode = BITRATE_MODE_NORMAL;
				}
				break;
		}

		return mode;
	}

	/**
	 * 设置自定义控件进行展示，传入null时保持原值。
	 *
	 * @param customView The custom view
	 */
    public static void setCustomView(ViewGroup customView) {
        // sCustomView is assigned only here, so once a view is set it cannot be cleared through
        // this class.
        if (customView != null) {
            sCustomView = customView;
        }
    }

	/**
	 * 获取自定义控件（如果调用过setCustomView）.
	 * @return 自定义view
	 */
	public static ViewGroup getCustomView() {
		return sCustomView;
	}

	/**
	 * 使能JusCall的功能，如果不设置则采用默认值
	 *
	 * @param key 配置项
	 * @param enabled 配置值
	 *
	 */
	public static void setCapacityEnabled(String key,boolean enabled){
		if (TextUtils.isEmpty(key)){
			return;
		}
		if (configMap == null){
			configMap = new HashMap<>();
		}
		// Flags are stored as "true" or "false" strings and read back with Boolean.parseBoolean.
		configMap.put(key,String.valueOf(enabled));
	}

	/**
	 * 获取JusCall功能使能值，如果没有设置则采用默认值
	 *
	 * @param key 配置项
	 * @return 已设置的值；未设置时ORIENTATION_ENABLED_KEY和CHECK_FLOWT_WINDOW_PERMISSION为true，其余为false
	 *
	 */
	public static boolean getCapacityEnabled(String key){
		// A null or empty key never matches the map and falls through to the defaults, which gives
		// false.
		if (!TextUtils.isEmpty(key) && configMap != null && configMap.containsKey(key)) {
			final String s = configMap.get(key);
			return Boolean.parseBoolean(s);
		}else {
			//如果配置表没有该值则采用默认值
			if (ORIENTATION_ENABLED_KEY.equals(key)){
				return true;
			}else if (CHECK_FLOWT_WINDOW_PERMISSION.equals(key)){
				return true;
			}else {
				// Only ORIENTATION_ENABLED_KEY and CHECK_FLOWT_WINDOW_PERMISSION default to true
				// when unset.
				return false;
			}
		}
	}

    private static final String SMALL_VIEW_SIZE = "small_view_size";
    private static final String SMALL_VIEW_X = "small_view_x";
    private static final String SMALL_VIEW_Y = "small_view_y";

    /**
     * 用于悬浮窗的初始化大小 range:0.04~0.25
     *
     * @param scale the scale of the screen size
     */
    public static void setSmallViewSize(float scale) {
        // Clamped to 0.04 to 0.25, so 0.5 is stored as 0.25 and 0.01 as 0.04.
        if (scale > 0.25) {
            scale = 0.25f;
        } else if (scale < 0.04) {
            scale = 0.04f;
        }
        if (configMap == null) {
            configMap = new HashMap<>();
        }
        configMap.put(SMALL_VIEW_SIZE, Float.toString(scale));
    }

    /**
     * 获取悬浮窗的比例
     *
     * @return float the scale of the screen size
     */
    public static float getSmallViewSize() {
        if (configMap != null && configMap.containsKey(SMALL_VIEW_SIZE)) {
            String s = configMap.get(SMALL_VIEW_SIZE);
            return Float.valueOf(s);
        } else {
            // The unset default of 0.042 lies inside the clamped range.
            return 0.042f;
        }
    }

    /**
     * 用于悬浮窗的初始化位置 0 ~ 1
     *
     * @param x the distance to the left screen edge
     * @param y the distance to the top screen edge
     */
    public static void setSmallViewLocate(float x, float y) {
        // Both coordinates are clamped to 0 to 1, so (1.5, -0.2) is stored as (1, 0).
        if (x > 1) {
            x = 1;
        } else if (x < 0) {
            x = 0;
        }
        if (y > 1) {
            y = 1;
        } else if (y < 0) {
            y = 0;
        }
        if (configMap == null) {
            configMap = new HashMap<>();
        }
        // X and Y are always written together, so the getter sees either both or neither.
        configMap.put(SMALL_VIEW_X, Float.toString(x));
        configMap.put(SMALL_VIEW_Y, Float.toString(y));
    }

    /**
     * 悬浮窗的初始化位置
     *
     * @return String[2] 0:the distance to the left screen edge ,1:the distance to the top screen edge; empty if not set
     */
    public static String[] getSmallViewLocate() {
        if (configMap != null
                && configMap.containsKey(SMALL_VIEW_X)
                && configMap.containsKey(SMALL_VIEW_Y)) {
            String x = configMap.get(SMALL_VIEW_X);
			String y = configMap.get(SMALL_VIEW_Y);
            return new String[] { x, y };
        } else {
			// Returns a zero-length array when unset, so callers must check the length before
			// indexing 0 or 1.
			return new String[] {};
		}
    }

	/**
	 * 设置图像的名字，和所在的文件夹类型。默认为drawable下名字为ic_launcher命名的图标
	 *
	 * @param isDrawableDir 默认图像所在的文件夹名称是否为drawable.
	 * @param drawableName Custom icon name
	 */
	public static void setNotificationBarIconName(boolean isDrawableDir, String drawableName) {
		// The directory flag is always updated, but the icon name changes only for a non-empty
		// value, so the previous name is kept.
		sIsDrawableDir = isDrawableDir;

		if (!TextUtils.isEmpty(drawableName)) {
			sNotificationBarIconName = drawableName;
		}
	}

	public static boolean isDrawableDir() {
		return sIsDrawableDir;
	}

	public static String getNotificationBarIconName() {
		return sNotificationBarIconName;
	}


	// Returns notification bar back action.
	static public String getBackIntentAction() {
		return sBackIntentAction;
	}

	/**
	 * Sets the back intent action.
	 *
	 * @param intentAction the action of the back intent
	 */
	static public void setBackIntentAction(String intentAction) {
		// Stored as given, with no null or empty check.
		sBackIntentAction = intentAction;
	}

	/**
	 * Sets auto answer.
	 * @param autoAnswer The parameter describes if enable auto answer or not.
	 * @param withVideo The parameter is used only when autoAnswer is true. It describes if auto answer with video or not.
	 */
	static public void setAutoAnswer(boolean autoAnswer, boolean withVideo) {
		sIsAutoAnswerEnable = autoAnswer;
		// Stored even when autoAnswer is false. The getter returns it regardless.
		sIsAutoAnswerWithVideo = withVideo;
	}

	/**
	 * @return return true if enable auto-answer, otherwise false.
	 */
	static public boolean getIsAutoAnswerEnable() {
		return sIsAutoAnswerEnable;
	}

	/**
	 * @return If auto answer is enabled, whether to answer with user's local video.
	 */
	static public boolean getIsAutoAnswerWithVideo() {
		return sIsAutoAnswerWithVideo;
	}

	static public void setSystemBackButtonAction(int type) {
		// Stored as given and not checked against the three SYSTEM_BACK_BUTTON_ACTION constants.
		sysBackAction = type;
	}

	static public int getSystemBackButtonAction() {
		return sysBackAction;
	}
	
	/**
	 * 设置语音语言
	 *
	 * @param type LANGUAGE_DEFAULT, LANGUAGE_ENGLISH, LANGUAGE_ZH_CN
	 *
	 */
	static public void setLanguage(String type) {
		language = type;
	}
	
	/**
	 * 获取语言设置
	 *
	 * @return LANGUAGE_DEFAULT, LANGUAGE_ENGLISH, LANGUAGE_ZH_CN
	 *
	 */
	static protected String getLanguage() {
		return language;
	}
}
