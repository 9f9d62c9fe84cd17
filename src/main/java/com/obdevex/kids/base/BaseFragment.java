/*
 * Tab fragment that supplies its tab icon and label ids. Hiding the fragment calls onHide and
 * showing it calls onDisplay; both do nothing by default.
 */
package com.obdevex.kids.base;

import android.support.v4.app.Fragment;

/** A home tab: shown and hidden rather than replaced. */
public abstract class BaseFragment extends Fragment {
    public abstract int getTabImageId();

    public abstract int getTabTextId();

    public void onDisplay() {
    }

    public void onHide() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) onHide();
        else onDisplay();
    }
}
