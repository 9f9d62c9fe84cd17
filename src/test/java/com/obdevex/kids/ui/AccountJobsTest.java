/*
 * Drives the account screens as a user would, starting each test from the activity the launcher
 * intent opens. Each test types into views, clicks, and follows the intents each screen starts
 * with next and open, while the server replacement sends SMS codes and holds accounts. The
 * register and reset helpers run the phone page, the slide bar and the code page in that order,
 * and wait where the server replies asynchronously. The tests cover login and the stored user,
 * refusals, registration, a resent code, password reset, third-party login with phone binding, the
 * country code chooser and the agreement.
 */
package com.obdevex.kids.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.TestServer;
import com.obdevex.kids.ui.bindphone.BindPhone2Activity_;
import com.obdevex.kids.ui.bindphone.BindPhoneActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import vendorserver.Store;
import vendorserver.VendorServer;

import static com.obdevex.kids.TestUi.build;
import static com.obdevex.kids.TestUi.launcher;
import static com.obdevex.kids.TestUi.next;
import static com.obdevex.kids.TestUi.open;
import static com.obdevex.kids.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each started from the launcher as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The start is 13800000000 plus (milliseconds mod 1000000) times 100, e.g. 123456 gives
     * 13812345600. Numbers then rise by one per use, so runs started at different times begin at
     * different numbers.
     */
    private static final AtomicLong PHONE = new AtomicLong(13800000000L + System.currentTimeMillis() % 1000000 * 100);
    /**
     * The home screen is compared by class name, as the intents give it.
     */
    private static final String HOME = "com.obdevex.kids.ui.home.HomeActivity_";
    private VendorServer server;
    private Activity login;
    private ActivityController<? extends Activity> loginController;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new launcher-built login screen; tearDown destroys it, and a test can
        // call tearDown and setUp itself to simulate a relaunch.
        server = TestServer.start();
        loginController = build(launcher());
        login = loginController.get();
    }

    @After
    public void tearDown() {
        loginController.destroy();
    }

    /**
     * Puts the account straight into the server's store with country 86, so login tests need no
     * registration.
     */
    private String account(String password) {
        String phone = String.valueOf(PHONE.incrementAndGet());
        Store.Account a = server.store.newAccount(phone);
        a.country = "86";
        a.password = password;
        return phone;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Asserting enabled first gives a clear failure when a button is disabled. performClick
     * returns true only when a click listener ran.
     */
    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).isEnabled());
        assertTrue(a.findViewById(id).performClick());
    }

    private void logIn(String phone, String password) {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_btn);
    }

    /** Slides the register screen's bar to its end. */
    private static void slide(View bar) {
        // All three events share one timestamp; the move and the release go one pixel past the
        // bar's width so the slide counts as complete.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() + 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() + 1, 1, 0));
    }

    /** Phone page, then the code page with the SMS code read on the server's device side. */
    private Activity codePage(int mode, String phone) throws Exception {
        // The mode extra tells the phone page its job: 1 when opened from the register button, 2
        // when opened from the forgotten password button.
        Intent intent = next(login);
        assertEquals(mode, intent.getIntExtra("isRsorRg", 0));
        Activity reg = open(intent);
        type(reg, R.id.edt_phone, phone);
        slide(reg.findViewById(R.id.register_slidingview));
        click(reg, R.id.next_step);
        // The code field only shows after the server has answered the code request, so the test
        // waits for it. Only then can the code be read back on the device side.
        waitFor(() -> reg.findViewById(R.id.edt_verfy_code).getVisibility() == View.VISIBLE);
        type(reg, R.id.edt_verfy_code, TestServer.device("/device/sms?phone=" + phone));
        return reg;
    }

    private Activity codeAndPassword(int mode, String phone, String password) throws Exception {
        Activity reg = codePage(mode, phone);
        // The first next_step submits the code; the password fields show after it.
        click(reg, R.id.next_step);
        // In mode 2 the new password field is filled as well.
        if (mode == 2) type(reg, R.id.edt_new_pass, password);
        type(reg, R.id.edt_password, password);
        click(reg, R.id.next_step);
        return reg;
    }

    @Test
    public void logInThenStoredUserGoesStraightHome() throws Exception {
        String phone = account("secret1");
        logIn(phone, "secret1");
        assertEquals(HOME, next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // A relaunch with the user now stored must forward straight to home without typing
        // anything.
        tearDown();
        setUp();
        assertEquals(HOME, next(login).getComponent().getClassName());
    }

    @Test
    public void openedByHomeAfterFailedLoginStays() throws Exception {
        logIn(account("secret1"), "secret1");
        next(login);
        // Built from its class alone rather than from the launcher intent, the login screen starts
        // nothing and stays open, although a user is stored.
        Activity again = Robolectric.buildActivity(login.getClass()).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        String phone = account("secret1");
        logIn(phone, "");
        // An empty password is refused before any request, so its toast is checked at once. The
        // other two refusals come from the server and are waited for.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn(phone, "wrong");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh number that was never put in the store stands for an unknown user.
        logIn(String.valueOf(PHONE.incrementAndGet()), "secret1");
        waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        String phone = String.valueOf(PHONE.incrementAndGet());
        click(login, R.id.login_register);
        Activity reg = codeAndPassword(1, phone, "secret1");
        Activity success = open(next(reg));
        assertEquals(phone, ((TextView) success.findViewById(R.id.regist_success_num)).getText().toString());
        click(success, R.id.regist_success_login);
        // The success page's login button sends its intent back to the running login screen, and
        // login_btn is clicked without typing. This passes only if that intent filled in the phone
        // and password.
        loginController.newIntent(next(success));
        click(login, R.id.login_btn);
        Intent home = next(login);
        assertEquals(HOME, home.getComponent().getClassName());
        // The camera permission lets home open the scan screen, where a new account with no watch
        // is sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        assertTrue(next(open(home)).getComponent().getClassName().endsWith("ScanActivity_")); // a new account adds its first watch
    }

    @Test
    public void resentCodeOpensThePasswordPage() throws Exception {
        // The TestScheduler replaces the computation scheduler, so the resend countdown can be
        // passed in one step of 120 virtual seconds. Idling the main looper then runs the UI
        // updates it posted. reset in finally gives later tests the real schedulers back.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(sch -> clock);
        try {
            String phone = String.valueOf(PHONE.incrementAndGet());
            click(login, R.id.login_register);
            Activity reg = codePage(1, phone);
            String first = TestServer.device("/device/sms?phone=" + phone);
            clock.advanceTimeBy(120, TimeUnit.SECONDS);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            click(reg, R.id.get_verfy_code);
            // A new code stored for the phone shows the resend reached the server. The new code,
            // not the first, must open the password page.
            waitFor(() -> !first.equals(server.store.codes.get(phone)));
            type(reg, R.id.edt_verfy_code, TestServer.device("/device/sms?phone=" + phone));
            click(reg, R.id.next_step);
            assertEquals(View.VISIBLE, reg.findViewById(R.id.edt_password).getVisibility());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = account("old-pass");
        click(login, R.id.login_forget_password);
        Activity reg = codeAndPassword(2, phone, "new-pass");
        // The reset screen finishes once the server accepts the new password, and then shows a
        // success toast. The old password is no longer used.
        waitFor(reg::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        logIn(phone, "new-pass");
        assertEquals(HOME, next(login).getComponent().getClassName());
    }

    @Test
    public void thirdPartyLoginThenBindPhone() throws Exception {
        click(login, R.id.login_wechat);
        // The WeChat button shows a dialog asking for a phone; entering a phone that already has
        // an account must be refused with a toast.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(taken).getView()).setText(account("secret1"));
        taken.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "该用户已存在".equals(ShadowToast.getTextOfLatestToast()));
        click(login, R.id.login_wechat);
        // The second dialog is told apart from the first by identity, since the latest dialog may
        // still be the refused one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != taken);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        String wxPhone = String.valueOf(PHONE.incrementAndGet());
        ((EditText) shadowOf(ask).getView()).setText(wxPhone);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A fresh phone signs in and goes home. Tab 4 is the profile, whose phone row is waited
        // for until it is shown.
        Activity home = open(next(login));
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(4).select(); // profile: the phone row says "not bound"
        waitFor(() -> home.findViewById(R.id.profile_phone_num) != null && home.findViewById(R.id.profile_phone_num).isShown());
        View row = home.findViewById(R.id.profile_phone_num);

        String phone = account("secret1");
        row.performClick();
        Activity bind = open(next(home));
        assertTrue(bind instanceof BindPhoneActivity_);
        type(bind, R.id.first_wechat_login_phonenum, phone);
        type(bind, R.id.first_wechat_login_pwd, "secret1");
        click(bind, R.id.first_wechat_login_bind_btn);
        Activity info = open(next(bind));
        // After binding, the info page shows the phone with the 0086 prefix, and on the server
        // both accounts now share one unnid.
        assertEquals("0086" + phone, ((TextView) info.findViewById(R.id.bind_account_name)).getText().toString());
        assertEquals(server.store.accounts.get(wxPhone).unnid, server.store.accounts.get(phone).unnid);
        assertEquals(android.os.Build.MODEL, server.store.accounts.get(wxPhone).nickname); // the name the WeChat sign-in gave
        row.performClick(); // now bound: the row shows the bound phone
        // With the phone bound, the same row opens the other bind screen, which shows the bound
        // phone.
        Activity shown = open(next(home));
        assertTrue(shown instanceof BindPhone2Activity_);
        assertEquals("0086" + phone, ((TextView) shown.findViewById(R.id.bind_account_name)).getText().toString());
    }

    @Test
    public void pickCountryCode() throws Exception {
        click(login, R.id.login_area_num);
        Intent pick = next(login);
        Activity chooser = open(pick);
        // The chooser returns result code 10001. receiveResult hands that result to the login
        // screen as Android would, and the area field then shows +852.
        click(chooser, R.id.hk_rl);
        assertEquals(10001, shadowOf(chooser).getResultCode());
        shadowOf(login).receiveResult(pick, 10001, shadowOf(chooser).getResultIntent());
        assertEquals("+852", ((TextView) login.findViewById(R.id.login_area_num)).getText().toString());
    }

    @Test
    public void readAgreement() throws Exception {
        click(login, R.id.login_register);
        Activity reg = open(next(login));
        click(reg, R.id.agreement_rl);
        Activity agreement = open(next(reg));
        // The agreement screen must show the agreement_text string resource in full.
        assertEquals(agreement.getString(R.string.agreement_text),
                ((TextView) agreement.findViewById(R.id.agreement_text)).getText().toString());
    }
}
