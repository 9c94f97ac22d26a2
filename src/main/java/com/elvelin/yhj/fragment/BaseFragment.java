/*
 * Gives subclasses a Requester bound to the host activity, short toasts, and loading indicators
 * forwarded to a BaseActivity host. The activity is captured in onAttach, which the framework
 * calls before onCreate, so requestHelp is built with it set. onDestroy cancels every Volley
 * request in the queue whose tag is this fragment.
 */
package com.elvelin.yhj.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elvelin.yhj.activity.BaseActivity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.network.Requester;
import com.android.volley.Response;

/**
 * @description: fragment的基类
 */
public class BaseFragment extends Fragment implements Response.Listener<ResponseEntity>{
	
	protected Activity activity;
	protected Requester requestHelp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestHelp = new Requester(activity, this, this);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=activity;
	}
	
	public void show(int resource){
		Toast.makeText(activity, resource, Toast.LENGTH_SHORT).show();
	}
	
	public void show(String text){
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Does nothing when the host is not a BaseActivity; stopLoading follows the same rule.
	 */
	public void showLoading(){
		if(activity instanceof BaseActivity){
			BaseActivity baseActivity=(BaseActivity) activity;
			baseActivity.showLoading();
		}
	}
	
	public void stopLoading(){
		if(activity instanceof BaseActivity){
			BaseActivity baseActivity=(BaseActivity) activity;
			baseActivity.stopLoading();
		}
	}

	/**
	 * Empty by default; subclasses override it to handle their replies.
	 */
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(this);
	}
}
