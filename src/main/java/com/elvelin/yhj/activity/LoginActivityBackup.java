/*
 * Runs a login screen whose layout waits until the server reports the login method. onCreate posts
 * the userLoginMethod request without setting any content view, and onResponse calls init() once
 * it answers: through resolveUserLoginMethod on a 200 reply, or directly on other statuses.
 * initView then shows the password field for "0", or the code field and button for "1".
 * Submission, the code countdown and the first-login coupon request then proceed, and success ends
 * with a synchronous ".home" broadcast carrying what=10, followed by finish().
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.MD5;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.EditTextUnit;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityBackup extends BaseActivity implements View.OnClickListener {
	private Button btn_left, btn_right, btn_login, btn_find_pw, getCode;
	private EditText et_account, et_pwd,et_code;
	private TextView tv, message,message2;
	private String realValidateCode;
	private int grayColor;
	/**
	 * Null until the login-method reply arrives. If init runs after a failed reply, it stays null,
	 * so neither input is shown, submitLoging skips both the password and code checks, and the
	 * request sends the string "null".
	 */
	private String userLoginMethod;
	private CountDownTimer getValidateCodeTimeCount;
	private LocalBroadcastManager broadcastManager;
	private View codeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No content view is set here, so every view field stays null until init() runs from
		// onResponse; grayColor and broadcastManager are ready before then.
		super.onCreate(savedInstanceState);
		//判断 用户是否有 手机号，密码登陆
		requestHelp.submitPost(false, NetWorkConfig.userLoginMethod, null);
		
		grayColor = getResources().getColor(R.color.gray);
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	public void initView() {
		btn_left = (Button) findViewById(R.id.btn_left);
		tv = (TextView) findViewById(R.id.tv);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_account = (EditText) findViewById(R.id.et_account);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		message = (TextView) findViewById(R.id.message);
		message2 = (TextView) findViewById(R.id.message2);
		et_code = (EditText) findViewById(R.id.et_code);
		getCode = (Button) findViewById(R.id.getCode);
		btn_find_pw = (Button) findViewById(R.id.btn_find_pw);

		EditTextUnit del = new EditTextUnit(this);
		del.addMyDelView(et_account);

		EditTextUnit pwd = new EditTextUnit(this);
		pwd.addMyPwdView(et_pwd);

		// Only the input matching the method is made visible; any other value leaves the layout's
		// own visibility settings unchanged.
		if ("0".equals(userLoginMethod)) {
			et_pwd.setVisibility(View.VISIBLE);
		} else if ("1".equals(userLoginMethod)) {
			et_code.setVisibility(View.VISIBLE);
			getCode.setVisibility(View.VISIBLE);
		}
	}

	public void setListener() {
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_find_pw.setOnClickListener(this);
		getCode.setOnClickListener(this);
	}

	public void initData() {
		tv.setText(getString(R.string.account_login));
		btn_right.setText(getString(R.string.register));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:// 注册
			Intent intentRegisiter = new Intent(this, RegisterMainActivity.class);
			startActivity(intentRegisiter);
			break;
		case R.id.btn_login:
			submitLoging();
			break;
		case R.id.btn_find_pw:
			Intent intentFindPwd = new Intent(this, FindPwdMainActivity.class);
			startActivity(intentFindPwd);
			break;
		case R.id.getCode:
			String account = et_account.getText().toString();
			if (TextUtils.isEmpty(account)) {
				show("请先输入账号");
				return;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("loginCode", account);
			requestHelp.submitPost(false, NetWorkConfig.getValidateCode, params);

			// The 120 s countdown (2*60*1000 ms, ticking every 1000 ms) starts as soon as the
			// request is posted; unlike a login, this request shows no loading indicator.
			getValidateCodeTimeCount = new CountDownTimer(2 * 60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					getCode.setClickable(false);
					getCode.setText(getResources().getString(R.string.new_get_validate) + "("
							+ millisUntilFinished / 1000 + getResources().getString(R.string.second) + ")");
					getCode.setBackgroundResource(R.drawable.shape_gray_border);
					getCode.setTextColor(grayColor);
				}

				@Override
				public void onFinish() {
					getCode.setText(getResources().getString(R.string.again_validate_code));
					getCode.setClickable(true);
					getCode.setTextColor(Color.WHITE);
					getCode.setBackgroundResource(R.drawable.shape_orange_border);
					// Clearing the reference makes a later 202 reply or onDestroy skip the cancel.
					getValidateCodeTimeCount = null;
				}

			};

			getValidateCodeTimeCount.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (getValidateCodeTimeCount != null) {
			getValidateCodeTimeCount.cancel();
			getValidateCodeTimeCount = null;
		}
		super.onDestroy();
	}

	public void submitLoging() {
		String account = et_account.getText().toString(); // 账号
		String pwd = et_pwd.getText().toString();// 密码
		String code = et_code.getText().toString();//验证码
		if (TextUtils.isEmpty(account)) {
			show("账号不能为空");
			return;
		}
		if (TextUtils.isEmpty(pwd)&&"0".equals(userLoginMethod)) {
			show("密码不能为空");
			return;
		}
		// In mode "0" a password must have at least 6 characters, so "12345" is rejected before
		// any request is made.
		if (pwd.length() < 6&&"0".equals(userLoginMethod)) {
			show(R.string.pwd_at_least_6);
			return;
		}
		
		if("1".equals(userLoginMethod)){
			if(TextUtils.isEmpty(code)||!code.equals(realValidateCode)){
				show("验证码错误");
				return;
			}
		}

		// 获取推送id
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String channelId = sp.getString("channelId", "");

		Map<String, String> map = new HashMap<String, String>();
		// userLoginMethod + "" turns a null method into the text "null".
		map.put("userLoginMethod", userLoginMethod + "");
		map.put("loginCode", account);
		map.put("pwd", MD5.getMD5Str(pwd));
		map.put("uuid", SaveInfoUnit.getDeviceUUID(this));
		map.put("fromType", "2");
		map.put("channelId", channelId);
		requestHelp.submitPost(false, NetWorkConfig.loginUrl, map);
		showLoading();
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		stopLoading();

		// Every reply, including the login-method reply, stops the loading indicator and shows any
		// non-empty desc first.
		if (!responseEntity.desc.equals("")) {
			show(responseEntity.desc);
		}

		if (responseEntity.status == 200) {
			if (responseEntity.tag.equals(NetWorkConfig.loginUrl)) {
				message2.setVisibility(View.VISIBLE);
				resolveLogin(responseEntity);
			} else if (responseEntity.tag.equals(NetWorkConfig.sendCoupon)) {
				resolveSendCoupon(responseEntity.dataObj);
			} else if(responseEntity.tag.equals(NetWorkConfig.userLoginMethod)){
				resolveUserLoginMethod(responseEntity.dataObj);
			} else if (responseEntity.tag.equals(NetWorkConfig.getValidateCode)) {
				realValidateCode = responseEntity.data;
				message.setText(responseEntity.desc);
				message.setVisibility(View.VISIBLE);
			}
		} else if (responseEntity.status == 202) {
			// A 202 reply to the code request ends the countdown early and restores the button as
			// onFinish would.
			if (responseEntity.tag.equals(NetWorkConfig.getValidateCode)) {
				if (getValidateCodeTimeCount != null) {
					getValidateCodeTimeCount.cancel();
					getCode.setText(getResources().getString(R.string.again_validate_code));
					getCode.setClickable(true);
					getCode.setTextColor(Color.WHITE);
					getCode.setBackgroundResource(R.drawable.shape_orange_border);
					getValidateCodeTimeCount = null;
				}
			}else if (responseEntity.tag.equals(NetWorkConfig.loginUrl)) {
				show(responseEntity.desc);
				message2.setText(responseEntity.desc);
				message2.setVisibility(View.VISIBLE);
			}
		} else {
			if (responseEntity.tag.equals(NetWorkConfig.loginUrl)) {
				SaveInfoUnit.saveLoginInfo(this, null);
			} else if (responseEntity.tag.equals(NetWorkConfig.userLoginMethod)) {
				init();
			} else if (responseEntity.tag.equals(NetWorkConfig.sendCoupon)) {
				
			}
		}

	}

	/**
	 * If dataObj has no userLoginMethod, the JSONException is only printed and init() never runs,
	 * so the screen keeps no layout.
	 */
	private void resolveUserLoginMethod(JSONObject dataObj) {
		try {
			userLoginMethod = dataObj.getString("userLoginMethod");
			
			init();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * setContentView must come before initView, because findViewById only finds views once the
	 * layout is set.
	 */
	private void init(){
		setContentView(R.layout.activity_login);

		initView();
		setListener();
		initData();
	}

	private void resolveSendCoupon(JSONObject dataObj) {
		try {
			String couponsNum = dataObj.getString("couponsNum");
			if (!"0".equals(couponsNum)) {
				Toast.makeText(this, getString(R.string.isLoginFirst, couponsNum), Toast.LENGTH_LONG).show();
			}

			sendUpdateUserCityBroadcast();
			finish();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void resolveLogin(ResponseEntity responseEntity) {
		try {
			String is_first = responseEntity.jsonObject.getString("is_first");
			Gson gson = new Gson();
			// The parsed LoginInfo is kept in a local variable and only persisted through
			// SaveInfoUnit.
			LoginInfo loginInfo = gson.fromJson(responseEntity.dataObj.toString(), LoginInfo.class);
			SaveInfoUnit.saveLoginInfo(this, loginInfo);

			if ("true".equals(is_first)) {// 是否是第一次登陆
				Map<String, String> map = new HashMap<String, String>();
				map.put("buyerId", loginInfo.buyerId);
				requestHelp.submitPost(false, NetWorkConfig.sendCoupon, map);
			} else {
				sendUpdateUserCityBroadcast();
				finish();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sendBroadcastSync hands the ".home" intent with what=10 to the receivers before returning,
	 * so they have handled it by the time finish() is called.
	 */
	private void sendUpdateUserCityBroadcast() {
		Intent intent = new Intent(".home");
		intent.putExtra("what", 10);
		broadcastManager.sendBroadcastSync(intent);
	}

}
