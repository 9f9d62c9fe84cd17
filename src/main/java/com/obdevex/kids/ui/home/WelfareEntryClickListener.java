/*
 * Handles taps on the home screen's welfare entry icon. While the delegate's dot is on screen it
 * opens the offer page from the htmlurl cached in "welfare_data", then hides the dot and stores
 * show_dot "0"; otherwise it opens the welfare screen.
 */
package com.obdevex.kids.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.obdevex.kids.ui.browser.WelfareDetailActivity_;
import com.obdevex.kids.ui.welfare.WelfareActivity_;

class WelfareEntryClickListener implements View.OnClickListener {

	final HomeViewDelegateImp delegate;

	WelfareEntryClickListener(HomeViewDelegateImp delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onClick(View v) {
        //直接显示
        if (delegate.view_dot.isShown()) {
            SharedPreferences preferences = delegate.context.getSharedPreferences("welfare_data", delegate.context.MODE_PRIVATE);
            preferences.getString("title", "");

            String htmlurl = preferences.getString("htmlurl", "");
            Intent intent = new Intent(delegate.context, WelfareDetailActivity_.class);
            intent.putExtra("url", htmlurl);
            intent.putExtra("jump_back", "1");
            delegate.context.startActivity(intent);
            delegate.view_dot.setVisibility(View.GONE);
            delegate.setDotShow("0");
        } else {
            Log.e("welfare","555555555555");
            delegate.context.startActivity(new Intent(delegate.context, WelfareActivity_.class));
        }
	}

}
