/*
 * Fills one page of the emoji grid: each cell is an EmojiconTextView built once and then recycled,
 * showing the page's emoji for its position, a blank for a missing one, or the delete label.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

/** One emoji page: 20 emoji (empty slots stay blank) and the delete key in slot 20. */
class EmojiconAdapter extends ArrayAdapter<Emojicon> {
    private final boolean useSystemDefault;

    EmojiconAdapter(Context context, Emojicon[] data, boolean useSystemDefault) {
        super(context, 0, data);
        this.useSystemDefault = useSystemDefault;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiconTextView view = (EmojiconTextView) convertView;
        // Setup runs only for new cells; a recycled convertView already has the same flag,
        // gravity, text size and 40dp height.
        if (view == null) {
            view = new EmojiconTextView(getContext());
            view.setUseSystemDefault(useSystemDefault);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(24);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 40)));
        }
        Emojicon emojicon = getItem(position);
        // Position 20 is checked before the item, so the delete label shows even if the data array
        // holds an emoji there.
        if (position == 20) view.setText(R.string.chat_emoji_delete);
        else view.setText(emojicon == null ? "" : emojicon.getEmoji());
        return view;
    }
}
