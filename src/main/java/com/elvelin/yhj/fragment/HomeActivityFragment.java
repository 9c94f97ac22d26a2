/*
 * Shows a home-page section whose special-support entry opens TitleWebActivity with a fixed title
 * and the specailSupport address. The only listener set is on specialSupport, and onResponse reads
 * the response status.
 */
package com.elvelin.yhj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.TitleWebActivity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;

public class HomeActivityFragment extends BaseFragment implements View.OnClickListener{
	public static final String TAG = "HomeActivityFragment";
	
	private ImageView banner;
	private View specialSupport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_activity, container, false);
		banner = (ImageView) view.findViewById(R.id.banner);
		specialSupport = view.findViewById(R.id.specialSupport);
		specialSupport.setOnClickListener(this);
		return view;
	}

	private void initData() {
		// Posts to getBanner with no parameters; the reply comes back through onResponse.
		requestHelp.submitPost(false, NetWorkConfig.getBanner, null);
	}
	
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		int status = responseEntity.status;
		
	}

	@Override
	public void onClick(View v) {
		// banner and specialSupport are separate views, so only a click on specialSupport gets
		// past this test.
		if(v!=banner&&v==specialSupport){
			Intent intent = new Intent(activity, TitleWebActivity.class);
			intent.putExtra("title", "1号机特供");
			intent.putExtra("url", NetWorkConfig.specailSupport);
			startActivity(intent);
		}
	}

}
