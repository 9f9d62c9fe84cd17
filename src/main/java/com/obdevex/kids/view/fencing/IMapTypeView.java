/*
 * Lets callers set a map type and observe type choices as an RxJava stream.
 */
package com.obdevex.kids.view.fencing;

import io.reactivex.Observable;

public interface IMapTypeView {
    Observable<Integer> getType();

    void setType(int type);
}
