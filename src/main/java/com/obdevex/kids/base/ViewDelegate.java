/*
 * Supplies a screen's layout id and receives BaseActivity's lifecycle calls.
 */
package com.obdevex.kids.base;

public interface ViewDelegate {
    int getLayoutId();

    void onStart();

    void onResume();

    void onStop();

    void onDestroy();
}
