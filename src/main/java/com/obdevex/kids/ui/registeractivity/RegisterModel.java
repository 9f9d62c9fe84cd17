package com.obdevex.kids.ui.registeractivity;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.network.response.BasicResult;

import io.reactivex.Observable;

public interface RegisterModel extends Model {

    /** mode 1 register, 2 reset password; results come on the main thread. */
    Observable<BasicResult> getValidCode(String phone, String country, int mode);

    Observable<BasicResult> registerOrResetPassword(String phone, String country, String validCode, String password, int mode);
}
