/*
 * Account screen that routes the user onward: the address entry opens the address list, the
 * account row opens the password update screen, and the back button closes this screen. onCreate
 * binds the views, attaches this activity as their shared click listener, and then sets the title,
 * in that order.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;

public class AccountManagerActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private Button btn_left;
	private TextView tv_addr_manager;
	private RelativeLayout relat_account_manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_activity);

		// Views must be found before setListener and initData use them, or those calls would
		// dereference null fields.
		initView();
		setListener();
		initData();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_addr_manager = (TextView) findViewById(R.id.tv_addr_manager);
		relat_account_manager = (RelativeLayout) findViewById(R.id.relat_account_manager);
	}

	public void setListener() {
		btn_left.setOnClickListener(this);
		tv_addr_manager.setOnClickListener(this);
		relat_account_manager.setOnClickListener(this);
	}

	public void initData() {
		tv_title.setText(getString(R.string.my_account));
	}

	@Override
	public void onClick(View v) {
		// All three clickable views share this one listener, so the view id decides the action.
		switch (v.getId()) {
		case R.id.tv_addr_manager:
			Intent intent = new Intent(this, AddressMainActivty.class);
			startActivity(intent);
			break;
		case R.id.relat_account_manager:
			Intent pwdIntent = new Intent(this, UpdatePwdMainActivity.class);
			startActivity(pwdIntent);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
}
