/*
 * Builds a share chooser dialog whose buttons all route to onClick, which dismisses the dialog and
 * then calls the Listener method for the tapped button. Two flags hide buttons: showQQshare false
 * hides both QQ options, and showCircle false hides both the circle and zone options.
 */
package com.obdevex.kids.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obdevex.kids.R;

/** Share target chooser: WeChat, WeChat moments and, when asked for, QQ and QQ zone. */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private Listener listener;

    public interface Listener {
        void onSingleChooseWX();

        void onSingleChooseWXCircle();

        void onSingleChooseQQ();

        void onSingleChooseQQZone();
    }

    public ShareDialog(Context context, boolean showQQshare) {
        // Defaults showCircle to true.
        this(context, showQQshare, true);
    }

    public ShareDialog(Context context, boolean showQQshare, boolean showCircle) {
        super(context);
        setContentView(R.layout.dialog_share);
        int[] ids = {R.id.share_wx, R.id.share_wx_circle, R.id.share_qq, R.id.share_qzone, R.id.share_cancel};
        // share_cancel is registered as well; onClick has no branch for it, so tapping it only
        // dismisses the dialog.
        for (int id : ids) findViewById(id).setOnClickListener(this);
        findViewById(R.id.share_qq).setVisibility(showQQshare ? View.VISIBLE : View.GONE);
        // Visible only when both flags are true; with showQQshare true and showCircle false, this
        // button is hidden while share_qq stays visible.
        findViewById(R.id.share_qzone).setVisibility(showQQshare && showCircle ? View.VISIBLE : View.GONE);
        findViewById(R.id.share_wx_circle).setVisibility(showCircle ? View.VISIBLE : View.GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog closes even when no listener has been set.
        dismiss();
        if (listener == null) return;
        int id = v.getId();
        if (id == R.id.share_wx) listener.onSingleChooseWX();
        else if (id == R.id.share_wx_circle) listener.onSingleChooseWXCircle();
        else if (id == R.id.share_qq) listener.onSingleChooseQQ();
        else if (id == R.id.share_qzone) listener.onSingleChooseQQZone();
    }
}
