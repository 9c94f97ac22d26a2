/*
 * Final page of password recovery: inflates its layout, runs the inherited initView and
 * setListener, and sets index to R.id.rb_complete.
 */
package com.elvelin.yhj.fragment.pwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelin.yhj.R;
import com.elvelin.yhj.fragment.NextStepFragment;

public class FindPwdCompleteFragment extends NextStepFragment {
    
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.find_pwd_complete_fragment, container, false);
      initView();
      setListener();
      initData();
      return view;
 }
 
 public void initData(){
	 index = R.id.rb_complete;
 }
 
 @Override
 public boolean completeStep(){
	 // There is nothing to validate here, so it returns true on every call.
	 return true;
 }
 
}
