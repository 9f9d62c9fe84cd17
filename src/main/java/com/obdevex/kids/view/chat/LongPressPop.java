/*
 * Inflates a small popup with delete and add actions and shows it over a chat row; a click on
 * either dismisses the popup first and then reports the action to the listener. getInstance makes
 * a new popup on each call.
 */
package com.obdevex.kids.view.chat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdevex.kids.R;

/** The long-press menu of a chat row: delete, and add to the grow-up diary. */
public class LongPressPop extends PopupWindow implements View.OnClickListener {

    public interface Listener {
        void onClickDelete();

        void onClickAdd();
    }

    private final View addView;
    private Listener listener;

    private LongPressPop(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_long_press, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background lets the layout's own look show and, with outside
        // touchability, lets an outside touch dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View root = getContentView();
        root.findViewById(R.id.delete_tv).setOnClickListener(this);
        addView = root.findViewById(R.id.add_tv);
        addView.setOnClickListener(this);
    }

    public static LongPressPop getInstance(Context context) {
        return new LongPressPop(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(View anchor, boolean showAdd) {
        addView.setVisibility(showAdd ? View.VISIBLE : View.GONE);
        // A y offset of minus the anchor's height puts the popup's top at the anchor's top, over
        // the row rather than below it.
        showAsDropDown(anchor, 0, -anchor.getHeight());
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) return;
        // Any click not on delete counts as add, since add is the only other view wired to this
        // handler.
        if (v.getId() == R.id.delete_tv) listener.onClickDelete();
        else listener.onClickAdd();
    }
}
