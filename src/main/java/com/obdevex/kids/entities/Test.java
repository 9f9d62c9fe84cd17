/*
 * Defines a greenDAO table whose rows hold only an autoincrement _id, with a no-args and an
 * all-args constructor and accessors for that key.
 */
package com.obdevex.kids.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Test {

    @Id(autoincrement = true)
    private Long _id;

    public Test() {
    }

    public Test(Long _id) {
        this._id = _id;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }
}
