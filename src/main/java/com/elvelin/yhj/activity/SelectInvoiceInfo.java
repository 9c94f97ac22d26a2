/*
 * Lets the user pick no invoice, an ordinary invoice or a VAT invoice, and returns the choice to
 * the calling screen as a serializable InVoinceInfo under the "invoice" extra. The caller passes
 * "type" to preselect a button, and may pass "id" and "unitName". For no invoice or an ordinary
 * invoice, sure() posts the choice to addInvoiceInfo, and onResponse hands the returned JSON to
 * resolveInfo, which sends it back as the result. For a VAT invoice, the details are edited in
 * AvtInvoiceActivity and sure() returns a locally built result with no request.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.InVoinceInfo;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelectInvoiceInfo extends BaseActivity implements OnClickListener{
	private Button btn_left,btn_sure;
	private TextView tv_title;
	private RadioGroup rg;
	private RadioButton rb_no_invoice,rb_common_invoice,rb_vat_invoice;
	private LoginInfo loginInfo;
	/**
	 * id is optional and sent only when non-empty; type is one of the button tag codes and picks
	 * the preselected button.
	 */
	private String id,type;
	private static final int EDIT_AVT_INVOICE=2;
	/**
	 * Null until AvtInvoiceActivity reports RESULT_AVT_OK; until then sure() falls back to the
	 * caller's "unitName" extra.
	 */
	private String unitName;
	/**
	 * The last accepted choice, restored when the VAT editing screen is left without confirming.
	 */
	private int checkedId;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.invoice_activity);
		initView();
		setListener();
		initData();
	}


	public void initView() {
		btn_left=(Button)findViewById(R.id.btn_left);
		tv_title=(TextView)findViewById(R.id.tv_title);
		btn_sure=(Button)findViewById(R.id.btn_sure);
		rg=(RadioGroup)findViewById(R.id.rg);
		rb_no_invoice=(RadioButton)findViewById(R.id.rb_no_invoice);
		rb_common_invoice=(RadioButton)findViewById(R.id.rb_common_invoice);
		rb_vat_invoice=(RadioButton)findViewById(R.id.rb_vat_invoice);
	}

	public void setListener() {
		btn_left.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		rb_no_invoice.setOnClickListener(this);
		rb_common_invoice.setOnClickListener(this);
		rb_vat_invoice.setOnClickListener(this);
	}

	public void initData() {
		// These tags are the type codes that sure() sends as "type": "2" none, "0" ordinary, "1"
		// VAT.
		rb_no_invoice.setTag("2");
		rb_common_invoice.setTag("0");
		rb_vat_invoice.setTag("1");
		tv_title.setText(getString(R.string.select_invoice));
		loginInfo=SaveInfoUnit.readIsLogin(this);
		// The ordinary-invoice label is built from the login name, and that same label text is
		// later sent as unitName.
		rb_common_invoice.setText(getString(R.string.common_invoice, loginInfo.name));
		id=getIntent().getStringExtra("id");
		type=getIntent().getStringExtra("type");
		// The caller must pass "type"; a value other than "0", "1" or "2" leaves no button checked
		// and checkedId at 0.
		if(type.equals("0")){
			rb_common_invoice.setChecked(true);
			checkedId=R.id.rb_common_invoice;
		}else if(type.equals("2")){
			rb_no_invoice.setChecked(true);
			checkedId=R.id.rb_no_invoice;
		}else  if(type.equals("1")){
			rb_vat_invoice.setChecked(true);
			checkedId=R.id.rb_vat_invoice;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_sure:
			sure();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.rb_no_invoice:
			checkedId=R.id.rb_no_invoice;
			break;
		case R.id.rb_common_invoice:
			checkedId=R.id.rb_common_invoice;
			break;
		// checkedId is deliberately not updated here; onActivityResult either confirms the VAT
		// choice or re-checks the previous one.
		case R.id.rb_vat_invoice:
			startActivityForResult(new Intent(this,AvtInvoiceActivity.class), EDIT_AVT_INVOICE);
			break;
		}
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		super.onResponse(responseEntity);
		if(!TextUtils.isEmpty(responseEntity.desc)){
			show(responseEntity.desc);
		}
		// A desc is shown whatever the status, but only a 200 reply to addInvoiceInfo closes the
		// screen with a result.
		if(responseEntity.status==200){
			if(responseEntity.tag.equals(NetWorkConfig.addInvoiceInfo)){
				resolveInfo(responseEntity.dataObj);
			}
		}
	}

	/**
	 * 发票信息提交至后台
	 */
	public void sure() {
		Map<String, String> params=new HashMap<String, String>();
		if(!TextUtils.isEmpty(id)){
			params.put("id", id);
		}
		// The group's checked button decides, not checkedId. If nothing is checked, only id and
		// buyerId are posted.
		switch(rg.getCheckedRadioButtonId()){
		case R.id.rb_no_invoice:
			params.put("type", (String)rb_no_invoice.getTag());
			params.put("unitName", rb_no_invoice.getText().toString());
			break;
		case R.id.rb_common_invoice:
			params.put("unitName", rb_common_invoice.getText().toString());
			params.put("type", (String)rb_common_invoice.getTag());
			break;
		case R.id.rb_vat_invoice:
			InVoinceInfo inVoinceInfo=new InVoinceInfo();
			inVoinceInfo.type="1";
			// Prefers the unit name from the latest VAT edit, else the one the caller supplied.
			inVoinceInfo.unitName=unitName!=null?unitName:getIntent().getStringExtra("unitName");
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("invoice", inVoinceInfo);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			// Returning here skips the POST below, so a VAT choice never reaches the server from
			// this screen.
			return;
		}
		// Added after the switch so that both network branches carry the buyer id.
		params.put("buyerId", loginInfo.buyerId);
		requestHelp.submitPost(NetWorkConfig.addInvoiceInfo, params);
	}

	/**
	 * 后台返回的数据解析
	 * @param jsonObject
	 */
	public void resolveInfo(JSONObject jsonObject) {
		Gson gson=new Gson();
		// Gson fills InVoinceInfo's fields from the JSON text by matching field names.
		InVoinceInfo inVoinceInfo=gson.fromJson(jsonObject.toString(),InVoinceInfo.class);
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("invoice", inVoinceInfo);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==EDIT_AVT_INVOICE){
			if(resultCode==AvtInvoiceActivity.RESULT_AVT_OK){//点击增值发票确定按钮后跳转至这里（这只是个UI，所以将发票信息返回上层）
				rg.check(R.id.rb_vat_invoice);
				checkedId=R.id.rb_vat_invoice;
				unitName=data.getStringExtra("unitName");
			}else{
				// On a cancel or any other result, re-checks the previous choice, undoing the tap
				// on the VAT button.
				rg.check(checkedId);
			}
		}
	}
}
