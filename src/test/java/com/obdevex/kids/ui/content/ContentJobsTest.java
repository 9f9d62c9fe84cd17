package com.obdevex.kids.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.TestServer;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.LoadTerminalList2;
import com.obdevex.kids.ui.banner.BannerView2;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.growup.GrowUpActivity_;
import com.obdevex.kids.ui.home.fragment.MallFragment;
import com.obdevex.kids.ui.iknowledgenew.KnowledgeActivity_;
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecycleAdapter;
import com.obdevex.kids.ui.oscardactivity.OscardActivity_;
import com.obdevex.kids.ui.oscardshowactivity.OscardShowActivity_;
import com.obdevex.kids.ui.pedometer.PedometerActivity_;
import com.obdevex.kids.ui.wise.JaltalorListActivity_;
import com.obdevex.kids.ui.wise.WiseActivity_;
import com.obdevex.kids.ui.youzan.YouzanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import vendorserver.ContentCommands;
import vendorserver.HomeCommands;
import vendorserver.Store;
import vendorserver.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content screens (news, shop, knowledge, AR cards, diary, steps, banners), logged in at the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    private static final AtomicLong PHONE = new AtomicLong(13700000000L + System.currentTimeMillis() % 1000000 * 100);
    VendorServer server;
    Store.Account me;
    HomeCommands.Watch watch;
    Terminal terminal;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        String phone = String.valueOf(PHONE.incrementAndGet());
        me = server.store.newAccount(phone);
        me.country = "86";
        me.password = "secret1";
        String imei = "86" + phone.substring(1) + "2";
        TestServer.device("/device/steps?imei=" + imei + "&steps=4321&name=Kid");
        watch = server.store.watches.get(imei);
        watch.owner = me.userid;
        HomeCommands.Binding b = new HomeCommands.Binding();
        b.userid = me.userid;
        b.userterminalid = Store.random(16, "0123456789abcdef");
        b.isPass = "1";
        watch.bindings.put(me.userid, b);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.obdevex.kids"), 0);
        Activity login = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
        ((TextView) login.findViewById(R.id.login_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        terminal = Observable.create(new LoadTerminalList2()).blockingFirst().get(0);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String loaded(Activity a) {
        View v = a.findViewById(R.id.webView);
        return v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : ((com.tencent.smtt.sdk.WebView) v).getUrl();
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The page the pager shows now. */
    static View page(ViewPager pager, int item) {
        pager.setCurrentItem(item, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == item * pager.getWidth()) return pager.getChildAt(i);
        throw new AssertionError("no page " + item);
    }

    @Test
    public void newsListOpensAnItemAndLoadsMore() throws Exception {
        Activity news = open(JaltalorListActivity_.class, new Intent().putExtra("channelName", "Top").putExtra("jaltalorUid", "u1").putExtra("channelCode", "90007"));
        RecyclerView list = news.findViewById(R.id.recycler_view);
        LoadMoreRecycleAdapter<?> adapter = (LoadMoreRecycleAdapter<?>) list.getAdapter();
        waitFor(() -> adapter.getDataSize() == 10);
        View first = row(list, 0).itemView;
        assertEquals("Channel 90007 story 30", ((TextView) first.findViewById(R.id.title1)).getText().toString());
        first.findViewById(R.id.layout1).performClick();
        Activity article = next(news);
        assertTrue(article instanceof WiseActivity_);
        assertEquals(server.url("/jaltalor/90007/30.html"), loaded(article));

        for (int size = 20; size <= 30; size += 10) {
            list.scrollBy(0, 100000);
            int want = size;
            waitFor(() -> adapter.getDataSize() == want);
        }
        list.scrollBy(0, 100000);
        waitFor(() -> "No more".equals(((TextView) row(list, adapter.getItemCount() - 1).itemView).getText().toString()));
        assertEquals("Channel 90007 story 1", ((TextView) row(list, 29).itemView.findViewById(R.id.title3)).getText().toString());
    }

    @Test
    public void bannerShowsServerBannersAndOpensOne() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView2 banner = new BannerView2(host);
        host.setContentView(banner);
        ViewPager pager = banner.findViewById(R.id.vp);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        page(pager, 1).performClick();
        Activity page = next(host);
        assertTrue(page instanceof BrowserActivity_);
        assertEquals(server.url("/eqchtml/GrowupHtml/banner2.html?gpostion=1"), loaded(page));

        page(pager, 2).performClick();
        Activity shop = next(host);
        assertTrue(shop instanceof YouzanActivity);
        assertEquals(server.url("/v2/feature/youzan-shop"), ((WebView) shop.findViewById(R.id.view_hybrid)).getUrl());
    }

    /** Hosts a home tab the way the home screen does (a BaseActivity). */
    public static class Host extends BaseActivity {
        @Override
        public ViewDelegate getViewDelegate() {
            return new SimpleViewDelegate() {
                @Override
                public int getLayoutId() {
                    return R.layout.activity_pipi;
                }
            };
        }

        @Override
        public Model getModel() {
            return null;
        }
    }

    @Test
    public void mallTabSignsInAndSharesThePage() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MallFragment()).commitNow();
        WebView shop = host.findViewById(R.id.youzanBrowser);
        assertEquals(server.url("/v2/feature/eLbmZ05CB4"), shop.getUrl());
        waitFor(() -> String.valueOf(CookieManager.getInstance().getCookie(shop.getUrl())).contains("open_cookie_" + me.userid + "=" + me.userkey));
        host.findViewById(R.id.yz_share2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).performClick();
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/v2/feature/eLbmZ05CB4"));
    }

    @Test
    public void answerKnowledgeQuestionAndSeeItInHistory() throws Exception {
        Intent intent = new Intent().putExtra("terminal", terminal);
        Activity k = open(KnowledgeActivity_.class, intent);
        TextView question = k.findViewById(R.id.knowledge_question_tv);
        waitFor(() -> question.getText().length() > 0);
        String asked = question.getText().toString();
        k.findViewById(R.id.knowledge_praise_btn).performClick();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.knowledge_good).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !asked.equals(question.getText().toString()));

        Activity again = open(KnowledgeActivity_.class, intent);
        RecyclerView history = again.findViewById(R.id.knowledge_history_rv);
        waitFor(() -> ((LoadMoreRecycleAdapter<?>) history.getAdapter()).getDataSize() == 1);
        View old = row(history, 0).itemView;
        assertEquals(asked, ((TextView) old.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, old.findViewById(R.id.makeup).getVisibility());
    }

    @Test
    public void browsePictureProductsAndSendOneToTheWatch() throws Exception {
        Activity shop = open(OscardActivity_.class, new Intent().putExtra("terminal", terminal));
        RecyclerView list = shop.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).itemView.performClick();
        Activity show = next(shop);
        assertTrue(show instanceof OscardShowActivity_);
        RecyclerView pictures = show.findViewById(R.id.recyclerview);
        waitFor(() -> pictures.getAdapter().getItemCount() == 4);
        show.findViewById(R.id.download_btn).performClick();
        waitFor(() -> ContentCommands.of(server.store).downloads.contains(watch.terminalid + "|p1"));
    }

    @Test
    public void paidPictureProductStaysUnpaidAndIsNotSent() throws Exception {
        Activity shop = open(OscardActivity_.class, new Intent().putExtra("terminal", terminal));
        RecyclerView list = shop.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 1).itemView.performClick();
        Activity show = next(shop);
        show.findViewById(R.id.download_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ContentCommands.of(server.store).downloads.isEmpty());
    }

    @Test
    public void growupDiaryAndStepsOfTheWatch() throws Exception {
        TestServer.device("/device/diary?imei=" + watch.imei + "&content=eqcname+planted+a+tree");
        Activity diary = open(GrowUpActivity_.class, new Intent().putExtra("terminal", terminal));
        android.widget.LinearLayout rows = diary.findViewById(R.id.diary_list_ll);
        waitFor(() -> rows.getChildCount() == 2);
        java.util.Set<String> texts = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.diary_content_tv)).getText().toString());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Kid planted a tree", "Kid walked 4321 steps")), texts);

        Activity steps = open(PedometerActivity_.class, new Intent().putExtra("terminal", terminal));
        TextView today = steps.findViewById(R.id.pedometer_today_tv);
        waitFor(() -> today.getText().toString().contains("4321"));
    }
}
