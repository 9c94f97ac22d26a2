/*
 * Base for one page of a step-by-step flow. onAttach takes the host activity as the NextStep
 * callback, and a subclass fills view and index and then calls initView and setListener in that
 * order. A click on btn_next_step calls goNextStep(index), or complete() when a subclass overrides
 * completeStep to return true. Regex helpers check a string for digits or letters.
 */
package com.elvelin.yhj.fragment;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.elvelin.yhj.R;
import com.elvelin.yhj.interfaces.NextStep;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NextStepFragment extends BaseFragment implements OnClickListener{
	
	protected NextStep nextStep;
	protected View view;
	protected int index;
	protected Button btn_next_step;
	
	/**
	 * 获取activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement NextStep, or this cast throws ClassCastException.
		nextStep = (NextStep)activity;
	}
	
	/**
	 * 初始化下一步按钮
	 */
	public void initView(){
		btn_next_step = (Button)view.findViewById(R.id.btn_next_step);
	}

	
	/**
	 * 监听
	 */
	public void setListener(){
		btn_next_step.setOnClickListener(this);
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next_step:
			nextStep();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 下一步
	 */
	public void nextStep(){
		if(!completeStep()){
			nextStep.goNextStep(index);
		}else{
			nextStep.complete();
		}
	}
	
	/**
	 * 最后一步 完成
	 */
	public boolean completeStep(){
		return false;
	}
	
	/**
	 * 正则表达式：验证字符串是否包含数字
	 * @param value
	 * @return boolean
	 */
	public boolean isContainNum(String value){
		// find() looks anywhere in the string, so this is true for "ab1" and false for "abc";
		// value must not be null.
		String regEx = ".*[0-9]"; 
		return match(regEx, value);
	}
	
	/**
	 * 正则表达式：验证字符串是否包含大写字母
	 * @param value
	 * @return boolean
	 */
	public boolean isContainUpper(String value){
		String regEx = ".*[A-Z]"; 
		return match(regEx, value);
	}
	
	/**
	 * 正则表达式：验证字符串是否包含小写字母
	 * @param value
	 * @return boolean
	 */
	public boolean isContainLower(String value){
		String regEx = ".*[a-z]"; 
		return match(regEx, value);
	}
	
	/**
	 * 正则表达式：验证字符串是否包含字母
	 * @param value
	 * @return boolean
	 */
	public boolean icContaintUpperAndLower(String value){
		String regEX = ".*[a-zA-Z]"; 
		return match(regEX, value);
	}

	/**
	 * 验证是否匹配
	 * @return boolean
	 */
	public boolean match(String regEx, String value) {
		Pattern pat = Pattern.compile(regEx);  
		Matcher mat = pat.matcher(value);
		return mat.find();
	}
}
