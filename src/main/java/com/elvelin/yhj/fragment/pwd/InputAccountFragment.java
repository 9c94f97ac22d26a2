/*
 * Sends the typed login code to getMobile and moves on only when the response has status 200.
 * nextStep only sends the request; the move forward happens in onResponse, which stores the
 * returned phone number and the account on the hosting FindPwdMainActivity.
 */
package com.elvelin.yhj.fragment.pwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.FindPwdMainActivity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.fragment.NextStepFragment;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.view.EditTextUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码-输入登录帐号-Fragment
 */
public class InputAccountFragment extends NextStepFragment {

	private EditText et_account;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.input_account_fragment, container,
				false);
		initView();
		setListener();
		initData();
		return view;
	}
	
	@Override
	public void initView(){
		super.initView();
		et_account = (EditText) view.findViewById(R.id.et_account);
		EditTextUnit etUnit = new EditTextUnit(getActivity());
		etUnit.addMyDelViewBg(et_account);
	}

	public void initData() {
		index = R.id.rb_validate;
	}
	
	/**
	 * 1.验证帐号
	 * 2.帐号通过，下一步
	 */
	@Override
	public void nextStep() {
		String accountId = et_account.getText().toString();
		// An empty account shows a message and sends no request.
		if (accountId.equals("")) {
			show(R.string.null_login_code);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginCode", accountId);
			requestHelp.submitPost(false, NetWorkConfig.getMobile, params);
			showLoading();
		}
	}
	
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		stopLoading();
		// Any non-empty desc is shown, on success as well as on failure.
		if(!TextUtils.isEmpty(responseEntity.desc)){
			show(responseEntity.desc);
		}
		if (responseEntity.status == 200) {
			// The cast requires the host to be a FindPwdMainActivity.
			FindPwdMainActivity activity = (FindPwdMainActivity) getActivity();
			activity.moblie = responseEntity.data;
			// The field is read again when the response arrives, so text edited after submitting
			// is what gets stored.
			activity.accountId = et_account.getText().toString();
			super.nextStep();
		}
	}

}
