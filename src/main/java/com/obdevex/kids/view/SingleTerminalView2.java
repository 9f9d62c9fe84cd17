/*
 * A vertical card that shows one terminal: a header with its icon and name, a group-chat row and a
 * single-chat row (each with an icon, an unread badge, the last message and its time), and entries
 * for calling, the phone book and tools. setTerminal must be called first. It stores the Terminal,
 * builds its combined group icon, binds both rows, and wires click listeners that open activities
 * with the terminal as the "terminal" extra. onActivityStart and the two onNew...Message methods
 * re-read counts and last messages from that same stored Terminal object. While attached to a
 * window, the view listens on the default EventBus and swaps in a fresh group icon when one
 * arrives for its terminal.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.GroupIconAvailable;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.ui.groupchat.GroupChatActivity_;
import com.obdevex.kids.ui.personalinfo.PersonalInfoActivity_;
import com.obdevex.kids.ui.phonebook.PhoneBookActivity_;
import com.obdevex.kids.ui.singlechat.SingleChatActivity_;
import com.obdevex.kids.ui.tool.ToolActivity_;
import com.obdevex.kids.utils.CombineBitmap;
import com.obdevex.kids.utils.ImageUris;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import de.greenrobot.event.EventBus;

public class SingleTerminalView2 extends LinearLayout {
	private SimpleDraweeView terminal_icon;
	private TextView terminalName;

	private View group_chat_rl;
	private SimpleDraweeView icon_sdv;
	private BadgeView badge;
	private TextView subject_tv;
	private TextView info_tv;
	private View state_iv;
	private TextView date_tv;

	private View single_chat_rl;

	private SimpleDraweeView icon_sdv2;
	private BadgeView badge2;
	private TextView subject_tv2;
	private TextView info_tv2;
	private TextView date_tv2;

	private View call_view;
	private View tools_view;

	private View phone_book_view;

	/**
	 * Null until setTerminal runs; onActivityStart, the onNew...Message methods and the EventBus
	 * handler all check it and do nothing before then.
	 */
	private Terminal terminal;

	/**
	 * Only a Context constructor is declared, so the view is created in code rather than inflated
	 * from an XML layout, which would need an AttributeSet constructor.
	 */
	public SingleTerminalView2(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		// With attachToRoot true the inflated views become children of this LinearLayout, which is
		// why the findViewById calls below are made on this view itself.
		LayoutInflater.from(context).inflate(R.layout.include_terminal_1, this,
				true);

		terminal_icon = (SimpleDraweeView) findViewById(R.id.terminal_icon);
		terminalName = (TextView) findViewById(R.id.name_tv);

		group_chat_rl = findViewById(R.id.group_chat_rl);
		icon_sdv = (SimpleDraweeView) findViewById(R.id.icon_sdv);
		badge = (BadgeView) findViewById(R.id.badge);
		subject_tv = (TextView) findViewById(R.id.subject_tv);
		info_tv = (TextView) findViewById(R.id.info_tv);
		state_iv = findViewById(R.id.state_iv);
		date_tv = (TextView) findViewById(R.id.date_tv);

		single_chat_rl = findViewById(R.id.single_chat_rl);
		icon_sdv2 = (SimpleDraweeView) findViewById(R.id.icon_sdv2);
		badge2 = (BadgeView) findViewById(R.id.badge2);
		subject_tv2 = (TextView) findViewById(R.id.subject_tv2);
		info_tv2 = (TextView) findViewById(R.id.info_tv2);
		date_tv2 = (TextView) findViewById(R.id.date_tv2);

		call_view = findViewById(R.id.call_view);
		phone_book_view = findViewById(R.id.phone_book_view);
		tools_view = findViewById(R.id.tools_view);
	}

	public void setTerminal(final Terminal t) {
		this.terminal = t;
		// Writes the combined icon back onto the caller's Terminal object, so every holder of that
		// object sees it; this has to happen before bindData, which reads groupIcon.
		this.terminal.groupIcon = CombineBitmap.getGroupIcon(terminal);
		terminal_icon.setImageURI(terminal.icon);
		terminalName.setText(terminal.name);
		bindData();

		// Every listener captures t, the same object stored in this.terminal; calling setTerminal
		// again replaces all six listeners with ones bound to the new terminal.
		group_chat_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getContext(),
						GroupChatActivity_.class);
				intent.putExtra("terminal", t);
				getContext().startActivity(intent);
			}
		});

		single_chat_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Intent intent = new Intent(getContext(),
						SingleChatActivity_.class);
				intent.putExtra("terminal", t);
				getContext().startActivity(intent);
			}
		});

		call_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call entry opens no activity here; it passes the terminal to
				// CallManager.checkVideoPayState, which decides what happens next.
				CallManager.checkVideoPayState(t);
			}
		});

		phone_book_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getContext(),
						PhoneBookActivity_.class);
				intent.putExtra("terminal", t);
				getContext().startActivity(intent);
			}
		});
		tools_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getContext(),
						ToolActivity_.class);
				intent.putExtra("terminal", t);
				getContext().startActivity(intent);
			}
		});

		// 点击头像跳转到个人信息
		terminal_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						PersonalInfoActivity_.class);
				intent.putExtra("terminal", t);
				// Unlike the other launches, this one also sets the boolean extra "home" to true.
				intent.putExtra("home", true);
				getContext().startActivity(intent);

			}
		});
	}

	/**
	 * Fills both rows from the stored terminal. Each date is cleared before the branch, so an
	 * empty last message leaves the date blank and shows the no_chat_log text instead.
	 */
	private void bindData() {
		icon_sdv.setImageURI(terminal.groupIcon);
		badge.setMessageCount(terminal.groupChatCount);
		subject_tv.setText(R.string.chat_family);
		date_tv.setText("");
		if (TextUtils.isEmpty(terminal.lastGroupMessage))
			info_tv.setText(R.string.no_chat_log);
		else {
			info_tv.setText(terminal.lastGroupMessage);
			date_tv.setText(terminal.lastGroupMessageDatetime);
		}

		// Only the value 1 shows the do-not-disturb marker; INVISIBLE rather than GONE keeps its
		// space so the row layout does not shift.
		if (terminal.groupIsDistrub == 1)
			state_iv.setVisibility(View.VISIBLE);
		else
			state_iv.setVisibility(View.INVISIBLE);

		// The single-chat row uses the terminal's own icon, while the group row above uses the
		// combined groupIcon.
		icon_sdv2.setImageURI(terminal.icon);
		badge2.setMessageCount(terminal.singleChatCount);
		subject_tv2.setText(R.string.chat_single);
		date_tv2.setText("");
		if (TextUtils.isEmpty(terminal.lastSingleMessage))
			info_tv2.setText(R.string.no_chat_log);
		else {
			info_tv2.setText(terminal.lastSingleMessage);
			date_tv2.setText(terminal.lastSingleMessageDatetime);
		}
	}

	/**
	 * Re-binds both rows from the terminal's current fields; before setTerminal it does nothing.
	 */
	public void onActivityStart() {
		if (terminal != null) {
			bindData();
		}
	}

	/**
	 * Refreshes only the single-chat row, taking the count and last message from the stored
	 * terminal's fields.
	 */
	public void onNewSingleMessage(String terminalid, int count) {
		if (terminal != null) {
			badge2.setMessageCount(terminal.singleChatCount);
			date_tv2.setText("");
			if (TextUtils.isEmpty(terminal.lastSingleMessage))
				info_tv2.setText(R.string.no_chat_log);
			else {
				info_tv2.setText(terminal.lastSingleMessage);
				date_tv2.setText(terminal.lastSingleMessageDatetime);
			}
		}
	}

	/**
	 * Refreshes only the group-chat row, taking the count and last message from the stored
	 * terminal's fields.
	 */
	public void onNewGroupMessage(String terminalid, int count) {
		if (terminal != null) {
			badge.setMessageCount(terminal.groupChatCount);
			date_tv.setText("");
			if (TextUtils.isEmpty(terminal.lastGroupMessage))
				info_tv.setText(R.string.no_chat_log);
			else {
				info_tv.setText(terminal.lastGroupMessage);
				date_tv.setText(terminal.lastGroupMessageDatetime);
			}
		}
	}

	/**
	 * Paired with the register call in onAttachedToWindow, so this view receives events only while
	 * it is attached.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	/**
	 * greenrobot EventBus picks this method by its name and delivers the event on the main thread,
	 * so the views can be touched directly. The Fresco cache entry is evicted because a new icon
	 * file may sit at the same path and would otherwise show the old cached bitmap.
	 */
	public void onEventMainThread(GroupIconAvailable message) {
		if (terminal != null
				&& terminal.userterminalid.equals(message.userterminalid)) {
			terminal.groupIcon = ImageUris.getFileUri(message.iconPath);
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			imagePipeline.evictFromCache(terminal.groupIcon);
			icon_sdv.setImageURI(terminal.groupIcon);

		}
	}
}
