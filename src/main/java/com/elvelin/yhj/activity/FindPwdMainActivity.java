/*
 * Runs password recovery as a four-step wizard. A FragmentTabHost holds one fragment per step, in
 * the order of classNames, with its tab strip hidden. A row of non-clickable radio buttons serves
 * as the step indicator. A step fragment moves on by calling goNextStep with a radio id; checking
 * that radio fires onCheckedChanged, which switches the tab index. Values collected in earlier
 * steps travel through the public moblie and accountId fields and are handed to the matching
 * fragment when it attaches.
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
import com.elvelin.yhj.fragment.pwd.FindPwdCompleteFragment;
import com.elvelin.yhj.fragment.pwd.FindPwdValidateFragment;
import com.elvelin.yhj.fragment.pwd.InputAccountFragment;
import com.elvelin.yhj.fragment.pwd.SettingNewPwdFragment;
import com.elvelin.yhj.interfaces.NextStep;

public class FindPwdMainActivity extends BaseActivity implements NextStep,
		View.OnClickListener {

	private RadioGroup rg;
	private TextView tv_title;
	private Button btn_left;

	private FragmentTabHost mTabHost;
	/**
	 * The array order must match the tab indexes 0–3 used in onCheckedChanged, because tabs are
	 * added in this order.
	 */
	private Class[] classNames = { InputAccountFragment.class,
			FindPwdValidateFragment.class, SettingNewPwdFragment.class,
			FindPwdCompleteFragment.class };
	private RadioButton rb_input_account;
	private RadioButton rb_validate;
	private RadioButton rb_setting_new_pwd;
	private RadioButton rb_complete;
	/**
	 * Starts empty, and a step needs to set it before switching to the step that receives it,
	 * because it is read only when that fragment attaches.
	 */
	public String moblie = "";
	public String accountId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_main_activity);
		initView();
		setListener();
		initData();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_left = (Button) findViewById(R.id.btn_left);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab, which is why initView runs before initData.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		rg = (RadioGroup) findViewById(R.id.rg);
		rb_input_account = (RadioButton) findViewById(R.id.rb_input_account);
		rb_validate = (RadioButton) findViewById(R.id.rb_validate);
		rb_setting_new_pwd = (RadioButton) findViewById(R.id.rb_setting_new_pwd);
		rb_complete = (RadioButton) findViewById(R.id.rb_complete);
	}

	public void setListener() {
		btn_left.setOnClickListener(this);
		// Disabling clicks means the user cannot jump between steps; only goNextStep changes the
		// checked radio.
		rb_input_account.setClickable(false);
		rb_validate.setClickable(false);
		rb_setting_new_pwd.setClickable(false);
		rb_complete.setClickable(false);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_input_account:
					mTabHost.setCurrentTab(0);
					break;
				case R.id.rb_validate:
					mTabHost.setCurrentTab(1);
					break;
				case R.id.rb_setting_new_pwd:
					mTabHost.setCurrentTab(2);
					break;
				case R.id.rb_complete:
					mTabHost.setCurrentTab(3);
					break;
				default:
					break;
				}
			}
		});
	}

	public void initData() {
		tv_title.setText(getString(R.string.find_pwd));
		// 注意这里new的顺序
		for (int i = 0; i < classNames.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(classNames[i].getName());
			mTabHost.addTab(
					tabSpec.setIndicator(classNames[i].getName()),
					classNames[i], null);
		}
		// Tags and indicators are the fragment class names, but the tab strip is hidden, so the
		// radio row is the only visible step indicator.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		
	}

	@Override
	public void goNextStep(int index) {
		switch (index) {
		case R.id.rb_input_account:
			rb_input_account.setChecked(true);
			break;
		case R.id.rb_validate:
			rb_validate.setChecked(true);
			break;
		case R.id.rb_setting_new_pwd:
			rb_setting_new_pwd.setChecked(true);
			break;
		case R.id.rb_complete:
			rb_complete.setChecked(true);
			break;
		}
	}

	@Override
	public void complete() {
		// Opens the main screen without finishing this activity.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Classes are compared by exact name, so a subclass of either fragment would receive
		// nothing.
		if (fragment.getClass().getName()
				.equals(FindPwdValidateFragment.class.getName())) {
			((FindPwdValidateFragment) fragment).setMoblie(moblie);
		} else if (fragment.getClass().getName()
				.equals(SettingNewPwdFragment.class.getName())) {
			((SettingNewPwdFragment) fragment).setAccountId(accountId);
		}
	}

}
