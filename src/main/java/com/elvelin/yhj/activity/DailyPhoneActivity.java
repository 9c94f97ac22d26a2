/*
 * Shows the "daily phone" product that a push message points to, loaded from the server for the
 * date passed in the intent. onCreate finds the views, installs placeholder listeners, and posts
 * the request through BaseActivity's requestHelp. The asynchronous reply comes back through
 * onResponse, and getDailyPhoneInfo then fills the views and stores type, name, price and
 * productId in fields. The buy and share click handlers read those fields later. The activity is
 * also the share-callback listener, so share results surface as toasts here.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.entity.ShareInfo;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.MathUnit;
import com.elvelin.yhj.utils.ShareUtils;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送过来的每日一机
 */
public class DailyPhoneActivity extends BaseActivity implements
		PlatformActionListener {
	private View backDailyPhone;
	private View buyView;
	private NetworkImageView dailyPhoneImg;
	private TextView dailyPhoneName;
	private TextView dailyPhonePrice;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		setContentView(R.layout.activity_daily_phone);
		imageLoader = VolleySingleton.getInstance(this).getmImageLoader();
		initView();
		// initListeners reads the share and back views that initView assigns, so it has to run
		// after initView.
		initListeners();
		initDate();
	}

	private void initListeners() {
		backDailyPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Until a response has been parsed, share only shows a notice; getDailyPhoneInfo later
		// replaces this listener with the real share dialog.
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				show("没有可分享的产品信息");
			}
		});
	}

	/**
	 * 产生的推送消息
	 */
	private void initDate() {
		String date = getIntent().getStringExtra("date");
		if (date == null) {
			// A missing date is sent as an empty value rather than omitted.
			date = "";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("date", date);
		requestHelp.submitPost(false, NetWorkConfig.queryDailyPhoneInfo, map);
		//setHasRead 为true时，需要将这条记录标记为已读
		boolean setHasRead = getIntent().getBooleanExtra("setHasRead", false);
		// When the caller asks for it, the message id is stored as true in the message-center
		// preferences, which marks that message as read.
		if (setHasRead) {
			String id = getIntent().getStringExtra("id");
			SharedPreferences sp = getSharedPreferences(MsgCenterActivity.SP_MESSAGE, MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean(id, true);
			edit.commit();
		}
	}

	private String type;
	private double mallPrice;
	private String name;
	private String productId;
	private View share;
	private String picUrl;
	@Override
	public void onResponse(ResponseEntity res) {
		if (res.status == 200) {
			if (res.tag.equals(NetWorkConfig.queryDailyPhoneInfo)) {
				getDailyPhoneInfo(res.dataObj);
			}
		}else {
			if (res.tag.equals(NetWorkConfig.queryDailyPhoneInfo)) {
				dailyPhoneName.setText(res.desc);
				show(res.desc);
			}
		}
	}

	private void getDailyPhoneInfo(JSONObject dataObj) {
		try {
			type = dataObj.getString("type");
			name = dataObj.getString("rroName");
			//将换行标签替换为空格
			name = name.replace("<br />", " ").replace("<br>", " ").replace("<br/>", " ").replace("</br>", " ");
			mallPrice = dataObj.getDouble("mallPrice");
			picUrl = dataObj.getString("picUrl");
			//共同点：productId
			final String proUrl = dataObj.getString("proUrl");
			int lastIndexOfProductId = proUrl.lastIndexOf("productId");
			// Takes the text after the last "productId" and keeps what lies between the first "="
			// and the next "&". For example "...&productId=42&x=2" gives "productId=42&x=2", then
			// "42&x", then "42".
			productId = proUrl.substring(lastIndexOfProductId).split("=")[1].split("&")[0];
			
			dailyPhoneImg.setImageUrl(picUrl, imageLoader);
			dailyPhonePrice.setText("￥"+MathUnit.addZero(mallPrice, 2));
			dailyPhoneName.setText(name);
			
			// The buy view is made visible and enabled only after every field has parsed; if a key
			// is missing, the fields read before it have already been overwritten.
			buyView.setVisibility(View.VISIBLE);
			buyView.setEnabled(true);
			// 给去购买加点击事件
			buyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// Type "1" opens product detail, and type "3" opens parts detail with the
					// name. Any other type does nothing on click.
					if ("1".equals(type)) {
						intent = new Intent(DailyPhoneActivity.this, ProductDetailActivity.class);
					}else if ("3".equals(type)) {
						intent = new Intent(DailyPhoneActivity.this, PartsDetailsActivity.class);
						intent.putExtra("name", name);
					}
					if (intent != null) {
						intent.putExtra("productId", productId);
						startActivity(intent);
					}
				}
			});
			
			
			//分享
			share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareInfo shareInfo = new ShareInfo();
					String title = "推荐一款1号机平台每日一机";
					shareInfo.title = title;
					// The price here uses the double's default string form, while the label uses
					// MathUnit.addZero with 2.
					String text = name+ "现在只要"+mallPrice+"元，点击看详情："+proUrl;
					shareInfo.messageText = title + "："+ text;
					shareInfo.text = text;
					shareInfo.shareType = 4;
					
					shareInfo.url = proUrl;
					shareInfo.iconRes = R.drawable.icon;
					// Passes this activity as the listener, so the onCancel, onComplete and
					// onError callbacks below report the result.
					ShareUtils.showShareDialog(DailyPhoneActivity.this, DailyPhoneActivity.this, shareInfo);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		dailyPhoneImg = (NetworkImageView) findViewById(R.id.dailyPhoneImg);
		dailyPhoneImg.setDefaultImageResId(R.drawable.default_img);
		dailyPhoneImg.setErrorImageResId(R.drawable.default_img);
		
		dailyPhonePrice = (TextView) findViewById(R.id.dailyPhonePrice);
		dailyPhoneName = (TextView) findViewById(R.id.dailyPhoneName);
		buyView = findViewById(R.id.buy);
		backDailyPhone = findViewById(R.id.backDailyPhone);
		share = findViewById(R.id.share);
	}
	@Override
	public void onCancel(Platform arg0, int arg1) {
		show("分享取消了");
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		show("分享成功");
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		show("分享失败");
	}
}
