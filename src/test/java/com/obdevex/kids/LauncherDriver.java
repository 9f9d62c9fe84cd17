/*
 * Runs the app's entry under Robolectric: it starts the test server, opens the launcher activity
 * the manifest names, lets the main looper finish pending work, then prints the activity class and
 * title, every visible text, and any activity the screen started.
 */
package com.obdevex.kids;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (not a test; run with -Dtest=LauncherDriver): the vendor server replacement, then the launcher
 * started from the manifest's MAIN/LAUNCHER intent as Android starts it; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherDriver {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Intent launch = TestUi.launcher();
        Activity screen = TestUi.open(launch);
        // Running the looper's queued tasks lets work posted during creation happen before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + launch.getComponent().getClassName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView());
        // Takes the next started activity from the shadow's queue, so null means the launcher
        // started nothing.
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
    }

    private static void print(View v) {
        // Returning on a hidden view also skips all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text falls back to the hint, so empty input fields still print their
            // prompt.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) System.out.println("  " + s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
