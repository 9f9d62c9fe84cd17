/*
 * Contract for the home screen's view: red dots, the watch list, the add-watch dialog anchored on
 * a view, and tab selection.
 */
package com.obdevex.kids.ui.home;

import android.view.View;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;

import java.util.List;

public interface HomeViewDelegate extends ViewDelegate {
    void setChatRedPointVisiable(boolean visiable);

    void setNewsRedPointVisiable(boolean visiable);

    void setTerminals(List<Terminal> terminals);

    void showAddWatchDialog(View view);

    void onBackPressed();

    void showWelfare();

    void selectStoreFragment();
}
