/*
 * Drives the home screen: once views are bound it builds five tab fragments, shows the first, and
 * swaps pages by hiding the previous fragment and adding or showing the selected one, resetting
 * the title bar per tab. A background task asks the server for channel config and posts 100 or 200
 * to a handler; 100 hides the welfare entry and its dot. The welfare offer and the dot flag live
 * in the "welfare_data" shared preferences, which showWelfare, the popup buttons, the entry
 * listener and updateWelfareEntrance all read or write. onStart and onStop register and clear a
 * call view delegate with CallManager.
 */
package com.obdevex.kids.ui.home;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.CallViewDelegate;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryChannelConfigParams;
import com.obdevex.kids.network.response.QueryChannelConfigResult;
import com.obdevex.kids.ui.browser.WelfareDetailActivity_;
import com.obdevex.kids.ui.jaltalor.ImageLoaderUtil;
import com.obdevex.kids.ui.home.fragment.ChatFragment;
import com.obdevex.kids.ui.home.fragment.MallFragment;
import com.obdevex.kids.ui.home.fragment.SettingsFragmentV4;
import com.obdevex.kids.ui.home.fragment.StudyFragment;
import com.obdevex.kids.ui.home.fragment.WatchFragment;
import com.obdevex.kids.ui.invite.InviteActivity_;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.obdevex.kids.ui.welfare.WelFareData;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.DividerItemDecoration;
import com.obdevex.kids.view.ListPopupWindow;
import com.obdevex.kids.view.RecyclerItemClickListener;
import com.obdevex.kids.view.Title;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class HomeViewDelegateImp extends SimpleViewDelegate implements HomeViewDelegate,IHandler{
	@RootContext
	BaseActivity context;
	@ViewById(R.id.tabLayout)
	TabLayout tabLayout;
	@ViewById(R.id.title)
	Title title;
	@ViewById(R.id.view_dot)
	View view_dot;
	/**
	 * Tab pages in tab order, so an index here equals a TabLayout position; onTabSelected,
	 * setupTitle and selectStoreFragment all rely on that (3 is MallFragment).
	 */
	private ArrayList<BaseFragment> fragments;
	@ViewById(R.id.welfare_iv)
	ImageView welfare_iv;

	PopupWindow welfarePop;
	/**
	 * Selected tab index, copied from lastPosition on each selection; the welfare code uses it to
	 * show the dot and arrow only on tab 0.
	 */
	int currentFragment = 0;
	private ListPopupWindow popupWindow;
	/**
	 * Position of the fragment now shown; starts at 0 to match the fragment committed in
	 * afterViews.
	 */
	private int lastPosition;
	/**
	 * Dot views taken from the custom tab views in initTab (tab 0 here, tab 2 in red_point2); null
	 * until initTab runs.
	 */
	private View red_point;
	private View red_point2;
	private InviteAdapter inviteAdapter;
	private int offsetX;
	private int offsetY;
	private CustomDialog inviteDialog;
	List<Terminal> terminals;
	ImageLoaderUtil imageLoaderUtil;
	private CallViewDelegate callViewDelegate;
	/**
	 * When false, afterViews returns before building anything, so it must be set before the views
	 * are bound to take effect.
	 */
	private boolean enable = true;
	/**
	 * Receives the 100/200 results posted by MyAsyncTask; built with this IHandler so they reach
	 * handleMessage.
	 */
	Handler handler = new StaticHandler(this);

	@Override
	public void setChatRedPointVisiable(boolean visiable) {
		// red_point exists only after initTab, so this must not be called before afterViews has
		// built the tabs.
		red_point.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setNewsRedPointVisiable(boolean visiable) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	public void onDestroy() {
		if (welfarePop != null && welfarePop.isShowing()) {
			welfarePop.dismiss();
		}
		context = null;
	}

	public void setEnable(boolean enable){
		this.enable = enable;
	}

	/**
	 * Time of the last back press, used for press-twice-to-exit
	 */
	private long pressedTime = 0L;

	@AfterViews
	void afterViews() {
		if (!enable) return;
		fragments = new ArrayList<>();
		fragments.add(new ChatFragment());
		fragments.add(new WatchFragment());
		fragments.add(new StudyFragment());
		fragments.add(new MallFragment());
		fragments.add(new SettingsFragmentV4());
		// Only tab 0 is placed now, with replace so the container holds just that page; the others
		// are added on first selection.
		context.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments.get(0)).commit();
		initTab();
		setupTitle(0);
		// Tab 2 starts with its dot shown; it is hidden once that tab is selected.
		red_point2.setVisibility(View.VISIBLE);
		initWelfare();
		imageLoaderUtil = ImageLoaderUtil.getInstance(context);
	}

	/**
	 * Inflates one custom tab view per fragment with its icon and text, and keeps the dot views of
	 * tabs 0 and 2.
	 */
	private void initTab() {
		LayoutInflater inflater = LayoutInflater.from(context);
		int count = fragments.size();
		for (int i = 0; i < count; i++) {
			BaseFragment fragment = fragments.get(i);
			View tabView = inflater.inflate(R.layout.tab_with_icon, null, false);
			if (i == 0) {
				red_point = tabView.findViewById(R.id.red_point);
			}
			if (i == 2) {
				red_point2 = tabView.findViewById(R.id.red_point);
			}
			((ImageView) tabView.findViewById(R.id.tab_icon)).setImageResource(fragment.getTabImageId());
			((TextView) tabView.findViewById(R.id.tab_text)).setText(fragment.getTabTextId());
			// Passing i == 0 selects only the first tab, and this happens before the listener
			// below is attached, so no selection callback fires for it.
			tabLayout.addTab(tabLayout.newTab().setCustomView(tabView), i == 0);
		}
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int page = tab.getPosition();
				// Selecting the page already shown does nothing.
				if (page == lastPosition)
					return;
				// The previous page is hidden, not removed, so its state is kept; a page already
				// added is just shown, otherwise it is added now. Example: going from tab 0 to tab
				// 3 the first time hides ChatFragment and adds MallFragment; returning to tab 3
				// later only shows it.
				if (fragments.get(page).isAdded())
					context.getSupportFragmentManager().beginTransaction().hide(fragments.get(lastPosition)).show(fragments.get(page)).commit();
				else
					context.getSupportFragmentManager().beginTransaction().hide(fragments.get(lastPosition)).add(R.id.container, fragments.get(page)).commit();
				lastPosition = page;
				setupTitle(lastPosition);

				if (page == 2) {
					red_point2.setVisibility(View.GONE);
				}
				currentFragment = page;
				// The welfare dot depends on the tab, so it is refreshed after every switch.
				updateWelfareEntrance();

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

	}

	/**
	 * Tabs 0 and 1 get a title with an add button that opens the add-watch popup, tabs 2 and 3
	 * hide the title bar, and any other page shows the profile title; reset clears what the
	 * previous tab set.
	 */
	private void setupTitle(int page) {

		if (page == 0) {
			title.setVisibility(View.VISIBLE);
			title.reset();
			title.setTitle(R.string.chat);
			title.setLeftButton(R.mipmap.add_icon, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddWatchDialog(v);
				}
			});
		} else if (page == 1) {
			title.setVisibility(View.VISIBLE);
			title.reset();
			title.setTitle(R.string.child);
			title.setLeftButton(R.mipmap.add_icon, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddWatchDialog(v);
				}
			});
		} else if (page == 2) {
			title.setVisibility(View.GONE);
		} else if (page == 3) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.reset();
			title.setTitle(R.string.profile);

		}
	}

	@Override
	public void onBackPressed() {
		BaseFragment currentFragment = fragments.get(lastPosition);
		if (currentFragment instanceof StudyFragment) {
			if (((StudyFragment) currentFragment).onBackPressed()) {
				return;
			}
		}
		if (currentFragment instanceof MallFragment) {
			if (((MallFragment) currentFragment).onBackPressed()) {
				return;
			}
		}

		long pressed = SystemClock.elapsedRealtime();
		if (pressed - pressedTime > 2000) {
			PromptUtil.toast(context, R.string.press_to_exit);
			pressedTime = pressed;
		} else {
			context.finish();
		}

	}

	@Override
	public void setTerminals(List<Terminal> terminals) {
		this.terminals = terminals;
	}

	@Override
	public void showAddWatchDialog(View view) {
		if (popupWindow == null) {
			popupWindow = new ListPopupWindow.Builder(context)
					.addButton(R.string.add_watch, R.drawable.icon_scan, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							if (PermissionsUtil.checkCameraPermission(context, true)) {
								context.startActivity(new Intent(context, ScanActivity_.class));
							}

						}
					}).addButton(R.string.invite, R.drawable.icon_invite, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							showInviteDialog();
						}
					}).build();
		}
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * With no terminals it falls back to the scanner, with exactly one it opens the invite screen
	 * for it directly, and with two or more it shows a list to pick one.
	 */
	private void showInviteDialog() {
		if (terminals == null || terminals.size() == 0) {
			if (PermissionsUtil.checkCameraPermission(context, true)) {
				context.startActivity(new Intent(context, ScanActivity_.class));
			}
			return;
		}
		if (terminals.size() == 1) {
			Intent intent = new Intent(context, InviteActivity_.class);
			intent.putExtra("terminal", terminals.get(0));
			context.startActivity(intent);
			return;
		}
		// Dialog and adapter are built once; later calls only hand the current terminals to the
		// adapter before showing.
		if (inviteDialog == null) {
			RecyclerView recycler_view = (RecyclerView) View.inflate(context, R.layout.dialog_invite, null);
			recycler_view.setLayoutManager(new LinearLayoutManager(context));
			recycler_view.setHasFixedSize(true);
			recycler_view.addItemDecoration(new DividerItemDecoration(context));

			inviteAdapter = new InviteAdapter(context.getLayoutInflater());
			recycler_view.setAdapter(inviteAdapter);
			recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, recycler_view, new RecyclerItemClickListener.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					if (inviteDialog != null) {
						inviteDialog.dismiss();
						Intent intent = new Intent(context, InviteActivity_.class);
						// position indexes terminals, the same list given to the adapter just
						// before the dialog was shown.
						intent.putExtra("terminal", terminals.get(position));
						context.startActivity(intent);
					}
				}

				@Override
				public void onItemLongClick(View view, int position) {

				}
			}));
			inviteDialog = new CustomDialog.Builder(context).setTitle(R.string.invite).setCustomView(recycler_view).setPositiveButton(R.string.cancel, null).build();
		}
		inviteAdapter.setData(terminals);
		inviteDialog.show();
	}

	@Override
	public void onStart() {
		// add call view delegate for call manager
		if (callViewDelegate == null) {
			callViewDelegate = new CallViewDelegate(context);
		}
		CallManager.setCallViewDelegate(callViewDelegate);
	}

	@Override
	public void onStop() {
		// clear the callManager's call view delegate when stopped
		CallManager.clearCallViewDelegate(callViewDelegate);
	}

	/**
	 * Wires the entry icon and starts the config query off the main thread; its result arrives in
	 * handleMessage.
	 */
	private void initWelfare() {
		welfare_iv.setOnClickListener(new WelfareEntryClickListener(this));
		new MyAsyncTask().execute();
	}

	/**
	 * Builds a full-screen popup from the offer, showing the layout picked by tflag, and dims the
	 * window to 0.65 alpha while it shows, restoring 1 on dismiss. Tapping the offer opens its
	 * page and stores show_dot "0"; closing stores "1" and shows the dot if tab 0 is active.
	 */
	final void showWelfarePop(final WelFareData data) {
		View v = LayoutInflater.from(context).inflate(R.layout.popupwindow_welfare, null);
		final View xianshi = context.findViewById(R.id.activity_home);

		// Overwrites welfarePop; showWelfare dismisses a showing one before calling this.
		welfarePop = new PopupWindow(v, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
		TextView title = (TextView) v.findViewById(R.id.title);
		ImageView welfare_arrow = (ImageView) v.findViewById(R.id.welfare_arrow);
		// The arrow is shown only over tab 0.
		if (currentFragment == 0) {
			welfare_arrow.setVisibility(View.VISIBLE);
		} else {
			welfare_arrow.setVisibility(View.GONE);
		}
		title.setText(data.title);

		// tflag：类别标志，1：文本；2：图片；3：视频；4：直接显示

		if (Integer.valueOf(data.tflag) == 1) {  //文本
			v.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			TextView title1 = (TextView) v.findViewById(R.id.title1);
			// The stored text holds literal backslash-n pairs, which are turned into real line
			// breaks here and in the other layouts.
			title1.setText(data.descinfo.replace("\\n", "\n"));
		}

		if (Integer.valueOf(data.tflag) == 2) {  //图片
			v.findViewById(R.id.layout2).setVisibility(View.VISIBLE);
			TextView title2 = (TextView) v.findViewById(R.id.title2);
			ImageView img2 = (ImageView) v.findViewById(R.id.image2);
			title2.setText(data.descinfo.replace("\\n", "\n"));
			// imageLoaderUtil is set at the end of afterViews, so an image offer needs this to run
			// after that.
			imageLoaderUtil.displayImage(img2, data.imgurl);
		}

		if (Integer.valueOf(data.tflag) == 3) { //视频

			v.findViewById(R.id.layout3).setVisibility(View.VISIBLE);
			v.findViewById(R.id.video_preview_iv);
			v.findViewById(R.id.video_play);
			v.findViewById(R.id.video_webView);
			TextView title3 = (TextView) v.findViewById(R.id.title3);
			title3.setText(data.descinfo.replace("\\n", "\n"));

		}

		if (Integer.valueOf(data.tflag) == 4) { //直接显示
			v.findViewById(R.id.layout4).setVisibility(View.VISIBLE);
			TextView title4 = (TextView) v.findViewById(R.id.title4);
			title4.setText(data.descinfo.replace("\\n", "\n"));
		}

		v.findViewById(R.id.welfare_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WelfareDetailActivity_.class);
				intent.putExtra("url", data.htmlurl);
				intent.putExtra("jump_back", "1");
				context.startActivity(intent);
				welfarePop.dismiss();
				view_dot.setVisibility(View.GONE);
				// show_dot "0" marks the offer as opened, so updateWelfareEntrance stops showing
				// the dot.
				setDotShow("0");
			}
		});

		v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				welfarePop.dismiss();
				// show_dot "1" keeps the dot as a reminder of an offer not opened yet.
				setDotShow("1");

				if (currentFragment == 0) {
					view_dot.setVisibility(View.VISIBLE);
				}
			}
		});

		welfarePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 如果welfarePop一消失，给pop之下添加的tran照常产生.将通过以下代码清除tran
				WindowManager.LayoutParams lp = context.getWindow().getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
			}
		});
		// 给welfarePop之下添加tran
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.65f;
		context.getWindow().setAttributes(lp);

		// Touches outside do not dismiss it; the offer and close views are the ways out.
		welfarePop.setFocusable(false);
		welfarePop.setTouchable(true);
		welfarePop.setOutsideTouchable(false);
		welfarePop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		welfarePop.setAnimationStyle(R.style.pop_insert_from_bottom);//有动画效果
		welfarePop.showAtLocation(xianshi, Gravity.CENTER, 0, 0);
	}

	@Override
	public void showWelfare() {
		SharedPreferences preferences = context.getSharedPreferences("welfare_data", context.MODE_PRIVATE);
		String iftanchu = preferences.getString("iftanchu", ""); //0:禁止弹出；1：允许弹出；
		if ("1".equals(iftanchu)) {

			final WelFareData data = new WelFareData();
			data.title = preferences.getString("title", "");
			data.descinfo = preferences.getString("descinfo", "");
			data.tflag = preferences.getString("tflag", "");
			data.htmlurl = preferences.getString("htmlurl", "");
			data.imgurl = preferences.getString("imgurl", "");
			data.mediaurl = preferences.getString("mediaurl", "");

			if (welfarePop != null && welfarePop.isShowing()) {
				welfarePop.dismiss();
			}
			String isread = preferences.getString("isread", "");//是否已阅读0：未阅读；1：已阅读
			if (!isread.equals("1")) {
				showWelfarePop(data);
			}
		} else {
			setDotShow("1");
			if (currentFragment == 0) {
				view_dot.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * commit writes synchronously, so getDotShow sees the new value at once.
	 */
	final void setDotShow(String dot_show) {
		SharedPreferences preferences = context.getSharedPreferences("welfare_data", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("show_dot", dot_show);
		editor.commit();
	}


	/**
	 * Defaults to "0", meaning no dot, when nothing was stored.
	 */
	private String getDotShow() {

		SharedPreferences preferences = context.getSharedPreferences("welfare_data", context.MODE_PRIVATE);
		String dot_show = preferences.getString("show_dot", "0");
		return dot_show;

	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = context.getSharedPreferences("welfare_data", context.MODE_PRIVATE);
		if (welfarePop != null && welfarePop.isShowing()) {
			String isread = preferences.getString("isread", "");
			if (isread.equals("1")) {
				welfarePop.dismiss();
			}
		}

	}

	private void updateWelfareEntrance() {
		// The dot of an offer not opened yet ("1") shows on tab 0 only, while the entry shows.
		boolean dot = currentFragment == 0 && "1".equals(getDotShow()) && welfare_iv.getVisibility() == View.VISIBLE;
		view_dot.setVisibility(dot ? View.VISIBLE : View.GONE);
	}



	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 100:
				welfare_iv.setVisibility(View.GONE);
				view_dot.setVisibility(View.GONE);
				break;
			case 200:
				break;
		}
	}


	/**
	 * Runs queryconfig off the main thread because it makes a blocking socket request, then posts
	 * the outcome to handler.
	 */
	class MyAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			boolean result = queryconfig();
			if (result) {
				handler.sendEmptyMessage(200);
			} else {

				handler.sendEmptyMessage(100);
			}

			return null;
		}

	}

	/**
	 * Returns true only for a response with code 0 whose result.spareone is not "1", after saving
	 * that flag through AppDefault; a null response or another code gives false. Example: code 0
	 * with spareone "0" gives true and message 200.
	 */
	public boolean queryconfig() { //  判断是否要展示福利页面
		QueryChannelConfigParams queryChannelConfigParams = new QueryChannelConfigParams();
		NetworkClient network = MyApplication.getInstance().getNetworkClient();
		QueryChannelConfigResult res = network.socketBlockingRequest(QueryChannelConfigResult.class, queryChannelConfigParams);
		if (res != null && res.code == 0) {
			AppDefault default1 = new AppDefault();
			default1.setIsShowWelfare(!res.result.spareone.equals("1"));
			if (res.result.spareone.equals("1")) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void selectStoreFragment() {
		tabLayout.getTabAt(3).select(); // the store tab, MallFragment
	}
}
