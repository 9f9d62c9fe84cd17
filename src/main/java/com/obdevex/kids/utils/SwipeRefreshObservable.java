/*
 * Turns a SwipeRefreshLayout into an RxJava stream of a shared marker object: subscribing installs
 * a refresh listener that emits on each pull, and disposing removes that listener again.
 */
package com.obdevex.kids.utils;

import android.support.v4.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/** Emits once when first subscribed (the first load), then on every pull to refresh. */
public class SwipeRefreshObservable extends Observable<Object> {
    private static final Object EVENT = new Object();
    private final SwipeRefreshLayout layout;
    /**
     * Set by the first subscription only, so a later subscription to the same instance gets no
     * initial emission, only pull events.
     */
    private boolean started;

    public SwipeRefreshObservable(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    protected void subscribeActual(final Observer<? super Object> observer) {
        // MainThreadDisposable runs onDispose on the main thread, where the layout's listener may
        // be touched.
        MainThreadDisposable d = new MainThreadDisposable() {
            @Override
            protected void onDispose() {
                layout.setOnRefreshListener(null);
            }
        };
        observer.onSubscribe(d);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The disposed check stops a refresh that arrives after disposal from reaching the
                // observer.
                if (!d.isDisposed()) observer.onNext(EVENT);
            }
        });
        if (!started) {
            started = true;
            observer.onNext(EVENT);
        }
    }
}
