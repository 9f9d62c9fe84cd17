/*
 * A title bar with a back arrow that closes the screen, and a download button that hands over to
 * the map SDK's own offline-map activity.
 */
package com.obdevex.kids.ui.offmaps;

import android.content.Intent;
import android.view.View;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** Offline maps: opens the map SDK's city download list. */
@EActivity(R.layout.activity_offmaps)
public class Offmaps_Activity extends ThemedActivity {
    @ViewById(R.id.offmaps_title)
    Title offmaps_title;

    @AfterViews
    void afterViews() {
        offmaps_title.setTitle(R.string.offmaps_title);
        // The arrow only finishes this activity; nothing is returned to the caller.
        offmaps_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Click(R.id.offmaps_download)
    void download() {
        // Started without extras or a request code, so no result comes back here and this screen
        // stays underneath it.
        startActivity(new Intent(this, OfflineMapActivity.class));
    }
}
