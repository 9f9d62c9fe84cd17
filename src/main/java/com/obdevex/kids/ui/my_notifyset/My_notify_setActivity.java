/*
 * Shows and stores how push notices alert the current user, using a UserDefault keyed by the
 * stored user id. Four check boxes act as one choice: a click saves the mode matching the tapped
 * box and redraws all four.
 */
package com.obdevex.kids.ui.my_notifyset;

import android.view.View;
import android.widget.CheckedTextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** How a push notice alerts: 0 sound, 1 vibrate, 2 both, 3 silent (read by PushManager). */
@EActivity(R.layout.activity_notify_set)
public class My_notify_setActivity extends ThemedActivity {
    @ViewById(R.id.notify_title)
    Title notify_title;
    @ViewById(R.id.notify_sound)
    CheckedTextView notify_sound;
    @ViewById(R.id.notify_vibrate)
    CheckedTextView notify_vibrate;
    @ViewById(R.id.notify_both)
    CheckedTextView notify_both;
    @ViewById(R.id.notify_silent)
    CheckedTextView notify_silent;

    /**
     * Created in afterViews, since it needs the stored user id; the click handler relies on it
     * already existing.
     */
    UserDefault userDefault;

    @AfterViews
    void afterViews() {
        notify_title.setTitle(R.string.notify_set_title);
        notify_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userDefault = new UserDefault(new AppDefault().getUserid());
        show(userDefault.getNotication());
    }

    /**
     * Checks exactly one box for any value. Anything outside 0 to 2, including 3 or a negative
     * stored value, shows silent.
     */
    private void show(int type) {
        notify_sound.setChecked(type == 0);
        notify_vibrate.setChecked(type == 1);
        notify_both.setChecked(type == 2);
        notify_silent.setChecked(type < 0 || type > 2);
    }

    @Click({R.id.notify_sound, R.id.notify_vibrate, R.id.notify_both, R.id.notify_silent})
    void choose(View v) {
        // Any view other than the first three maps to 3, silent.
        int type = v == notify_sound ? 0 : v == notify_vibrate ? 1 : v == notify_both ? 2 : 3;
        userDefault.setNotication(type);
        show(type);
    }
}
