/*
 * Activity base whose subclasses supply a ViewDelegate and a Model. onCreate inflates the
 * delegate's layout, and the later lifecycle callbacks forward to the delegate and, except
 * onResume, to the model. The class also owns one loading dialog that is reused across calls.
 */
package com.obdevex.kids.base;

import android.os.Bundle;

import com.obdevex.kids.dialog.LoadingDialog;

/** An activity whose layout comes from its ViewDelegate; lifecycle goes to the delegate and the model. */
public abstract class BaseActivity extends ThemedActivity {
    private LoadingDialog loadingDialog;

    public abstract ViewDelegate getViewDelegate();

    public abstract Model getModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate must be non-null here, unlike in the later callbacks, which check for null.
        setContentView(getViewDelegate().getLayoutId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewDelegate d = getViewDelegate();
        if (d != null) d.onStart();
        Model m = getModel();
        // Model has no onResume, so only the delegate is told about resume.
        if (m != null) m.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewDelegate d = getViewDelegate();
        if (d != null) d.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ViewDelegate d = getViewDelegate();
        if (d != null) d.onStop();
        Model m = getModel();
        if (m != null) m.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window is torn down.
        hideProgress();
        super.onDestroy();
        ViewDelegate d = getViewDelegate();
        if (d != null) d.onDestroy();
        Model m = getModel();
        if (m != null) m.onDestroy();
    }

    public void showProgress() {
        // Skips showing while finishing, since the window is going away.
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            // Created once and reused. It is not cancelable, so back cannot dismiss it; only
            // hideProgress can.
            loadingDialog.setCancelable(false);
        }
        // Showing an already visible dialog is skipped, so repeated calls show it once.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }
}
