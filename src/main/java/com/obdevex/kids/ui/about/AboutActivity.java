/*
 * Shows the about screen: a title whose back arrow closes it, and the installed version name
 * filled into the about_version string.
 */
package com.obdevex.kids.ui.about;

import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** The app's name and version. */
@EActivity(R.layout.activity_about)
public class AboutActivity extends ThemedActivity {
    @ViewById(R.id.about_title)
    Title about_title;
    @ViewById(R.id.about_version)
    TextView about_version;

    /**
     * Runs after AndroidAnnotations has set the layout and injected the views, so both fields are
     * non-null here.
     */
    @AfterViews
    void afterViews() {
        about_title.setTitle(R.string.about_title);
        about_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getPackageInfo can throw NameNotFoundException; the version text then stays as the
        // layout defines it.
        try {
            about_version.setText(getString(R.string.about_version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
