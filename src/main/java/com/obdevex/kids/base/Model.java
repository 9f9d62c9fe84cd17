/*
 * Lifecycle hooks that BaseActivity calls on a screen's model.
 */
package com.obdevex.kids.base;

public interface Model {
    void onStart();

    void onStop();

    void onDestroy();
}
