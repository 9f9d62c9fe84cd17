/*
 * Runs the content screens end to end against an in-process vendor server. setUp creates a fresh
 * account and a watch bound to it, posts location, steps and weather through device endpoints,
 * logs in at the launcher and keeps the home intent the login fires. Tests reach screens through
 * home's tabs and the watch card, or build them straight from an intent. Each screen a tap starts
 * is then built from the intent it fired. Every controller built is recorded so tearDown can pause
 * and stop it; CoreService, created only when home is first built, is destroyed there too.
 */
package com.obdevex.kids.ui.content;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdevex.kids.R;
import com.obdevex.kids.TestServer;
import com.obdevex.kids.TestUi;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.components.GetChannelConfigIntentService;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.LoadTerminalList2;
import com.obdevex.kids.ui.banner.BannerView;
import com.obdevex.kids.ui.banner.BannerView2;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.browser.WelfareDetailActivity_;
import com.obdevex.kids.ui.growup.GrowUpActivity_;
import com.obdevex.kids.ui.iknowledge.ChildQuestionActivity_;
import com.obdevex.kids.ui.iknowledgenew.KnowledgeActivity_;
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecycleAdapter;
import com.obdevex.kids.ui.oscardactivity.OscardActivity_;
import com.obdevex.kids.ui.oscardshowactivity.OscardShowActivity_;
import com.obdevex.kids.ui.pedometer.PedometerActivity_;
import com.obdevex.kids.ui.weather.WeatherActivity_;
import com.obdevex.kids.ui.wise.JaltalorListActivity_;
import com.obdevex.kids.ui.wise.WiseActivity_;
import com.obdevex.kids.ui.youzan.YouzanActivity;
import com.obdevex.kids.utils.AppDefault;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Observable;
import vendorserver.ContentCommands;
import vendorserver.HomeCommands;
import vendorserver.Store;
import vendorserver.VendorServer;

import static com.obdevex.kids.TestUi.nextTicking;
import static com.obdevex.kids.TestUi.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content jobs, logged in at the launcher and reached through home's tabs and the watch card. News, the knowledge
 * history and banners have no way in from the live home screen (only the unbuilt news/read fragments open them): opened directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Seeds phone numbers per run: millis % 1000000 gives 0..999999, times 100 gives at most
     * 99,999,900. Added to 13,700,000,000, every number stays 11 digits starting with 137. Each
     * setUp takes the next value.
     */
    private static final AtomicLong PHONE = new AtomicLong(13700000000L + System.currentTimeMillis() % 1000000 * 100);
    /**
     * Every activity controller built during a test, including the launcher, so tearDown can pause
     * and stop each one.
     */
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();
    /**
     * Null until tab() first builds home, so tearDown destroys it only when it exists.
     */
    private ServiceController<CoreService> core;
    VendorServer server;
    Store.Account me;
    HomeCommands.Watch watch;
    Activity login, home;
    Intent homeIntent;

    /** A watch in Xiamen that reports steps and takes downloads, the city's forecast; then log in at the launcher. */
    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        String phone = String.valueOf(PHONE.incrementAndGet());
        me = server.store.newAccount(phone);
        me.country = "86";
        me.password = "secret1";
        // Derived from the phone: "86", then the phone without its first digit, then "2". For
        // example 13700000001 gives "8637000000012".
        String imei = "86" + phone.substring(1) + "2";
        // Device endpoints post the watch's position and name, its step count and the forecast for
        // the district before login, so the card screens have data to show.
        TestServer.device("/device/location?imei=" + imei + "&lat=24.4470&lng=118.0670&name=Kid");
        TestServer.device("/device/steps?imei=" + imei + "&steps=4321");
        TestServer.device("/device/weather?city=" + URLEncoder.encode("思明区", "UTF-8") + "&code=100&text=sunny&min=18&max=26");
        // The watch record appears in the store once the device has posted under this imei.
        watch = server.store.watches.get(imei);
        watch.owner = me.userid;
        // Index 32 of strparm is set to "1" for this watch before login.
        watch.strparm[32] = "1";
        HomeCommands.Binding b = new HomeCommands.Binding();
        b.userid = me.userid;
        // A random 16-character hex id for this binding.
        b.userterminalid = Store.random(16, "0123456789abcdef");
        b.isPass = "1";
        watch.bindings.put(me.userid, b);
        ActivityController<? extends Activity> launcher = TestUi.logIn(phone, "secret1");
        built.add(launcher);
        login = launcher.get();
        // Login only fires the home intent; home itself is built lazily in tab().
        homeIntent = nextTicking(login);
    }

    @After
    public void tearDown() {
        // Stopping every recorded controller ends the activities left over from this test.
        for (ActivityController<? extends Activity> c : built) c.pause().stop();
        if (core != null) core.destroy();
    }

    /**
     * Records the controller so tearDown stops it, and returns the created activity.
     */
    Activity build(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = TestUi.build(intent);
        built.add(c);
        return c.get();
    }

    /**
     * Builds whatever activity the given screen has just started, waiting with ticking time until
     * it fires an intent.
     */
    Activity next(Activity from) throws Exception {
        return build(nextTicking(from));
    }

    /** Home's tab at index (1 the watch, 3 the mall): the shown fragment's view. The system's CoreService binding is handed over here. */
    View tab(int index) throws Exception {
        // Home is built once per test. The CoreService binder is registered with the shadow
        // application first, so home's bindService gets the created service.
        if (home == null) {
            Intent service = new Intent(login, CoreService.class);
            core = Robolectric.buildService(CoreService.class, service).create();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(login, CoreService.class), core.get().onBind(service));
            home = build(homeIntent);
        }
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // Idling the main looper lets the tab switch show its fragment before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.container && !f.isHidden()) return f.getView();
        throw new AssertionError("no tab " + index);
    }

    /** Taps the watch card's view id once it shows; the screen it opens. */
    Activity card(int id) throws Exception {
        View page = tab(1);
        // The card's views appear only after the watch data loads, so it waits until the view
        // exists and is shown.
        waitTicking(() -> page.findViewById(id) != null && page.findViewById(id).isShown());
        page.findViewById(id).performClick();
        return next(home);
    }

    static String loaded(Activity a) {
        View v = a.findViewById(R.id.webView);
        // Two WebView types occur. The platform one is read through its shadow's last loaded URL,
        // and any other view under R.id.webView is cast to the tencent WebView and asked for
        // getUrl.
        return v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : ((com.tencent.smtt.sdk.WebView) v).getUrl();
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolling, then idling, lays out the row. If the position still has no holder, the
        // result is null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The page the pager shows now. */
    static View page(ViewPager pager, int item) {
        // Without smooth scrolling the page is placed at once. Each page sits at left = item ×
        // width, so on a 360-pixel pager item 2 is the child at 720. Children are matched by
        // position, not by child index.
        pager.setCurrentItem(item, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == item * pager.getWidth()) return pager.getChildAt(i);
        throw new AssertionError("no page " + item);
    }

    @Test
    public void newsListOpensAnItemAndLoadsMore() throws Exception {
        Activity news = build(new Intent(login, JaltalorListActivity_.class).putExtra("channelName", "Top").putExtra("jaltalorUid", "u1").putExtra("channelCode", "90007"));
        RecyclerView list = news.findViewById(R.id.recycler_view);
        LoadMoreRecycleAdapter<?> adapter = (LoadMoreRecycleAdapter<?>) list.getAdapter();
        // Ten items make the first page. The first row's title ends in 30, counting down to story
        // 1 at row 29.
        waitTicking(() -> adapter.getDataSize() == 10);
        View first = row(list, 0).itemView;
        assertEquals("Channel 90007 story 30", ((TextView) first.findViewById(R.id.title1)).getText().toString());
        first.findViewById(R.id.layout1).performClick();
        Activity article = next(news);
        assertTrue(article instanceof WiseActivity_);
        assertEquals(server.url("/jaltalor/90007/30.html"), loaded(article));

        // Each scroll far past the end asks for the next page, 10 items at a time: 20, then 30.
        for (int size = 20; size <= 30; size += 10) {
            list.scrollBy(0, 100000);
            int want = size;
            waitTicking(() -> adapter.getDataSize() == want);
        }
        // A further scroll finds nothing more, and the last adapter item becomes a footer reading
        // "No more".
        list.scrollBy(0, 100000);
        waitTicking(() -> "No more".equals(((TextView) row(list, adapter.getItemCount() - 1).itemView).getText().toString()));
        assertEquals("Channel 90007 story 1", ((TextView) row(list, 29).itemView.findViewById(R.id.title3)).getText().toString());
    }

    @Test
    public void bannerShowsServerBannersAndOpensOne() throws Exception {
        Activity host = build(new Intent(login, Activity.class));
        // The attribute bannerType "4" comes back as type=4 in the tapped banner's URL. The 12px
        // radius must reach the first corner of the image's rounding params.
        BannerView typed = new BannerView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bannerType, "4").addAttribute(R.attr.roundedCornerRadius, "12px").build(), 0);
        host.setContentView(typed);
        ViewPager typedPager = typed.findViewById(R.id.vp);
        waitTicking(() -> typedPager.getAdapter().getCount() == 3);
        assertEquals(12f, ((SimpleDraweeView) page(typedPager, 0)).getHierarchy().getRoundingParams().getCornersRadii()[0], 0);
        page(typedPager, 1).performClick();
        assertEquals(server.url("/eqchtml/GrowupHtml/banner2.html?type=4"), loaded(next(host)));

        // BannerView2's gpostion "5" likewise appears as gpostion=5 in the page it opens, which is
        // a BrowserActivity_.
        BannerView2 banner = new BannerView2(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gpostion, "5").addAttribute(R.attr.roundedCornerRadius, "12px").build());
        host.setContentView(banner);
        ViewPager pager = banner.findViewById(R.id.vp);
        waitTicking(() -> pager.getAdapter().getCount() == 3);
        assertEquals(12f, ((SimpleDraweeView) page(pager, 0)).getHierarchy().getRoundingParams().getCornersRadii()[0], 0);
        page(pager, 1).performClick();
        Activity page = next(host);
        assertTrue(page instanceof BrowserActivity_);
        assertEquals(server.url("/eqchtml/GrowupHtml/banner2.html?gpostion=5"), loaded(page));

        // The third banner leads to the shop screen instead of a browser.
        page(pager, 2).performClick();
        Activity shop = next(host);
        assertTrue(shop instanceof YouzanActivity);
        assertEquals(server.url("/v2/feature/youzan-shop"), ((WebView) shop.findViewById(R.id.view_hybrid)).getUrl());
    }

    @Test
    public void mallTabSignsInAndSharesThePage() throws Exception {
        View mall = tab(3);
        WebView shop = mall.findViewById(R.id.youzanBrowser);
        assertEquals(server.url("/v2/feature/eLbmZ05CB4"), shop.getUrl());
        // The cookie may be null at first; String.valueOf turns that into "null", so the wait
        // keeps polling instead of throwing. Signing in must set the user's userid and userkey as
        // a cookie for the shop URL.
        waitTicking(() -> String.valueOf(CookieManager.getInstance().getCookie(shop.getUrl())).contains("open_cookie_" + me.userid + "=" + me.userkey));
        mall.findViewById(R.id.yz_share2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).performClick();
        // The started intent carries the actual send intent in EXTRA_INTENT. Its text must end
        // with the shop page's path.
        Intent send = nextTicking(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/v2/feature/eLbmZ05CB4"));
    }

    @Test
    public void answerKnowledgeQuestionAndSeeItInHistory() throws Exception {
        // Builds the terminal the activity needs by running LoadTerminalList2 and taking the first
        // terminal of its first emission.
        Terminal terminal = Observable.create(new LoadTerminalList2()).blockingFirst().get(0);
        Intent intent = new Intent(login, KnowledgeActivity_.class).putExtra("terminal", terminal);
        Activity k = build(intent);
        TextView question = k.findViewById(R.id.knowledge_question_tv);
        waitTicking(() -> question.getText().length() > 0);
        String asked = question.getText().toString();
        // Praising shows the knowledge_good toast, moves on to a new question and raises the stars
        // to 1/5.
        k.findViewById(R.id.knowledge_praise_btn).performClick();
        waitTicking(() -> RuntimeEnvironment.getApplication().getString(R.string.knowledge_good).equals(ShadowToast.getTextOfLatestToast()));
        waitTicking(() -> !asked.equals(question.getText().toString()));
        TextView stars = k.findViewById(R.id.knowledge_stars_tv);
        assertEquals("1/5", stars.getText().toString());
        String second = question.getText().toString();
        // A second praise in the same visit must also count, giving 2/5.
        k.findViewById(R.id.knowledge_praise_btn).performClick(); // the next star in the same visit
        waitTicking(() -> !second.equals(question.getText().toString()));
        assertEquals("2/5", stars.getText().toString());

        // A fresh instance must reload both the 2/5 and a history of two answers. Row 1 is the
        // first question asked, with makeup hidden.
        Activity again = build(intent);
        waitTicking(() -> "2/5".equals(((TextView) again.findViewById(R.id.knowledge_stars_tv)).getText().toString()));
        RecyclerView history = again.findViewById(R.id.knowledge_history_rv);
        waitTicking(() -> ((LoadMoreRecycleAdapter<?>) history.getAdapter()).getDataSize() == 2);
        View old = row(history, 1).itemView;
        assertEquals(asked, ((TextView) old.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, old.findViewById(R.id.makeup).getVisibility());
    }

    @Test
    public void careTabShowsItsPageAndOpensALinkInTheBrowser() throws Exception {
        com.tencent.smtt.sdk.WebView care = tab(2).findViewById(R.id.study_webview);
        // The care tab's page is requested with the user's id as a query parameter.
        assertTrue(care.getUrl().startsWith(server.url("/eqchtml/GrowupHtml/love_study_List.html?userid=" + me.userid)));
        // Calling the client directly stands for tapping a link. The link must open in
        // BrowserActivity_ with the user's id appended to its own query.
        care.getWebViewClient().shouldOverrideUrlLoading(care, server.url("/eqchtml/GrowupHtml/lesson.html?id=7")); // a link tapped
        Activity browser = next(home);
        assertTrue(browser instanceof BrowserActivity_);
        assertTrue(loaded(browser).startsWith(server.url("/eqchtml/GrowupHtml/lesson.html?id=7&userid=" + me.userid)));
    }

    @Test
    public void answerTheWatchCardsQuestionAndPraiseIt() throws Exception {
        Activity q = card(R.id.application_3_rl);
        assertTrue(q instanceof ChildQuestionActivity_);
        TextView question = q.findViewById(R.id.question_tv), answer = q.findViewById(R.id.answer_tv);
        waitTicking(() -> question.getText().toString().startsWith("math question "));
        q.findViewById(R.id.frame_anim_iv).performClick(); // play the question's voice again: a math one has none
        assertEquals(q.getString(R.string.radio_con_not_play), ShadowToast.getTextOfLatestToast());
        q.findViewById(R.id.answer_btn).performClick();
        waitTicking(answer::isShown);
        // The shown answer is the question text with "question" replaced by "answer".
        assertEquals(question.getText().toString().replace("question", "answer"), answer.getText().toString());
        q.findViewById(R.id.reai_good_ibtn).performClick();
        assertEquals(1f, ((RatingBar) q.findViewById(R.id.ratingBar)).getRating(), 0);
        // Waits for the rating request to finish, so that reopening the card reads the saved
        // rating of 1.
        waitTicking(() -> !((ChildQuestionActivity_) q).isProgressShow());
        RatingBar again = card(R.id.application_3_rl).findViewById(R.id.ratingBar);
        waitTicking(() -> again.getRating() == 1f);
    }

    @Test
    public void browsePictureProductsAndSendOneToTheWatch() throws Exception {
        Activity shop = card(R.id.application_2_rl);
        assertTrue(shop instanceof OscardActivity_);
        RecyclerView list = shop.findViewById(R.id.recyclerview);
        // The product list holds three products. The first opens a show screen with four pictures.
        waitTicking(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).itemView.performClick();
        Activity show = next(shop);
        assertTrue(show instanceof OscardShowActivity_);
        RecyclerView pictures = show.findViewById(R.id.recyclerview);
        waitTicking(() -> pictures.getAdapter().getItemCount() == 4);
        show.findViewById(R.id.download_btn).performClick();
        // Downloading records "terminalid|p1" in the server's download set for this watch.
        waitTicking(() -> ContentCommands.of(server.store).downloads.contains(watch.terminalid + "|p1"));
    }

    @Test
    public void paidPictureProductStaysUnpaidAndIsNotSent() throws Exception {
        Activity shop = card(R.id.application_2_rl);
        RecyclerView list = shop.findViewById(R.id.recyclerview);
        waitTicking(() -> list.getAdapter().getItemCount() == 3);
        // Row 1 needs payment. Confirming the popup's ok_btn ends with the toast "支付失败", and no
        // download is recorded.
        row(list, 1).itemView.performClick();
        Activity show = next(shop);
        show.findViewById(R.id.download_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
        waitTicking(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ContentCommands.of(server.store).downloads.isEmpty());
    }

    @Test
    public void growupDiaryStepsAndWeatherOfTheWatch() throws Exception {
        // A "+" in the query stands for a space. The eqcname in the posted diary text shows up as
        // Kid, the name posted in setUp.
        TestServer.device("/device/diary?imei=" + watch.imei + "&content=eqcname+planted+a+tree");
        Activity diary = card(R.id.application_1_rl);
        assertTrue(diary instanceof GrowUpActivity_);
        LinearLayout rows = diary.findViewById(R.id.diary_list_ll);
        // The two diary rows may come in either order, so their texts are compared as a set.
        waitTicking(() -> rows.getChildCount() == 2);
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < 2; i++) texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.diary_content_tv)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Kid planted a tree", "Kid walked 4321 steps")), texts);

        Activity steps = card(R.id.pedometer_tv);
        assertTrue(steps instanceof PedometerActivity_);
        TextView today = steps.findViewById(R.id.pedometer_today_tv);
        waitTicking(() -> today.getText().toString().contains("4321"));

        TextView card = tab(1).findViewById(R.id.weather_tv);
        // The card's weather reads "18-26℃", taken from the min 18 and max 26 posted in setUp. The
        // weather screen names the city 厦门 for the watch's position.
        waitTicking(() -> "18-26℃".equals(card.getText().toString()));
        Activity weather = card(R.id.weather_tv);
        assertTrue(weather instanceof WeatherActivity_);
        assertEquals("厦门", ((TextView) weather.findViewById(R.id.weather_city_tv)).getText().toString());
        LinearLayout days = weather.findViewById(R.id.weather_list_ll);
        assertTrue(((TextView) days.getChildAt(0)).getText().toString().endsWith(" sunny 18~26°C"));
    }

    @Test
    public void welfareEntryOpensTheServersWelfarePage() throws Exception {
        server.store.welfare.put("htmlurl", server.url("/h5/welfare.html?id=7"));
        tab(0);
        // Welfare shows only once the channel config allows it.
        waitTicking(new AppDefault()::isShowWelfare); // the channel config allows welfare
        home.findViewById(R.id.welfare_iv).performClick(); // no new offer yet: the welfare list
        assertTrue(loaded(next(home)).startsWith(server.url("/eqchtml/GrowupHtml/welfare.html?userid=" + me.userid + "&userkey=" + me.userkey)));
        // Running the channel-config service directly, with a welfare htmlurl on the server, turns
        // on the first tab's dot. The next tap then opens WelfareDetailActivity_ on that URL with
        // userid and userkey appended.
        Robolectric.buildIntentService(GetChannelConfigIntentService.class, new Intent(home, GetChannelConfigIntentService.class)).handleIntent();
        assertTrue(home.findViewById(R.id.view_dot).isShown());
        tab(1);
        assertFalse(home.findViewById(R.id.view_dot).isShown()); // the dot is the first tab's
        tab(0);
        home.findViewById(R.id.welfare_iv).performClick();
        Activity page = next(home);
        assertTrue(page instanceof WelfareDetailActivity_);
        assertEquals(server.url("/h5/welfare.html?id=7&userid=" + me.userid + "&userkey=" + me.userkey), loaded(page));
    }

    @Test
    public void updatePromptInstallsTheDownloadedApp() throws Exception {
        // Version 102 and its apk are offered. An empty welfare htmlurl means there is no offer,
        // yet the update check still runs.
        server.store.newApp.put("ver", "102");
        server.store.files.put("app_102.apk", new byte[]{1, 2, 3});
        server.store.welfare.put("htmlurl", ""); // no welfare offer: the update check still runs
        try {
            tab(0);
            // The install permission and mounted external storage are set before the check runs.
            shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
            ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            Robolectric.buildIntentService(GetChannelConfigIntentService.class, new Intent(home, GetChannelConfigIntentService.class)).handleIntent();
            TestUi.positive(TestUi.dialog()); // update now: downloaded, then handed to the installer
            Intent install = nextTicking(home);
            // Confirming the dialog downloads the file and hands it to the installer as this
            // content URI with the package-archive type.
            assertEquals("content://com.jimi.hxb.apkprovider/apk/app_102.apk", install.getData().toString());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Puts the store back to version 101 and no welfare URL, so later tests see the store
            // as before.
            server.store.newApp.put("ver", "101");
            server.store.welfare.remove("htmlurl");
        }
    }

    @Test
    public void welfareEntryHiddenWhenTheChannelConfigSaysSo() throws Exception {
        // With spareone "1" the welfare entry must be gone. The finally block restores "" for the
        // tests that follow.
        server.store.channelConfig.put("spareone", "1");
        try {
            tab(0);
            waitTicking(() -> home.findViewById(R.id.welfare_iv).getVisibility() == View.GONE);
        } finally {
            server.store.channelConfig.put("spareone", "");
        }
    }
}
