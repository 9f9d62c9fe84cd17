/*
 * Callback receiving the new and previous top scroll offset.
 */
package com.obdevex.kids.ui.home;

public interface OnObserveScrollChangedListener1 {
    void onScrollChanged(int top, int oldTop);
}
