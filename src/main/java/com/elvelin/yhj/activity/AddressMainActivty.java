/*
 * Lists the logged-in buyer's shipping addresses and lets the user add, delete or set a default.
 * The list is requested again in onResumeFragments each time the screen resumes, so it reflects
 * changes made on the add screen. Delete and set-default actions come from adapter callbacks and
 * post requests for the chosen id. Every handled response carries the full address list, which
 * resolveAddress renders, or shows the empty-state layout instead.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.AddressAdatper;
import com.elvelin.yhj.entity.AddressInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 收货地址列表
 * 
 */
public class AddressMainActivty extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private Button btn_left;
	private ListView lv;
	private Button btn_add_new_addr;
	/**
	 * Empty-state layout shown in place of the list when there are no addresses.
	 */
	private RelativeLayout rl_no_address;

	/**
	 * Created in initData; its action callbacks send the delete and set-default requests.
	 */
	private AddressAdatper adatper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_main_activity);

		initView();
		setListener();
		initData();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_left = (Button) findViewById(R.id.btn_left);
		lv = (ListView) findViewById(R.id.lv);
		btn_add_new_addr = (Button) findViewById(R.id.btn_add_new_addr);
		rl_no_address = (RelativeLayout) findViewById(R.id.rl_no_address);
	}

	public void setListener() {
		btn_left.setOnClickListener(this);
		btn_add_new_addr.setOnClickListener(this);
	}

	public void initData() {
		tv_title.setText(getString(R.string.address_management));
		adatper = new AddressAdatper(this);
		adatper.setAdatperAction(new AddressAdatper.AdatperAction() {
			@Override
			public void del(final String addressId) {
				// Delete waits for confirmation; OK shows the loading indicator before posting,
				// and cancel only dismisses.
				DialogValue dialogValue = new DialogValue(
						getSupportFragmentManager());
				dialogValue.addButton(getString(R.string.ok),
						new DialogListener() {
							@Override
							public void listener(DialogFragment dialog) {
								dialog.dismiss();
								showLoading();
								Map<String, String> params = new HashMap<String, String>();
								params.put("id", addressId);
								params.put("buyerId", SaveInfoUnit
										.readIsLogin(AddressMainActivty.this).buyerId);
								requestHelp.submitPost(false,
										NetWorkConfig.delAddrUrl, params);
							}
						});
				dialogValue.addButton(getString(R.string.cancle),
						new DialogListener() {
							@Override
							public void listener(DialogFragment dialog) {
								dialog.dismiss();
							}
						});
				dialogValue.setMessage(getString(R.string.is_delete));
				dialogValue.show();
			}

			@Override
			public void setDefaultAddress(String addressId) {
				showLoading();
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", addressId);
				params.put("buyerId", SaveInfoUnit
						.readIsLogin(AddressMainActivty.this).buyerId);
				requestHelp.submitPost(false,
						NetWorkConfig.setDefalutAddressUri, params);
			}
		});
		lv.setAdapter(adatper);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Running on each resume reloads the list after returning from NewAddressActivity, which
		// is started without expecting a result.
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", SaveInfoUnit.readIsLogin(this).buyerId);
		requestHelp.submitPost(false, NetWorkConfig.addressUrl, params);
		showLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_new_addr:
			Intent intent = new Intent(this, NewAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// The loading indicator is stopped for every response whatever its status. Unlike the edit
		// screen, this override does not call super.onResponse.
		stopLoading();
		String tag = responseEntity.tag;
		if (responseEntity.status == 200) {
			// All three endpoints answer with the full address list, so one renderer serves list,
			// delete and set-default.
			if (tag.equals(NetWorkConfig.addressUrl)) {
				resolveAddress(responseEntity.dataArray);
			} else if (tag.equals(NetWorkConfig.delAddrUrl)) {
				resolveAddress(responseEntity.dataArray);
			} else if (tag.equals(NetWorkConfig.setDefalutAddressUri)) {
				resolveAddress(responseEntity.dataArray);
			}
		}
	}

	/**
	 * 解析地址信息
	 * 
	 * @param jsonArray
	 */
	public void resolveAddress(JSONArray jsonArray) {
		Gson gson = new Gson();
		TypeToken<ArrayList<AddressInfo>> token = new TypeToken<ArrayList<AddressInfo>>() {
		};
		Type type = token.getType();
		ArrayList<AddressInfo> addressInfos = gson.fromJson(
				jsonArray.toString(), type);
		// A null or empty list hides the ListView and shows the empty-state layout; the adapter
		// keeps its old data, hidden.
		if (addressInfos != null && addressInfos.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			rl_no_address.setVisibility(View.GONE);
			adatper.setData(addressInfos);
		} else {
			lv.setVisibility(View.GONE);
			rl_no_address.setVisibility(View.VISIBLE);
		}

	}

}
