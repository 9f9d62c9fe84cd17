package com.obdevex.kids.base;

/** No-op lifecycle for view delegates; subclasses give the layout. */
public abstract class SimpleViewDelegate implements ViewDelegate {
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
