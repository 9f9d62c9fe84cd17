/*
 * Creates a payment order through a socket request and returns its order id as a Single. Both
 * methods go through order(), which runs the request on the io scheduler and delivers the reply on
 * the main thread. alipay fails unless the server marks the order as paid. wxpay always emits the
 * id and reports the paid state separately through EventBus.
 */
package com.obdevex.kids.logic;

import android.content.Context;

import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.network.request.PayOrderParams;
import com.obdevex.kids.network.response.PayOrderResult;

import de.greenrobot.event.EventBus;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Payment: the order is created on the server, whose billing side says whether it is paid. alipay emits the
 * order id once paid; wxpay emits it when the order exists and posts Event.PAY_SUCCESS / PAY_ERROR with the result.
 */
public class PayUtil {

    /**
     * type is passed into PayOrderParams as given; the callers here pass alipay or wxpay.
     */
    private static Single<PayOrderResult.Result> order(String userkey, String userid, String terminalid, String productpayid, String publicpwd, String type) {
        return Single.fromObservable(MyApplication.getInstance().getNetworkClient().socketRequest(PayOrderResult.class,
                new PayOrderParams(userkey, userid, terminalid, productpayid, publicpwd, type)))
                .map(new Function<PayOrderResult, PayOrderResult.Result>() {
                    @Override
                    public PayOrderResult.Result apply(PayOrderResult r) throws Exception {
                        // A null result is rejected as well as a nonzero code, so the later steps
                        // never get a null order. Code 0 with no result fails with code 0.
                        if (r.code != 0 || r.result == null) throw new ServerExecption(r.code);
                        return r.result;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<String> alipay(Context context, String userkey, String userid, String terminalid, String productpayid, String publicpwd) {
        return order(userkey, userid, terminalid, productpayid, publicpwd, "alipay").map(new Function<PayOrderResult.Result, String>() {
            @Override
            public String apply(PayOrderResult.Result r) throws Exception {
                // Only paystate "1" counts as paid. Anything else, null included, fails the Single
                // with IllegalStateException instead of emitting the id.
                if (!"1".equals(r.paystate)) throw new IllegalStateException("unpaid");
                return r.orderid;
            }
        });
    }

    public static Single<String> wxpay(Context context, String userkey, String userid, String terminalid, String productpayid, String publicpwd) {
        return order(userkey, userid, terminalid, productpayid, publicpwd, "wxpay").doOnSuccess(new Consumer<PayOrderResult.Result>() {
            @Override
            public void accept(final PayOrderResult.Result r) {
                // The post is scheduled as a separate main-thread task rather than run inside this
                // callback. Because of that, the subscriber gets the order id from the map below
                // before the event arrives.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        // Any paystate other than "1" posts PAY_ERROR, yet the Single still
                        // succeeds with the order id.
                        EventBus.getDefault().post("1".equals(r.paystate) ? Event.PAY_SUCCESS : Event.PAY_ERROR);
                    }
                });
            }
        }).map(new Function<PayOrderResult.Result, String>() {
            @Override
            public String apply(PayOrderResult.Result r) {
                return r.orderid;
            }
        });
    }
}
