/*
 * Static screen whose content comes from its layout. The code only sets the title and adds a back
 * arrow that finishes the activity.
 */
package com.obdevex.kids.ui.wechat_offical_account;

import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** Tells the user which official account to follow. */
@EActivity(R.layout.activity_wechat_offical_account)
public class Wechat_offical_account_Activity extends ThemedActivity {
    @ViewById(R.id.offical_account_title)
    Title offical_account_title;

    @AfterViews
    void afterViews() {
        offical_account_title.setTitle(R.string.offical_account_title);
        offical_account_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow closes the screen directly, without going through onBackPressed.
                finish();
            }
        });
    }
}
