/*
 * Lets callers set a fence type and observe type choices as an RxJava stream.
 */
package com.obdevex.kids.view.fencing;

import io.reactivex.Observable;

public interface IFencingTypeView {
    Observable<Integer> getType();

    void setType(int type);
}
