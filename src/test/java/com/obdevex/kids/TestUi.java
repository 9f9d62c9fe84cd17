package com.obdevex.kids;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests' shared screen steps: waiting on the main looper, following started activities, the launcher's login. */
public final class TestUi {

    /** Polls done every 20 ms for up to 20 s, running the main looper's due tasks in between (its clock stands). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        poll(done, null);
    }

    /** As waitFor, but each poll also moves the main looper's clock 20 ms on. */
    public static void waitTicking(BooleanSupplier done) throws InterruptedException {
        poll(done, Duration.ofMillis(20));
    }

    private static void poll(BooleanSupplier done, Duration tick) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (tick == null) shadowOf(Looper.getMainLooper()).idle();
            else shadowOf(Looper.getMainLooper()).idleFor(tick);
        }
    }

    /** The next activity a starts, waited for with waitFor; nextTicking waits with waitTicking. */
    public static Intent next(Activity a) throws InterruptedException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    public static Intent nextTicking(Activity a) throws InterruptedException {
        Intent[] i = new Intent[1];
        waitTicking(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /** The activity the intent names, set up (created, started, resumed). */
    public static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    public static Activity open(Intent intent) throws ClassNotFoundException {
        return build(intent).get();
    }

    /** The launcher as Android starts it: the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcher() {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.obdevex.kids"), 0);
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Starts the launcher and logs in there with phone and password. */
    public static ActivityController<? extends Activity> logIn(String phone, String password) throws ClassNotFoundException {
        ActivityController<? extends Activity> c = build(launcher());
        Activity login = c.get();
        ((TextView) login.findViewById(R.id.login_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return c;
    }

    /** The latest dialog, once it shows. */
    public static Dialog dialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The app dialog's right-hand (positive) button. */
    public static void positive(Dialog d) {
        ViewGroup buttons = d.findViewById(R.id.button_view);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
    }
}
