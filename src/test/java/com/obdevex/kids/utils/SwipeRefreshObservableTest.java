package com.obdevex.kids.utils;

import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshObservableTest {
    /** The first load fires once; a resubscription (retry after an error) does not fire it again. */
    @Test
    public void firstLoadOnlyOnFirstSubscription() {
        SwipeRefreshObservable refreshes = new SwipeRefreshObservable(new SwipeRefreshLayout(RuntimeEnvironment.getApplication()));
        TestObserver<Object> first = refreshes.test();
        first.dispose();
        TestObserver<Object> again = refreshes.test();
        assertEquals(1, first.valueCount());
        assertEquals(0, again.valueCount());
    }
}
