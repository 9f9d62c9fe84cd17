/*
 * Bottom-anchored popup that lets the user pick one of two payment options and reports the
 * confirmed choice through a Listener. create inflates the layout and routes the confirm button
 * and both option rows to the popup's own onClick. It starts with the Alipay option selected and
 * the WeChat row hidden. show dims the host activity's window and restores it when the popup is
 * dismissed. The choice lives in isAlipay: the row clicks flip it, and the confirm click reads it
 * after dismissing.
 */
package com.obdevex.kids.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevex.kids.R;

public class PayPopupWindow extends PopupWindow implements View.OnClickListener {

    private Listener listener;

    private View wxpay_rl;
    private ImageView alipay_iv;
    private ImageView wxpay_iv;

    private TextView price_tv;

    /**
     * True means the Alipay row is selected; only the row clicks change it, and ok_btn reads it to
     * pick which callback to fire.
     */
    private boolean isAlipay;

    public PayPopupWindow(View contentView) {
        // Full-width, content-height popup; the final true makes it focusable so it receives key
        // and touch input.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public static PayPopupWindow create(Context context){
        View contentView = View.inflate(context, R.layout.pop_pay_type, null);
        PayPopupWindow popupWindow = new PayPopupWindow(contentView);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.price_tv = (TextView) contentView.findViewById(R.id.price_tv);
        popupWindow.wxpay_iv = (ImageView) contentView.findViewById(R.id.wxpay_iv);
        popupWindow.alipay_iv = (ImageView) contentView.findViewById(R.id.alipay_iv);

        contentView.findViewById(R.id.ok_btn).setOnClickListener(popupWindow);
        contentView.findViewById(R.id.wxpay_rl).setOnClickListener(popupWindow);
        contentView.findViewById(R.id.alipay_rl).setOnClickListener(popupWindow);

        popupWindow.wxpay_rl = contentView.findViewById(R.id.wxpay_rl);
        // Initial state is Alipay selected with its checkbox checked; the WeChat row is GONE and
        // takes no taps, so confirming reports onAlipay while it stays hidden.
        popupWindow.isAlipay = true;
        popupWindow.wxpay_rl.setVisibility(View.GONE);
        popupWindow.alipay_iv.setImageResource(R.drawable.checkbox_checked);

        popupWindow.setAnimationStyle(R.style.pop_insert_from_bottom);
        return popupWindow;
    }

    public void setPrice(String price){
        price_tv.setText(price);
    }

    public void show(final Activity activity){
        // Lowers the whole activity window's alpha to 0.65 while the popup is up; the dismiss
        // listener below sets it back to 1.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.65f;
        activity.getWindow().setAttributes(params);

        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // Set on every show call so the restore targets the activity passed this time, replacing
        // any earlier dismiss listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });
    }

    public interface Listener{
        void onAlipay();
        void onWxpay();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                // Dismissing first means the window alpha is already restored when the callback
                // runs; with no listener the popup simply closes.
                dismiss();
                if(listener != null){
                    if(isAlipay){
                        listener.onAlipay();
                    }else{
                        listener.onWxpay();
                    }
                }
                break;
            case R.id.wxpay_rl:
                isAlipay = false;
                alipay_iv.setImageResource(R.drawable.checkbox_unchecked);
                wxpay_iv.setImageResource(R.drawable.checkbox_checked);
                break;
            case R.id.alipay_rl:
                isAlipay = true;
                wxpay_iv.setImageResource(R.drawable.checkbox_unchecked);
                alipay_iv.setImageResource(R.drawable.checkbox_checked);
                break;
        }

    }
}
