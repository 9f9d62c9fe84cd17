/*
 * Picks the request body for the verification-code and the register-or-reset calls from the mode,
 * then sends it through the application's network client as a BasicResult socket request with
 * ThreadTransformer applied. Both public calls share the one private request helper, so the send
 * path is the same for either mode.
 */
package com.obdevex.kids.ui.registeractivity;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.request.GetValidCodeForResetParams;
import com.obdevex.kids.network.request.GetValidCodeParams;
import com.obdevex.kids.network.request.RegisterParams;
import com.obdevex.kids.network.request.ResetPwdParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observable;

import org.androidannotations.annotations.EBean;

@EBean
public class RegisterModelImp extends SimpleModel implements RegisterModel {

    @Override
    public Observable<BasicResult> getValidCode(String phone, String country, int mode) {
        // Only mode 2 selects the reset form; 1 or any other value falls through to the register
        // form, and the same rule holds in registerOrResetPassword.
        Object params = mode == 2 ? new GetValidCodeForResetParams(phone, country) : new GetValidCodeParams(phone, country);
        return request(params);
    }

    @Override
    public Observable<BasicResult> registerOrResetPassword(String phone, String country, String validCode, String password, int mode) {
        Object params = mode == 2 ? new ResetPwdParams(phone, password, validCode, country) : new RegisterParams(phone, password, validCode, country);
        return request(params);
    }

    private Observable<BasicResult> request(Object params) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, params)
                .compose(new ThreadTransformer<BasicResult>());
    }
}
