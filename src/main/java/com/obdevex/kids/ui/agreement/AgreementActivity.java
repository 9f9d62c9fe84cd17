/*
 * Shows the agreement layout under a title bar whose back arrow finishes the activity.
 */
package com.obdevex.kids.ui.agreement;

import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** The user agreement, shown from the register screen. */
@EActivity(R.layout.activity_agreement)
public class AgreementActivity extends ThemedActivity {

    @ViewById(R.id.agreement_title)
    Title agreement_title;

    /**
     * Called once the generated subclass has set the layout and bound agreement_title, so the
     * title can be set up here.
     */
    @AfterViews
    void afterViews() {
        agreement_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        agreement_title.setTitle(getString(R.string.agreement_title));
    }
}
