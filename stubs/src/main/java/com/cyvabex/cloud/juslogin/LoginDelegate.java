// Stand-in for the call SDK's login: no media server here, so a login with an id reaches state 2 and calls back on the main thread.
package com.cyvabex.cloud.juslogin;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCli;

public class LoginDelegate {
    private static Application app;
    private static Callback callback;
    private static final Handler main = new Handler(Looper.getMainLooper());

    public interface Callback {
        void mtcLoginOk();
        void mtcLoginDidFail();
        void mtcLogoutOk();
        void mtcLogouted();
        void mtcAuthRequire(String realm, String nonce);
    }

    public static int init(Application context, String appKey) {
        app = context;
        return TextUtils.isEmpty(appKey) ? 0 : 1;
    }

    public static void destroy() {
        MtcCli.setState(0);
        app = null;
    }

    public static void enterForeground() {}

    public static void enterBackground() {}

    public static void setCallback(Callback cb) { callback = cb; }

    public static boolean login(String id, String password, String serverParam) {
        final boolean ok = app != null && !TextUtils.isEmpty(id);
        main.post(new Runnable() {
            @Override public void run() {
                MtcCli.setState(ok ? 2 : 0);
                Callback cb = callback;
                if (cb == null) return;
                if (ok) cb.mtcLoginOk(); else cb.mtcLoginDidFail();
            }
        });
        return ok;
    }

    public static void logout() {
        main.post(new Runnable() {
            @Override public void run() {
                boolean was = MtcCli.Mtc_CliGetState() == 2;
                MtcCli.setState(0);
                if (was && callback != null) callback.mtcLogoutOk();
            }
        });
    }
}
