/*
 * Called when a list reaches its footer and should load the next page.
 */
package com.obdevex.kids.ui.jaltalor.view;

public interface OnPullUpRefreshListener {
    void onPullUpRefresh();
}
