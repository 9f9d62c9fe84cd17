/*
 * Wraps an inflated RadioGroup in a focusable PopupWindow that closes on an outside tap. It checks
 * the current option first, then hands each later check change to an optional listener and
 * dismisses itself.
 */
package com.obdevex.kids.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.obdevex.kids.R;

/** Drop-down with the map types (2D, 3D, satellite); a choice goes to the listener and closes it. */
public class MapUiSettingsPop extends PopupWindow {
    private RadioGroup.OnCheckedChangeListener listener;

    public static MapUiSettingsPop newInstance(Context context, int checkedRadioId) {
        // The layout's root must be a RadioGroup for this cast to succeed.
        return new MapUiSettingsPop((RadioGroup) View.inflate(context, R.layout.pop_map_ui_settings, null), checkedRadioId);
    }

    private MapUiSettingsPop(RadioGroup group, int checkedRadioId) {
        super(group, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Checking before the listener is attached keeps the initial selection from firing the
        // callback and dismissing the window at once.
        group.check(checkedRadioId);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                // The listener is null until setListener is called; the window is dismissed either
                // way.
                if (listener != null) listener.onCheckedChanged(g, checkedId);
                dismiss();
            }
        });
    }

    public void setListener(RadioGroup.OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
