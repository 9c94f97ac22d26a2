/*
 * Registration step that collects a contact name and mobile number, requests an SMS code, and
 * checks the typed code before moving on. getValidateCode checks the number locally, sets
 * CurrentTag and posts a validAccountInfo check. On a status-200 reply to that check, onResponse
 * posts a getValidateCode request for the number, saved in validateMobile. On the 200 reply to
 * that second request, it stores the returned code and starts a 120-second countdown on the
 * button. nextStep compares the typed code and number against the stored pair and writes name and
 * mobile into the activity's RegisterInfo before calling super.nextStep.
 */
package com.elvelin.yhj.fragment.register;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.RegisterMainActivity;
import com.elvelin.yhj.entity.RegisterInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.fragment.NextStepFragment;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.TimeCountUtil;
import com.elvelin.yhj.view.EditTextUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人信息
 */
public class ValidateFragment extends NextStepFragment {
	private EditText et_contact_person;// 联系人姓名

	private EditText et_contact_mobile;// 手机号码

	private EditText et_check_code;// 验证码

	private Button btn_get_validate_code;// 获取验证码

	/**
	 * Names the field the pending validAccountInfo request checked; onResponse reads it to pick
	 * the field to focus and to decide whether to request a code. Only "contactMobile" is ever
	 * assigned here.
	 */
	private String CurrentTag;

	/**
	 * Code taken from the getValidateCode reply; nulled before each new request so an older code
	 * cannot pass nextStep.
	 */
	private String validateCode;

	/**
	 * nextStep requires the typed mobile to equal this, so editing the number after requesting a
	 * code makes the old code fail.
	 */
	private String validateMobile;// 获取验证码时的手机号码


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.validate_person_fragment, container, false);

		// initView must run first because setListener uses the views it looks up.
		initView();

		setListener();
		
		initData();

		return view;
	}

	@Override
	public void initView() {
		super.initView();

		btn_get_validate_code = (Button) view.findViewById(R.id.btn_get_validate_code);
		et_contact_person = (EditText) view.findViewById(R.id.et_contact_person);
		et_contact_mobile = (EditText) view.findViewById(R.id.et_contact_mobile);
		et_check_code = (EditText) view.findViewById(R.id.et_check_code);
		
		//给不同的EditText添加不同的清除按钮
		EditTextUnit mEditTextUtil = new EditTextUnit(getActivity());
		mEditTextUtil.addMyDelViewBg(et_contact_person);
		mEditTextUtil.addMyDelViewBg(et_contact_mobile);
	}

	@Override
	public void setListener() {
		super.setListener();

		btn_get_validate_code.setOnClickListener(this);
		
		// The limit of 11 matches the 11 digits the mobile pattern requires.
		et_contact_mobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		
		et_check_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
	}
	
	public void initData() {
		index = 0;
	}

	@Override
	public void nextStep() {
		String contactPerson = et_contact_person.getText().toString().trim();
		// Unlike the name, mobile and code are not trimmed, so a stray space makes them fail the
		// checks below.
		String contactMobile = et_contact_mobile.getText().toString();
		String checkCode = et_check_code.getText().toString();

		// Checks run in order; the first failing one shows its message and stops the step.
		if (contactPerson.equals("")) {
			show(R.string.null_contact_person);
		} else if (contactPerson.matches(".*\\d.*")) {
			show(R.string.contact_person_contains_digit);
		} else if (contactMobile.equals("")) {
			show(R.string.null_contact_mobile);
		} else if (!contactMobile.matches("^1[34578]\\d{9}$")) {
			show(R.string.contact_mobile_invalid);
		} else if (checkCode.equals("")) {
			show(R.string.null_check_code);
		} else if (checkCode.equals(validateCode) && contactMobile.equals(validateMobile)) {
			RegisterMainActivity registerMainActivity = (RegisterMainActivity) getActivity();
			RegisterInfo registerInfo = registerMainActivity.registerInfo;
			registerInfo.contactPerson = contactPerson;
			registerInfo.contactMobile = contactMobile;

			// Runs only after RegisterInfo has been filled, so the next step sees the contact
			// data.
			super.nextStep();

		} else {
			show(R.string.error_validate_code);
		}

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

	
	
	@Override
	public void onResponse(ResponseEntity response) {
		super.onResponse(response);

		// Pairs with showLoading in getValidateCode and in the follow-up code request.
		stopLoading();

		//显示result
		if (!TextUtils.isEmpty(response.desc)) {
			show(response.desc);
			if (response.tag.equals(NetWorkConfig.validAccountInfo)) {
				if (CurrentTag.equals("loginCode")) {//返回错误信息后,自动获取焦点
					et_contact_person.requestFocus();
				} else if (CurrentTag.equals("contactMobile")) {
					et_contact_mobile.requestFocus();
				}
			}
		}

		if(response.status==200){
			if (response.tag.equals(NetWorkConfig.getValidateCode)) {
				validateCode = response.data;

				// Counts down 120000 ms in 1000 ms ticks, i.e. 120 ticks, on the code button.
				TimeCountUtil timecount = new TimeCountUtil(getActivity(), 120000L, 1000L, btn_get_validate_code);

				timecount.start();
			}
			else if (response.tag.equals(NetWorkConfig.validAccountInfo)) {
				if(CurrentTag.equals("contactMobile")){
					Map<String, String> params = new HashMap<String, String>();
					validateCode = null;
					// Read from the field again at reply time, not taken from the value that was
					// checked.
					validateMobile = et_contact_mobile.getText().toString();
					params.put("phone", validateMobile);

					requestHelp.submitPost(false, NetWorkConfig.getValidateCode, params);

					showLoading();
				}
			}
		}
	}

	public void getValidateCode() {

		String contactMobile = et_contact_mobile.getText().toString();

		if (contactMobile.equals("")) {
			Toast.makeText(getActivity(), getString(R.string.plz_input_tel), Toast.LENGTH_SHORT).show();
		} else if (!contactMobile.matches("^1[34578]\\d{9}$")) {
			Toast.makeText(getActivity(), "手机号格式不正确!", Toast.LENGTH_SHORT).show();
		} else {
			
			// Set before posting so onResponse can tell what this reply is for.
			CurrentTag="contactMobile";
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("param", "contactMobile");
			params.put("value", contactMobile);

			// First of two requests; the code itself is requested only after this check returns
			// 200.
			requestHelp.submitPost(false, NetWorkConfig.validAccountInfo, params);// 校验手机号信息

			showLoading();
			
			
			
		}

	}

}
