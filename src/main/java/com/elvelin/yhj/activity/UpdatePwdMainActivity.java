/*
 * Runs a three-step password change (verify the phone, set a new password, done) inside a
 * FragmentTabHost whose tab bar is hidden, so only code can change the step. A radio group mirrors
 * the steps: its buttons can't be clicked, and goNextStep checks one of them, which fires the
 * checked-change listener and switches the tab. The mobile number and login code from the saved
 * login go to the first two fragments as they attach.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.fragment.pwd.FindPwdCompleteFragment;
import com.elvelin.yhj.fragment.pwd.FindPwdValidateFragment;
import com.elvelin.yhj.fragment.pwd.SettingNewPwdFragment;
import com.elvelin.yhj.interfaces.NextStep;
import com.elvelin.yhj.utils.SaveInfoUnit;

/**
 * 修改密码
 * 
 */
public class UpdatePwdMainActivity extends BaseActivity implements NextStep,
		View.OnClickListener {

	/**
	 * 手机号码
	 */
	public String moblie;
	
	/**
	 * 用户id
	 */
	public String accountId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.update_pwd_activity);
		initView();
		setListener();
		initData();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_left = (Button) findViewById(R.id.btn_left);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Setup must come before initData adds the tabs; each step's fragment is placed in
		// R.id.realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		rg = (RadioGroup) findViewById(R.id.rg);
		rb_validate = (RadioButton) findViewById(R.id.rb_validate);
		rb_setting_new_pwd = (RadioButton) findViewById(R.id.rb_setting_new_pwd);
		rb_complete = (RadioButton) findViewById(R.id.rb_complete);
	}

	public void setListener() {
		btn_left.setOnClickListener(this);
		// Not clickable, so the user can't jump between steps; only goNextStep moves them.
		rb_validate.setClickable(false);
		rb_setting_new_pwd.setClickable(false);
		rb_complete.setClickable(false);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to tab indices 0, 1 and 2, the order of classNames.
				switch (checkedId) {
				case R.id.rb_validate:
					mTabHost.setCurrentTab(0);
					break;
				case R.id.rb_setting_new_pwd:
					mTabHost.setCurrentTab(1);
					break;
				case R.id.rb_complete:
					mTabHost.setCurrentTab(2);
					break;
				default:
					break;
				}
			}
		});
	}

	public void initData() {
		tv_title.setText(getString(R.string.update_login_pwd));
		// Read before the tabs are added, so both fields are set when onAttachFragment passes them
		// on; with no saved login they stay null.
		LoginInfo loginInfo = SaveInfoUnit.readIsLogin(this);
		if (loginInfo != null) {
			moblie = loginInfo.contactMobile;
			accountId = loginInfo.loginCode;
		}
		for (int i = 0; i < classNames.length; i++) {
			// Each fragment class's name serves as both the tab tag and its hidden indicator text.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(classNames[i].toString());
			mTabHost.addTab(tabSpec.setIndicator(classNames[i].toString()),
					classNames[i], null);
		}
		mTabHost.getTabWidget().setVisibility(View.GONE);
	}

	private Class[] classNames = new Class[] { FindPwdValidateFragment.class, // 验证手机
			SettingNewPwdFragment.class, // 设置新密码
			FindPwdCompleteFragment.class // 完成
	};

	private FragmentTabHost mTabHost;
	private RadioGroup rg;
	private RadioButton rb_validate;
	private RadioButton rb_setting_new_pwd;
	private RadioButton rb_complete;

	private Button btn_left;

	private TextView tv_title;

	@Override
	public void goNextStep(int next) {
		// Takes a radio button id, not a tab index; an unknown id changes nothing.
		switch (next) {
		case R.id.rb_validate:
			rb_validate.setChecked(true);
			break;
		case R.id.rb_setting_new_pwd:
			rb_setting_new_pwd.setChecked(true);
			break;
		case R.id.rb_complete:
			rb_complete.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void complete() {
		// Starts MainActivity without finishing this activity.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;

		default:
			break;
		}
	}	

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Compares exact class names, so a subclass of either fragment would receive nothing.
		if (fragment.getClass().getName().equals(FindPwdValidateFragment.class.getName())) {
			((FindPwdValidateFragment)fragment).setMoblie(moblie);
		} else if (fragment.getClass().getName().equals(SettingNewPwdFragment.class.getName())) {
			((SettingNewPwdFragment)fragment).setAccountId(accountId);
		}
	}
	
	
}
