/*
 * Shows one share dialog and passes the chosen platform and web page to the share library, after
 * checking that the platform's app is installed.
 */
package com.obdevex.kids.logic;

import android.app.Activity;

import com.obdevex.kids.dialog.ShareDialog;
import com.obdevex.kids.utils.PromptUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareService {

	private ShareDialog shareDialog;

	/**
	 * The dialog is built only on the first call of either method, and later calls just show it.
	 * Its listener therefore keeps the activity and web from that first call, and showQQshare is
	 * not read again.
	 */
	public void showCustomDialog(final Activity activity, final UMWeb web, final boolean showQQshare) {
		if (shareDialog == null){
			shareDialog = new ShareDialog(activity, showQQshare);
			shareDialog.setListener(new ShareDialog.Listener() {
				@Override
				public void onSingleChooseWX() {
					share(activity, SHARE_MEDIA.WEIXIN, web);
				}

				@Override
				public void onSingleChooseWXCircle() {
					share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, web);
				}

				@Override
				public void onSingleChooseQQ() {
					share(activity, SHARE_MEDIA.QQ, web);
				}

				@Override
				public void onSingleChooseQQZone() {
					share(activity, SHARE_MEDIA.QZONE, web);
				}
			});
		}
		shareDialog.show();
	}

	/**
	 * Differs from showCustomDialog only by passing false as the dialog's third constructor
	 * argument. It shares the same cached dialog field.
	 */
	public void showCustomDialog2(final Activity activity, final UMWeb web, final boolean showQQshare) {
		if (shareDialog == null){
			shareDialog = new ShareDialog(activity, showQQshare, false);
			shareDialog.setListener(new ShareDialog.Listener() {
				@Override
				public void onSingleChooseWX() {
					share(activity, SHARE_MEDIA.WEIXIN, web);
				}

				@Override
				public void onSingleChooseWXCircle() {
					share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, web);
				}

				@Override
				public void onSingleChooseQQ() {
					share(activity, SHARE_MEDIA.QQ, web);
				}

				@Override
				public void onSingleChooseQQZone() {
					share(activity, SHARE_MEDIA.QZONE, web);
				}
			});
		}
		shareDialog.show();
	}

	public void share(Activity context, SHARE_MEDIA plat, UMWeb web) {
		UMShareAPI umShareAPI = UMShareAPI.get(context);
		// When the app is missing the user gets a toast instead. WEIXIN gets a Chinese display
		// name, and other platforms show their enum name.
		if (!umShareAPI.isInstall(context, plat)) {
			String name;
			if (plat.name().equals("WEIXIN")) {
				name = "微信";
			} else {
				name = plat.name();
			}
			PromptUtil.toast(context, "未安装"+name);
			return;
		}
		new ShareAction(context).setPlatform(plat).withMedia(web)
				.share();
	}

}
