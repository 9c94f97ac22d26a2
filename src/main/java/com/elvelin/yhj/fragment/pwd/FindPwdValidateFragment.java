/*
 * Shows the account's phone number masked, requests a verification code for it, and allows moving
 * on only when the typed code equals the one in the response. setMoblie must be called before the
 * view is created, because initData masks the number straight away. Only a status-200 response
 * tagged getValidateCode fills validate_code, which nextStep then compares with the input.
 */
package com.elvelin.yhj.fragment.pwd;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.fragment.NextStepFragment;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

public class FindPwdValidateFragment extends NextStepFragment{
	
	private Button btn_get_validate_code; 
	private TextView tv_validate_tel;
	private EditText et_validate_code;
	private String moblie;
	private String validate_code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.find_pwd_validate_fragment,
				container, false);
		initView();
		setListener();
		initData();
		return view;
	}
	
	public void initView(){
		super.initView();
		btn_get_validate_code = (Button) view.findViewById(R.id.btn_get_validate_code);
		tv_validate_tel = (TextView) view.findViewById(R.id.tv_validate_tel);
		et_validate_code = (EditText) view.findViewById(R.id.et_validate_code);
	}
	
	@Override
	public void setListener(){
		super.setListener();
		btn_get_validate_code.setOnClickListener(this);
		//设置能输入的最大长度
		et_validate_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
	}
	
	public void initData(){
		index = R.id.rb_setting_new_pwd;
		// Keeps the first three characters and everything from index 7, e.g. 13812345678 becomes
		// 138****5678; a number shorter than 7 characters makes substring throw.
		String tempMoblie = moblie.substring(0, 3) + "****" + moblie.substring(7);
		tv_validate_tel.setText(tempMoblie);
	}
	
	public void setMoblie(String moblie){
		this.moblie = moblie;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_get_validate_code:
			getValidateCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送验证码
	 */
	public void getValidateCode(){
		// Runs for 60,000 ms in 1,000 ms ticks on btn_get_validate_code, and is started before the
		// request is sent.
		TimeCountUtil timeCountUtil = new TimeCountUtil(getActivity(),
				60000, 1000, btn_get_validate_code);
		timeCountUtil.start();
		Map<String,String> params = new HashMap<String, String>();
		params.put("phone", moblie);
		requestHelp.submitPost(false,NetWorkConfig.getValidateCode, params);//获取验证码
		showLoading();
	}
	
	/**
	 * 1.验证验证码
	 * 2.验证成功，下一步
	 */
	@Override
	public void nextStep(){
		// An empty field is reported before any comparison; if no code has arrived yet,
		// validate_code is null, equals returns false and the error message is shown.
		if(et_validate_code.getText().toString().equals("")){
			show(R.string.null_check_code);
		}else if(et_validate_code.getText().toString().equals(validate_code)){
			super.nextStep();
		}else{
			show(R.string.error_validate_code);
		}
	}
	
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// Loading stops on every response, including failures, which leave validate_code
		// unchanged.
		stopLoading();
		if(responseEntity.status == 200 && responseEntity.tag.equals(NetWorkConfig.getValidateCode)){
			validate_code = responseEntity.data;
		}
	}
}
