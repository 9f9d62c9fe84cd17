/*
 * Shows and hides the call flow's dialogs for one Activity, creating each dialog lazily on first
 * use and reusing it afterwards. The pay popup's buttons are wired to a MyListener that forwards
 * the chosen payment, with its terminal and product id, back to CallManager.
 */
package com.obdevex.kids.logic.call;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obdevex.kids.dialog.CallDialog;
import com.obdevex.kids.dialog.MonitorDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.PayPopupWindow;

/**
 * 呼叫流程View部分的代理
 */
public class CallViewDelegate {

    /**
     * Captures the terminal and product id at the moment the pay popup is shown, so each button
     * press pays for that exact pair.
     */
    static class MyListener implements PayPopupWindow.Listener {
        private Terminal terminal;
        private String productId;

        public MyListener(Terminal terminal, String productId) {
            this.terminal = terminal;
            this.productId = productId;
        }

        @Override
        public void onAlipay() {
            CallManager.alipay(terminal, productId);
        }

        @Override
        public void onWxpay() {
            CallManager.wxpay(terminal, productId);
        }
    }

    private Activity activity;
    private CallDialog callDialog;
    private ProgressDialog progressDialog;
    private MonitorDialog monitorDialog;
    private PayPopupWindow popupWindow;

    public CallViewDelegate(Activity activity) {
        this.activity = activity;
    }

    public void showCallDialog(Terminal terminal, int videoStatus, PayInfo payInfo) {
        if (callDialog == null)
            callDialog = new CallDialog(activity);
        callDialog.show(terminal, videoStatus, payInfo);
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("请稍候...");
        }
        progressDialog.show();
    }

    /**
     * The isShowing check makes hiding a no-op when the dialog was never created or is already
     * gone.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showMonitorDialog() {
        if (monitorDialog == null) {
            monitorDialog = new MonitorDialog(activity);
        }
        monitorDialog.show();
    }

    public void hideMonitorDialog() {
        if (monitorDialog != null && monitorDialog.isShowing())
            monitorDialog.dismiss();
    }

    /**
     * Requires a non-null payInfo: its money fills the price text, so money "9.9" shows as ￥9.9元,
     * and its productpayid becomes the product id. A fresh listener replaces the old one on each
     * call, so a reused popup never pays for an earlier terminal.
     */
    public void showPayDialog(Terminal terminal, PayInfo payInfo) {
        if (popupWindow == null) {
            popupWindow = PayPopupWindow.create(activity);
        }
        popupWindow.setPrice(String.format("￥%s元", payInfo.money));
        popupWindow.setListener(new MyListener(terminal, payInfo.productpayid));
        popupWindow.show(activity);
    }
}
