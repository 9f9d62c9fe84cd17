/*
 * Routes the call flow between two statically held collaborators: screen requests (progress,
 * monitor, call and pay dialogs) go to the registered CallViewDelegate, and actions (dialing,
 * video, monitoring, pay state checks and payments) go to the registered CallHandler. Every method
 * checks its target for null first, so calls made before registration or after clearing are
 * silently dropped. The view delegate's pay listener calls back into alipay and wxpay here, which
 * closes the loop from dialog to handler.
 */
package com.obdevex.kids.logic.call;

import com.obdevex.kids.entities.Terminal;

/**
 * 呼叫流程管理者
 */
public class CallManager {

    /**
     * Both targets are static, so one delegate and one handler serve the whole process until they
     * are replaced.
     */
    private static CallViewDelegate callViewDelegate;
    private static CallHandler callHandler;

    public static void setCallViewDelegate(CallViewDelegate callViewDelegate) {
        CallManager.callViewDelegate = callViewDelegate;
    }

    /**
     * Clears only when the given instance is the current one, so a delegate being torn down cannot
     * remove a newer delegate that was set after it.
     */
    public static void clearCallViewDelegate(CallViewDelegate callViewDelegate) {
        if (CallManager.callViewDelegate == callViewDelegate)
            CallManager.callViewDelegate = null;
    }

    public static void setCallHandler(CallHandler callHandler) {
        CallManager.callHandler = callHandler;
    }

    public static void showProgressDialog() {
        if (callViewDelegate != null)
            callViewDelegate.showProgressDialog();
    }

    public static void hideProgressDialog() {
        if (callViewDelegate != null)
            callViewDelegate.hideProgressDialog();
    }

    public static void showMonitorDialog() {
        if (callViewDelegate != null)
            callViewDelegate.showMonitorDialog();
    }

    public static void hideMonitorDialog() {
        if (callViewDelegate != null)
            callViewDelegate.hideMonitorDialog();
    }

    public static void checkVideoPayState(Terminal terminal) {
        if (callHandler != null)
            callHandler.checkVideoPayState(terminal);
    }

    public static void showCallDialog(Terminal terminal, int videoStatus, PayInfo payInfo) {
        if (callViewDelegate != null)
            callViewDelegate.showCallDialog(terminal, videoStatus, payInfo);
    }

    public static void showPayDialog(Terminal terminal, PayInfo payInfo) {
        if (callViewDelegate != null)
            callViewDelegate.showPayDialog(terminal, payInfo);
    }

    public static void call(String areacode, String mobile) {
        if (callHandler != null)
            callHandler.call(areacode, mobile);
    }

    public static void vedio(Terminal terminal) {
        if (callHandler != null)
            callHandler.startVideoCall(terminal);
    }

    public static void monitor(Terminal terminal, String areacode, String mobile) {
        if (callHandler != null)
            callHandler.monitor(terminal, areacode, mobile);
    }

    public static void alipay(Terminal terminal, String productId) {
        if (callHandler != null)
            callHandler.alipay(terminal, productId);
    }

    public static void wxpay(Terminal terminal, String productId) {
        if (callHandler != null)
            callHandler.wxpay(terminal, productId);
    }
}
