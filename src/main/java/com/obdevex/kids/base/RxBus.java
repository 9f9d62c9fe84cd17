/*
 * Process-wide event bus. post reaches every current subscriber, and register filters events by
 * class. Serialized, so posts may come from any thread; subscribers miss earlier events.
 */
package com.obdevex.kids.base;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    public <T> Observable<T> register(Class<T> clazz) {
        return bus.ofType(clazz);
    }
}
