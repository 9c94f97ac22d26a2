/*
 * Runs a four-step registration as fragments in a FragmentTabHost whose tab strip is hidden, with
 * a RadioGroup as the visible step bar. Checking a radio button switches to the matching tab.
 * Steps call goNextStep or complete through the NextStep interface, and goNextStep both switches
 * the tab and checks the matching button. registerInfo is a public holder created in initData,
 * where the steps can reach the collected details. Back moves one step back from the middle two
 * steps and leaves the screen otherwise.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.RegisterInfo;
import com.elvelin.yhj.fragment.register.AccountPwdFragment;
import com.elvelin.yhj.fragment.register.CompanyInfoFragment;
import com.elvelin.yhj.fragment.register.CompleteFragment;
import com.elvelin.yhj.fragment.register.ValidateFragment;
import com.elvelin.yhj.interfaces.NextStep;

/**
 * 用户注册
 */
public class RegisterMainActivity extends BaseActivity implements NextStep,OnClickListener{
	private FragmentTabHost mTabHost;
	private RadioGroup rg;
	private TextView tv_title;
	private Button btn_left;
	/**
	 * Radio buttons map to tabs 0 to 3 in this order: validate, company, account, complete.
	 */
	private RadioButton rb_validate,rb_company,rb_account,rb_complete;
	//注册各步骤对应的fragment
	private Class[] classNames = {ValidateFragment.class,CompanyInfoFragment.class
			,AccountPwdFragment.class,CompleteFragment.class};

	//暂时存储用户信息
	public RegisterInfo registerInfo;

	/**
	 * The order matters: initView finds the views the listeners attach to, and initData adds the
	 * tabs after that.
	 */
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// 软键盘默认隐藏，弹出时调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.register_main_activity);
		initView();
		setListener();
		initData();
	}

	public void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The tab host must be set up before initData adds tabs to it.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		rg = (RadioGroup) findViewById(R.id.rg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_left = (Button) findViewById(R.id.btn_left);
		rb_validate = (RadioButton) findViewById(R.id.rb_validate);
		rb_company = (RadioButton) findViewById(R.id.rb_company);
		rb_account = (RadioButton) findViewById(R.id.rb_account);
		rb_complete = (RadioButton) findViewById(R.id.rb_complete);

	}

	public void setListener() {
		btn_left.setOnClickListener(this);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_validate:
					mTabHost.setCurrentTab(0);
					break;
				case R.id.rb_complete:
					mTabHost.setCurrentTab(3);
					break;
				case R.id.rb_company:
					mTabHost.setCurrentTab(1);
					break;
				case R.id.rb_account:
					mTabHost.setCurrentTab(2);
					break;
				}
			}
		});
	}

	public void initData() {
		
		registerInfo = new RegisterInfo();
		tv_title.setText(getString(R.string.member_register));

		//设置tab
		for (int i =0;i<classNames.length;i++){
			// Each tab is tagged with its fragment class's toString text, so the four tags are
			// distinct.
			TabHost.TabSpec tabSpec =  mTabHost.newTabSpec(classNames[i].toString());
			mTabHost.addTab(tabSpec.setIndicator(classNames[i].toString()),
					classNames[i], null);
		}
		//把mTabHost的下标隐藏掉，否则还是会出现这些tab
		mTabHost.getTabWidget().setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void goNextStep(int index) {
		// index is the step that just finished. For example, goNextStep(1) from the company step
		// shows tab 2 and checks rb_account, which fires the group listener and selects tab 2
		// again. index 3 matches no case, so no button is checked.
		mTabHost.setCurrentTab(index+1);
		switch (index+1) {
		case 0:
			rb_validate.setChecked(true);
			break;
		case 1:
			rb_company.setChecked(true);
			break;
		case 2:
			rb_account.setChecked(true);
			break;
		case 3:
			rb_complete.setChecked(true);
			break;
		}
		
	}

	@Override
	public void complete() {
		Intent intent = new Intent(this,MainActivity.class);
		// CLEAR_TOP removes activities above an existing MainActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// Checking a button fires the group listener, which switches the tab. Back from the
		// validate or complete step falls to the default and leaves the screen.
		switch (rg.getCheckedRadioButtonId()) {
		case R.id.rb_company:
			rb_validate.setChecked(true);
			break;
		case R.id.rb_account:
			rb_company.setChecked(true);
			break;
		default:
			super.onBackPressed();
			break;
		}
	}
}
