/*
 * Shares plain text by SMS, and link cards to WeChat friends or Moments, through ShareSDK, and
 * shows a chooser dialog for these options. showShareDialog inflates the chooser, and each option
 * calls messageShare or wechatShare with fields of the given ShareInfo and then dismisses the
 * dialog. wechatShare first checks that a WeChat client is installed, then looks up the platform
 * by name and shares parameters built by getWechatShareParams. The dialog and its view are held in
 * static fields, so each showShareDialog call replaces those of the previous one.
 */
package com.elvelin.yhj.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.system.text.ShortMessage.ShareParams;
import cn.sharesdk.wechat.friends.Wechat;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ShareInfo;

import java.util.HashMap;

public class ShareUtils {

	/**
	 * Platform names passed to ShareSDK.getPlatform through the type argument of wechatShare.
	 */
	public static final String WECHAT = "Wechat";
	public static final String WE_CHAT_MOMENTS = "WechatMoments";

	/**
	 * Reassigned on every showShareDialog call and read by the click listeners when they dismiss
	 * the dialog.
	 */
	private static Dialog shareDialog;
	private static View shareDialogview;

	public static void messageShare(Context context, String text) {
		// Listener with empty callbacks, for callers that ignore the outcome of the SMS share.
		PlatformActionListener platformActionListener = new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		};

		messageShare(context, text, platformActionListener);
	}

	public static void messageShare(Context context, String text,
			PlatformActionListener listener) {
		// Only the text field is set, so the SMS share carries no title, url or image.
		ShortMessage shortMessage = new ShortMessage(context);
		shortMessage.setPlatformActionListener(listener);
		ShareParams shareParams = new ShareParams();
		shareParams.text = text;
		shortMessage.share(shareParams);

	}

	// type 为平台名：微信好友 WECHAT 或微信朋友圈 WE_CHAT_MOMENTS
	public static void wechatShare(Context context, String type,
			PlatformActionListener listener, ShareInfo shareInfo) {
		Wechat wechat = new Wechat(context);
		// Without an installed client the user gets a toast and nothing is shared, so the listener
		// receives no callback.
		if (!wechat.isClientValid()) {
			Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}

		// type selects friends or Moments; both receive the same parameters.
		Platform plat = ShareSDK.getPlatform(type);
		ShareParams sp = getWechatShareParams(context, shareInfo);
		plat.setPlatformActionListener(listener);
		plat.share(sp);

	}

	private static ShareParams getWechatShareParams(Context context,
			ShareInfo shareInfo) {
		ShareParams sp = new ShareParams();
		sp.setTitle(shareInfo.title);
		sp.setText(shareInfo.text);
		sp.setShareType(shareInfo.shareType);
		sp.setUrl(shareInfo.url);
		// The thumbnail is decoded from a drawable resource id, not from a file or url;
		// decodeResource yields null for a resource that is not a decodable bitmap.
		Bitmap imageData = BitmapFactory.decodeResource(context.getResources(),
				shareInfo.iconRes);
		sp.setImageData(imageData);
		return sp;
	}

	public static void showShareDialog(final Activity context,
			final PlatformActionListener listener, final ShareInfo shareInfo) {
		shareDialogview = LayoutInflater.from(context).inflate(
				R.layout.dialog_share, null);
		shareDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		shareDialog.setContentView(shareDialogview, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = shareDialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The vertical offset is set to the full display height, which pushes the window toward
		// the bottom of the screen.
		wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		shareDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		shareDialog.setCanceledOnTouchOutside(true);
		View messageShare = (View) shareDialogview
				.findViewById(R.id.messageShare);
		View wechatShare = (View) shareDialogview
				.findViewById(R.id.wechatShare);
		View wechatMomentsShare = (View) shareDialogview
				.findViewById(R.id.wechatMomentsShare);
		View dismiss = (View) shareDialogview.findViewById(R.id.dismiss);
		messageShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// SMS sends shareInfo.messageText, a different field from the text used for
				// WeChat, and uses the no-op listener, so the caller's listener is not told of it.
				ShareUtils.messageShare(context, shareInfo.messageText);
				shareDialog.dismiss();
			}
		});
		wechatShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller's listener is passed on for WeChat shares; the dialog closes right
				// after this call, whether or not the share went ahead.
				ShareUtils.wechatShare(context, ShareUtils.WECHAT, listener,
						shareInfo);
				shareDialog.dismiss();
			}
		});
		wechatMomentsShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.wechatShare(context, ShareUtils.WE_CHAT_MOMENTS,
						listener, shareInfo);
				shareDialog.dismiss();
			}
		});
		dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		shareDialog.show();
	}
}
