/*
 * Model whose lifecycle hooks do nothing, for screens that need none.
 */
package com.obdevex.kids.base;

public class SimpleModel implements Model {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
