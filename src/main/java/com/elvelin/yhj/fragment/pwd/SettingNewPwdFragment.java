/*
 * Rates the new password as it is typed and posts the account with the new password to reSetPwdUrl
 * once both fields pass local checks. The flow moves on only on a status-200 reply. accountId must
 * be set through setAccountId or the public field before nextStep, since it is sent as loginCode.
 */
package com.elvelin.yhj.fragment.pwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.fragment.NextStepFragment;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.view.EditTextUnit;

import java.util.HashMap;
import java.util.Map;

public class SettingNewPwdFragment extends NextStepFragment{
	
	private EditText et_new_pwd,et_confrim_new_pwd;
	public String accountId;
	private LinearLayout linear_pwd_help;
	private CheckBox cb_weak,cb_mid,cb_strong;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.find_pwd_setting_new_pwd,
				container, false);
		initView();
		setListener();
		initData();
		return view;
	}

	@Override
	public void initView() {
		super.initView();
		et_new_pwd = (EditText) view.findViewById(R.id.et_new_pwd);
		et_confrim_new_pwd = (EditText) view
				.findViewById(R.id.et_confrim_new_pwd);
		linear_pwd_help = (LinearLayout) view.findViewById(R.id.linear_pwd_help);
		//分别与三个CheckBox强度的顺序相对应
		cb_weak = (CheckBox) view.findViewById(R.id.cb_weak);
		cb_mid = (CheckBox) view.findViewById(R.id.cb_mid);
		cb_strong = (CheckBox) view.findViewById(R.id.cb_strong);
		
		EditTextUnit etUnit = new EditTextUnit(getActivity());
		etUnit.addMyPwdViewBg(et_new_pwd);
		etUnit.addMyPwdViewBg(et_confrim_new_pwd);
	}
	
	@Override
	public void setListener(){
		super.setListener();
		et_new_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(final Editable s) {
				String content = s.toString();
				// An empty field hides the strength panel but keeps its space, and leaves the
				// boxes as they were.
				if (TextUtils.isEmpty(content)) {
					linear_pwd_help.setVisibility(View.INVISIBLE);
				}else{
					linear_pwd_help.setVisibility(View.VISIBLE);
					// Weak is the default; every path below sets mid and strong explicitly, so
					// exactly one of the three boxes ends checked.
					cb_weak.setChecked(true);
					// Strong is reached when isContainNum, isContainUpper and isContainLower all
					// hold (this branch also needs icContaintUpperAndLower); mid when this
					// branch's pair holds without both case checks, or both case checks hold
					// without isContainNum; anything else stays weak.
					if(isContainNum(content) && icContaintUpperAndLower(content))
					{
						cb_weak.setChecked(false);
						cb_mid.setChecked(true);
						//判断是否有大小写
						if(isContainUpper(content) && isContainLower(content)){
							cb_strong.setChecked(true);
							//必须要在最强的条件里面先加上这句
							cb_mid.setChecked(false);
						}else{
							cb_strong.setChecked(false);
						}
					}else if(isContainUpper(content)
							&& isContainLower(content))//中等
					{
						cb_mid.setChecked(true);
						cb_weak.setChecked(false);
						if(isContainNum(content)){
							cb_strong.setChecked(true);
							//必须要在最强的条件里面先加上这句
							cb_mid.setChecked(false);
						}else{
							cb_strong.setChecked(false);
						}
					}else//最弱
					{
						cb_mid.setChecked(false);
						cb_strong.setChecked(false);
					}
				}
			}
		});
		
	}

	public void initData() {
		index = R.id.rb_complete;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	@Override
	public void nextStep() {
		String pwd = et_new_pwd.getText().toString();
		String confirmPwd = et_confrim_new_pwd.getText().toString();
		if (pwd.equals("")) {
			show(R.string.null_pwd);
		} else if (pwd.length() < 6) {
			show(R.string.pwd_at_least_6);
		} else if (confirmPwd.equals("")) {
			show(R.string.null_confirm_pwd);
		} else if (!pwd.equals(confirmPwd)) {
			show(R.string.not_equal_pwd);
		} else {
			// The confirmation is not sent; only loginCode and pwd go to reSetPwdUrl.
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginCode", accountId);
			params.put("pwd", pwd);
			requestHelp.submitPost(false,NetWorkConfig.reSetPwdUrl, params);//调用重置密码的URL
			showLoading();
		}
	}
	
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// Loading stops on every reply; only status 200 moves on, and any other reply leaves the
		// user on this step with nothing shown here.
		stopLoading();
		if (responseEntity.status == 200) {
			super.nextStep();
		}
	}
}
