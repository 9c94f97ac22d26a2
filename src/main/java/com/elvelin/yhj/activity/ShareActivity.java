/*
 * Lets the user share a link by SMS, WeChat chat or WeChat Moments, using text fetched from the
 * server. onCreate wires the four buttons and posts a getInfo request, and onResponse fills
 * shareInfo from the shareLink, shareTitle and shareContent fields. A share tap made before that
 * data arrives is stored in sharingView and replayed by onResponse once shareInfo exists. The
 * share library reports results through onComplete, onCancel and onError; each one wraps the
 * platform in a Message for handler, which shows a toast with the platform name and the outcome.
 */
package com.elvelin.yhj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.entity.ShareInfo;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.ShareUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener {
	/**
	 * Values for msg.what; each listener callback sets one and handler's switch reads it to pick
	 * the result word.
	 */
	private static final int SHARE_COMPLETE = 1;
	private static final int SHARE_ERROR = 2;
	private static final int SHARE_CANCEL = 3;
	private View backShare;
	private View messageShare;
	private View wechatShare;
	private View wechatMomentsShare;
	private View sharingView;//正在分享的。没拿到数据时点击了需要等待加载之后重新点击
	private Wechat wechat;
	/**
	 * Stays null until onResponse gets a status-200 getInfo reply; every share case in onClick
	 * checks it before sharing.
	 */
	private ShareInfo shareInfo;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		backShare = findViewById(R.id.backShare);
		messageShare = findViewById(R.id.messageShare);
		wechatShare = findViewById(R.id.wechatShare);
		wechatMomentsShare = findViewById(R.id.wechatMomentsShare);
		backShare.setOnClickListener(this);
		messageShare.setOnClickListener(this);
		wechatShare.setOnClickListener(this);
		wechatMomentsShare.setOnClickListener(this);
		wechat = new Wechat(this);
		//获取分享的微信信息
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("key", "0");
		requestHelp.submitPost(false, NetWorkConfig.getInfo, requestParams);
	}
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// Any other status or tag is ignored, so shareInfo stays null and a pending tap stays
		// stored.
		if(responseEntity.status==200&&responseEntity.tag.equals(NetWorkConfig.getInfo)){
			shareInfo = new ShareInfo();
			shareInfo.url = responseEntity.dataObj.optString("shareLink");
			shareInfo.title = responseEntity.dataObj.optString("shareTitle");
			shareInfo.text = responseEntity.dataObj.optString("shareContent");
			if(sharingView!=null){//如果之前存在正在分享的按钮，获取到信息之后直接完成分享
				onClick(sharingView);
				// Cleared after the replay. Because shareInfo is now set, onClick does not store
				// the view again, so the tap runs only once.
				sharingView = null;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backShare:
			finish();
			break;
		case R.id.messageShare:
			if(shareInfo==null){
				// Only the latest early tap is kept; a later tap on another button overwrites it.
				sharingView = v;
				return;
			}
			ShareUtils.messageShare(this, shareInfo.text);
			break;
		case R.id.wechatShare:
			if(shareInfo==null){
				sharingView = v;
				return;
			}
			// Builds a separate ShareInfo from shareInfo and sets shareType 4 and the app icon on
			// it, then hands it to ShareUtils with platform name "Wechat" and this activity as the
			// result listener.
			ShareInfo wechatInfo = new ShareInfo(shareInfo);
			wechatInfo.shareType = 4;
			wechatInfo.iconRes = R.drawable.icon;
			ShareUtils.wechatShare(this, "Wechat", this, wechatInfo);
			break;
		case R.id.wechatMomentsShare:
			if(shareInfo==null){
				sharingView = v;
				return;
			}
			// Same as the WeChat case except that the platform name passed is "WechatMoments".
			ShareInfo wechatMomentsInfo = new ShareInfo(shareInfo);
			wechatMomentsInfo.shareType = 4;
			wechatMomentsInfo.iconRes = R.drawable.icon;
			ShareUtils.wechatShare(this, "WechatMoments", this, wechatMomentsInfo);
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.obj must be a Platform, and all three callbacks below put the reporting platform
			// there.
			Platform readyShare = (Platform)msg.obj;
			String plat = readyShare.getName();
			// The toast is the platform name followed by this text. For example, if getName
			// returns "Wechat" on SHARE_COMPLETE, the toast reads "Wechat分享成功".
			String shareRes = "分享";
			switch (msg.what) {
			case SHARE_COMPLETE:
				shareRes += "成功";
				break;
			case SHARE_ERROR:
				shareRes += "出错";
				break;
			case SHARE_CANCEL:
				shareRes += "取消";
				break;
			}
			Toast.makeText(ShareActivity.this, plat+shareRes, Toast.LENGTH_SHORT).show();
		};
	};

	
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = SHARE_COMPLETE;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}
	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.what = SHARE_CANCEL;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}
	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// The throwable is only printed; the toast shows just the platform name and "分享出错".
		t.printStackTrace();
		Message msg = new Message();
		msg.what = SHARE_ERROR;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}
	
}
