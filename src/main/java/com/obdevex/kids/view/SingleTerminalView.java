/*
 * Vertical card for one terminal: a circular icon, its name, and a row of two chat buttons with
 * unread badges. The constructor's mode picks one of three size presets; init stores them and then
 * setupView builds the children from them, so the sizes must be set first. setTerminal fills the
 * children from a Terminal and points the buttons at the group-chat and single-chat screens,
 * handing each the Terminal.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.ui.groupchat.GroupChatActivity_;
import com.obdevex.kids.ui.singlechat.SingleChatActivity_;
import com.obdevex.kids.utils.DensityUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class SingleTerminalView extends LinearLayout {

    private int iconSize;
    private int iconMarginBottom;
    private int nameMarginBottom;

    private int buttonWidth;
    private int buttonHeight;
    private int buttonMargin;

    private int paddingTop;
    private int paddingBottom;

    private SimpleDraweeView terminalIcon;
    private TextView terminalName;

    private TextView button1;
    private TextView button2;

    private BadgeView badge1;
    private BadgeView badge2;

    /**
     * Size preset fixed at construction; setTerminal also reads it to decide whether button1 shows
     * a member count.
     */
    private int mode;

    /**
     * setTextSize(float) takes scaled pixels, so the name follows the user's font scale.
     */
    private static final int NAME_TEXT_SIZE = 20;
    private static final int NAME_TEXT_COLOR = Color.BLACK;

    public SingleTerminalView(Context context) {
        super(context);
        init(context, 0);
    }

    /**
     * @param mode 尺寸模式：0、1 或其他值
     */
    public SingleTerminalView(Context context, int mode) {
        super(context);
        init(context, mode);
    }

    public void setTerminal(final Terminal terminal){
        terminalIcon.setImageURI(terminal.icon);
        terminalName.setText(terminal.name);

        // Modes 0 and 1 append the guardian count plus one, so two guardians give "(3)"; other
        // modes show the bare label.
        if(mode == 0 || mode == 1){
            int count = terminal.guardians.size()+1;
            button1.setText(getResources().getString(R.string.chat_family) + "(" + count + ")");
        } else {
            button1.setText(R.string.chat_family);
        }
        // Gender 1 picks talk_with_him; any other value picks talk_with_her.
        button2.setText(terminal.gender == 1 ? R.string.talk_with_him : R.string.talk_with_her);
        // Badges take the unread group and single chat counts straight from the Terminal.
        badge1.setMessageCount(terminal.groupChatCount);
        badge2.setMessageCount(terminal.singleChatCount);

        // Listeners are replaced on every call, so the buttons open chats for the last Terminal
        // set. The Terminal travels in the "terminal" extra, which requires it to be Parcelable or
        // Serializable.
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GroupChatActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }
        });
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SingleChatActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }
        });
    }

    private void init(Context context, int mode){
        this.mode = mode;
        // Mode 0 is the largest preset with no bottom padding, mode 1 is smaller with equal top
        // and bottom padding, and any other value gets the compact preset.
        switch (mode){
            case 0:{
                paddingTop = DensityUtil.dip2px(context, 100);
                paddingBottom = 0;
                iconSize = DensityUtil.dip2px(context, 150);
                iconMarginBottom = DensityUtil.dip2px(context, 24);
                nameMarginBottom = DensityUtil.dip2px(context, 17);
                buttonWidth = DensityUtil.dip2px(context, 120);
                buttonHeight = DensityUtil.dip2px(context, 45);
                buttonMargin = DensityUtil.dip2px(context, 30);
                break;
            }

            case 1:{
                paddingTop = DensityUtil.dip2px(context, 30);
                paddingBottom = paddingTop;
                iconSize = DensityUtil.dip2px(context, 130);
                iconMarginBottom = DensityUtil.dip2px(context, 4);
                nameMarginBottom = DensityUtil.dip2px(context, 7);
                buttonWidth = DensityUtil.dip2px(context, 110);
                buttonHeight = DensityUtil.dip2px(context, 45);
                buttonMargin = DensityUtil.dip2px(context, 30);
                break;
            }

            default:{
                paddingTop = DensityUtil.dip2px(context, 20);
                paddingBottom = paddingTop;
                iconSize = DensityUtil.dip2px(context, 100);
                iconMarginBottom = DensityUtil.dip2px(context, 4);
                nameMarginBottom = DensityUtil.dip2px(context, 7);
                buttonWidth = DensityUtil.dip2px(context, 75);
                buttonHeight = DensityUtil.dip2px(context, 40);
                buttonMargin = DensityUtil.dip2px(context, 10);
                break;
            }
        }

        // Must follow the switch, since setupView reads every size set above.
        setupView(context);
    }
    private void setupView(Context context){
        setOrientation(VERTICAL);
        setPadding(0, paddingTop, 0, paddingBottom);
        terminalIcon = new SimpleDraweeView(context);
        // Fresco's hierarchy rounding clips the icon to a circle of iconSize.
        RoundingParams roundingParams = new RoundingParams().setRoundAsCircle(true);
        terminalIcon.getHierarchy().setRoundingParams(roundingParams);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams.bottomMargin = iconMarginBottom;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(terminalIcon, layoutParams);

        terminalName = new TextView(context);
        terminalName.setTextSize(NAME_TEXT_SIZE);
        terminalName.setTextColor(NAME_TEXT_COLOR);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = nameMarginBottom;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(terminalName, layoutParams);

        // Inflated without a parent, so the row's own params come from the addView at the end.
        View buttonsView = View.inflate(context, R.layout.include_terminal_button, null);
        button1 = (TextView) buttonsView.findViewById(R.id.button1);
        // The casts need both buttons to sit directly in a RelativeLayout; only width, height and
        // button2's left margin are overridden, and the other rules from the layout stay.
        RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) button1.getLayoutParams();
        rlLayoutParams.width = buttonWidth;
        rlLayoutParams.height = buttonHeight;
        button1.setLayoutParams(rlLayoutParams);
        button2 = (TextView) buttonsView.findViewById(R.id.button2);
        rlLayoutParams = (RelativeLayout.LayoutParams) button2.getLayoutParams();
        rlLayoutParams.leftMargin = buttonMargin;
        rlLayoutParams.width = buttonWidth;
        rlLayoutParams.height = buttonHeight;
        button2.setLayoutParams(rlLayoutParams);

        // Looked up here and filled with counts by setTerminal.
        badge1 = (BadgeView) buttonsView.findViewById(R.id.badge1);
        badge2 = (BadgeView) buttonsView.findViewById(R.id.badge2);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(buttonsView, layoutParams);
    }
}
