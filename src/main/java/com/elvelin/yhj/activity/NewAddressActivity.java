/*
 * Collects a new shipping address and posts it to the server, closing the screen once the server
 * answers with status 200. The province, city, county and town are picked one level at a time.
 * Each pick sends a lookup request, and onResponse routes the reply by its tag to a resolve
 * method. That method parses the list with Gson and opens a SelectValueDialog. Choosing an entry
 * stores its name as the view's text and the entry itself as the view's tag, then requests the
 * next level. Those tags are shared state that saveAddressInfo later reads the region codes from.
 */
package com.elvelin.yhj.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.AreaInfo;
import com.elvelin.yhj.entity.CityInfo;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ProvinceInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.entity.TownInfo;
import com.elvelin.yhj.interfaces.KeyAndValue;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.SelectValueDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/*
 * 新增物流地址
 */
public class NewAddressActivity extends BaseActivity implements View.OnClickListener  {

	private TextView tv_title;
	private Button btn_left;
	
	private EditText et_shipping_person;
	private EditText et_tel;
	/**
	 * Each region view holds the chosen name as text and the chosen entry as its tag; the checks
	 * in this class treat empty text as "not chosen yet".
	 */
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_area;
	private TextView tv_town;	
	private EditText et_detail_addr;
	private Button btn_save;
	private CheckBox cb_set_defalut;
	/**
	 * Created in initData and used by every resolve method, so it must exist before the first
	 * lookup reply is handled.
	 */
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address_activity);
		
		// initView must run before setListener, which attaches listeners to the views it finds;
		// the dialogs depend on nothing set here beyond those views.
		initView();
	    setListener();
	    initData();
		
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		btn_left = (Button)findViewById(R.id.btn_left);
		
		et_shipping_person = (EditText)findViewById(R.id.et_shipping_person);
		et_tel = (EditText)findViewById(R.id.et_tel);
		//只允许输入<=11个字符的手机号
		et_tel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)}); 
		tv_province = (TextView)findViewById(R.id.tv_province);
		tv_city = (TextView)findViewById(R.id.tv_city);
		tv_area = (TextView)findViewById(R.id.tv_area);
		tv_town = (TextView)findViewById(R.id.tv_town);	
		et_detail_addr = (EditText)findViewById(R.id.et_detail_addr);
		btn_save = (Button)findViewById(R.id.btn_save);
		cb_set_defalut = (CheckBox)findViewById(R.id.cb_set_defalut);
	}

	public void setListener() {
		btn_left.setOnClickListener(this);
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_town.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		tv_title.setText(getString(R.string.add_new_address));
		
		gson = new Gson();
	}

	@Override
	public void onClick(View v) {
		// Any click from a view not listed below is ignored.
		switch (v.getId()) {
		case R.id.tv_province:
			selectProvice();
			break;
		case R.id.tv_city:
			selectCity();
			break;
		case R.id.tv_area:
			selectArea();
			break;
		case R.id.tv_town:
			selectTown();
			break;
		case R.id.btn_save:
			saveAddressInfo();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
		
	}
	
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// Runs before the status check, so the loading indicator is closed for failed replies too.
		stopLoading();
		String tag = responseEntity.tag;
		// Replies with any other status are dropped without a message, leaving the form unchanged.
		if(responseEntity.status == 200) {
			// The tag is the same config constant that was passed to submitPost, which is how a
			// reply is matched to its request.
			if(tag.equals(NetWorkConfig.getProvinceUrl)) { //省
				resolveProvince(responseEntity.dataArray);
			} else if(tag.equals(NetWorkConfig.getCityUrl)) { //市
				resolveCity(responseEntity.dataArray);
			} else if(tag.equals(NetWorkConfig.getAreaUrl)) { //区
				resolveArea(responseEntity.dataArray);
			} else if(tag.equals(NetWorkConfig.getTownUrl)) { //街道
				resolveTown(responseEntity.dataArray);
			} else if(tag.equals(NetWorkConfig.addNewAddress)) { //完成新增
				// The add request's reply body is not read; status 200 alone closes the screen.
				finish();
			}
		}		
	}

	/**
	 * 选择省
	 */	
	public void selectProvice() {
		/**省信息变更时，需将对应级别的以下级别数据清除，避免出现误提交*/
		tv_city.setTag(null);
		// Lower levels are cleared in both tag and text, because the checks look at the text and
		// the submit reads the tags; a leftover value could pair a new province with an old city.
		tv_city.setText("");
		
		tv_area.setTag(null);
		tv_area.setText("");
		
		tv_town.setTag(null);
		tv_town.setText("");
		
		// The province list needs no parameters, so null is passed.
		requestHelp.submitPost(false, NetWorkConfig.getProvinceUrl, null);
		showLoading();
	}
	
	/**
	 * 选择城市:省变更后
	 */	
	public void selectCity() {
		// Only levels below the city are cleared here; the city itself is overwritten when the
		// user picks from the dialog.
		tv_area.setText("");
		tv_area.setTag(null);
		
		tv_town.setTag(null);
		tv_town.setText("");
		
		String name = tv_province.getText().toString();
		
		if(!name.equals("")){
			// Reaching here means a province was picked through the dialog, which set this tag
			// together with the text.
			KeyAndValue v = (KeyAndValue)tv_province.getTag();
			String code = (String) v.getValue();
			
			Map<String,String> params = new HashMap<String, String>();
			params.put("provinceCode", code);
			params.put("cityCode", "");
			
			requestHelp.submitPost(false, NetWorkConfig.getCityUrl, params);
			showLoading();
		} else {
			show(R.string.plz_select_province);
		}
	}
	
	/**
	 * 选择区
	 */	
	public void selectArea() {
		// Only the town depends on the county, so it is the one level cleared.
		tv_town.setTag(null);
		tv_town.setText("");
		
		// Levels are checked from the top down, so the message names the highest level still
		// missing.
		if(tv_province.getText().toString().equals("")) {
			show(R.string.plz_select_province);
		} else if(tv_city.getText().toString().equals("")) {
			show(R.string.plz_select_city);
		} else {
			KeyAndValue<String> valueProvince = (KeyAndValue)tv_province.getTag();
			KeyAndValue<String> valueCity = (KeyAndValue)tv_city.getTag();
			
			Map<String,String> params = new HashMap<String, String>();
			params.put("provinceCode", valueProvince.getValue());
			params.put("cityCode", valueCity.getValue());
			params.put("countyCode", "");
			
			requestHelp.submitPost(false, NetWorkConfig.getAreaUrl, params);
			showLoading();
		}
	}
	
	/**
	 * 选择街道点
	 */	
	public void selectTown() {
		// Town is the last level, so nothing below it needs clearing.
		if(tv_province.getText().toString().equals("")) {
			show(R.string.plz_select_province);
		} else if(tv_city.getText().toString().equals("")) {
			show(R.string.plz_select_city);
		} else if(tv_area.getText().toString().equals("")) {
			show(R.string.plz_select_area);
		} else {
			// Each parent tag holds the entry the user picked, and its value is that level's code.
			KeyAndValue<String> valueProvince = (KeyAndValue)tv_province.getTag();
			KeyAndValue<String> valueCity = (KeyAndValue)tv_city.getTag();
			KeyAndValue<String> valueCounty = (KeyAndValue)tv_area.getTag();
			
			Map<String,String> params = new HashMap<String, String>();
			params.put("provinceCode", valueProvince.getValue());
			params.put("cityCode", valueCity.getValue());
			params.put("countyCode", valueCounty.getValue());
			
			requestHelp.submitPost(false, NetWorkConfig.getTownUrl, params);
			showLoading();
		}
	}
	
	/**
	 * 保存地址信息
	 */	
	public void saveAddressInfo() {
	    /*
	     * id;buyerId;buyerName;buyerPhone;
               province;city;county;town;
               street;spare1;
	     */
		String buyerName = et_shipping_person.getText().toString();
		String buyerPhone = et_tel.getText().toString();
		String province = tv_province.getText().toString();
		String city = tv_city.getText().toString();
		String county = tv_area.getText().toString();
		String town = tv_town.getText().toString();
		String street = et_detail_addr.getText().toString();
		
		// The fields are checked in form order, and only the first empty one is reported; for
		// example, with a name filled in but no phone, only the mobile number message is shown and
		// nothing is sent.
		if(buyerName.equals("")) {
			show(R.string.null_shipping_name);
		} else if(buyerPhone.equals("")) {
			show(R.string.null_contact_mobile);
		} else if(province.equals("")) {
			show(R.string.plz_select_province);
		} else if(city.equals("")) {
			show(R.string.plz_select_city);
		} else if(county.equals("")) {
			show(R.string.plz_select_area);
		} else if(town.equals("")) {
			show(R.string.plz_select_town);
		} else if(street.equals("")) {
			show(R.string.null_detail_addres);
		} else {
			// All four region codes are read from the town tag alone, not from the province, city
			// and county tags.
			TownInfo info = (TownInfo)tv_town.getTag();
			String provinceCode = info.provinceCode; 
			String cityCode = info.cityCode; 
			String countyCode = info.countyCode;
			String townCode = info.townCode;
			
			// The buyer id comes from the saved login record.
			LoginInfo loginInfo = SaveInfoUnit.readIsLogin(this);
			
			Map<String,String> params = new HashMap<String, String>();
			// An empty id is sent for this new record.
			params.put("id", "");
			params.put("buyerId", loginInfo.buyerId);
			params.put("buyerName", buyerName);
			params.put("buyerPhone", buyerPhone);
			params.put("province", provinceCode);
			params.put("city", cityCode);
			params.put("county", countyCode);
			params.put("town", townCode);
			params.put("street", street);
			// The checkbox becomes "Y" or "N" in spare1, the field that marks the default address.
			params.put("spare1", cb_set_defalut.isChecked()?"Y":"N");
			
			requestHelp.submitPost(false, NetWorkConfig.addNewAddress, params);
			showLoading();
		}

	}
	
	/**
	 * 解析省信息
	 */	
	public void resolveProvince(JSONArray dataArray) {
		// A TypeToken keeps the generic element type, which a plain class literal would lose at
		// runtime, so Gson can build ProvinceInfo objects.
		TypeToken<ArrayList<ProvinceInfo>> type = new TypeToken<ArrayList<ProvinceInfo>>(){};
		type.getType();
		
		// The JSONArray is turned back into text because Gson parses from a string here.
		ArrayList<ProvinceInfo> provinces = gson.fromJson(dataArray.toString(), type.getType());
		showProvince(provinces);
	}
	
	/**
	 * 解析市信息
	 */	
	public void resolveCity(JSONArray dataArray) {
		TypeToken<ArrayList<CityInfo>> type = new TypeToken<ArrayList<CityInfo>>(){};
		
		ArrayList<CityInfo> cities = gson.fromJson(dataArray.toString(), type.getType());
		showCity(cities);
	}
	
	/**
	 * 解析区县信息
	 */	
	public void resolveArea(JSONArray jsonArray) {
		TypeToken<ArrayList<AreaInfo>> type = new TypeToken<ArrayList<AreaInfo>>(){};
		
		ArrayList<AreaInfo> cities = gson.fromJson(jsonArray.toString(), type.getType());
		showArea(cities);
	}
	
	/**
	 * 解析城镇信息
	 */	
	public void resolveTown(JSONArray jsonArray) {		
		TypeToken<ArrayList<TownInfo>> type = new TypeToken<ArrayList<TownInfo>>(){};
		
		ArrayList<TownInfo> towns = gson.fromJson(jsonArray.toString(), type.getType());
		showTown(towns);
	}
	
	/**
	 * 解析新增地址信息返回值
	 */	
	public void resolveAddInfo() {
		
	}
	
	/**
	 * 显示省信息
	 */	
	public void showProvince(ArrayList<ProvinceInfo> provinces) {
		// A new dialog is built for every lookup, and its listener is set before the dialog is
		// shown.
		SelectValueDialog dialog = new SelectValueDialog();
		dialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
			
			public void onItemOnClickListener(KeyAndValue value) {
				// The entry's key is its display name, and the whole entry is kept as the tag for
				// the next request.
				tv_province.setText(value.getKey());
				tv_province.setTag(value);
				
				// Picking a province starts the city lookup at once, so the user moves through the
				// levels without tapping each field.
				selectCity();
				
			}
		});
		
		Bundle bundle = new Bundle();
		// The list goes into the dialog's arguments under DATA_TAG, and the title goes under
		// TITLE_TAG.
		bundle.putSerializable(SelectValueDialog.DATA_TAG, provinces);
		bundle.putString(SelectValueDialog.TITLE_TAG,getString(R.string.select_province));
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), SelectValueDialog.class.toString());		
	}
	
	/**
	 * 显示市信息
	 */	
	public void showCity(ArrayList<CityInfo> cities) {
		SelectValueDialog dialog = new SelectValueDialog();
		dialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
			
			public void onItemOnClickListener(KeyAndValue value) {
				tv_city.setText(value.getKey());
				tv_city.setTag(value);
				
				// Picking a city starts the county lookup.
				selectArea();
			}
		});
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(SelectValueDialog.DATA_TAG, cities);
		bundle.putString(SelectValueDialog.TITLE_TAG,getString(R.string.select_city));
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), SelectValueDialog.class.toString());			
	}
	
	/**
	 * 显示区信息
	 */	
	public void showArea(ArrayList<AreaInfo> areas) {
		SelectValueDialog dialog = new SelectValueDialog();
		dialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
			
			public void onItemOnClickListener(KeyAndValue value) {
				tv_area.setText(value.getKey());
				tv_area.setTag(value);
				
				// Picking a county starts the town lookup.
				selectTown();
			}
		});
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(SelectValueDialog.DATA_TAG, areas);
		bundle.putString(SelectValueDialog.TITLE_TAG,getString(R.string.select_area));
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), SelectValueDialog.class.toString());			
	}
	
	/**
	 * 显示镇信息
	 */	
	public void showTown(ArrayList<TownInfo> towns) {
		SelectValueDialog dialog = new SelectValueDialog();
		dialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
			
			public void onItemOnClickListener(KeyAndValue value) {
				// Town is the final level, so no further request is made.
				tv_town.setText(value.getKey());
				tv_town.setTag(value);
			}
		});
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(SelectValueDialog.DATA_TAG, towns);
		bundle.putString(SelectValueDialog.TITLE_TAG,getString(R.string.select_town));
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), SelectValueDialog.class.toString());		
	}
}
