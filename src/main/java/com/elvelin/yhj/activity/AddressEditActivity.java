/*
 * Edits one existing shipping address passed in through the intent, and can also delete it. The
 * province, city, county and town fields are filled by a cascade. Picking a value in one level's
 * dialog requests the next level from the server, and the response opens the next dialog. Each
 * field's text holds the chosen name and its tag holds the code that is sent. Saving posts the
 * form. When the server answers 200, the edited AddressInfo is returned to the caller under
 * "result" with RESULT_OK.
 */
package com.elvelin.yhj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.AddressInfo;
import com.elvelin.yhj.entity.AreaInfo;
import com.elvelin.yhj.entity.CityInfo;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ProvinceInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.entity.TownInfo;
import com.elvelin.yhj.interfaces.KeyAndValue;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;
import com.elvelin.yhj.view.SelectValueDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 编辑地址
 * 
 */
public class AddressEditActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Fields below are bound once in initView and read by the request builders and onResponse.
	 */
	private TextView tv_title;
	private Button btn_left;
	private Button btn_right;
	private EditText et_shipping_person;
	private EditText et_tel;
	private EditText et_detail_addr;
	private TextView tv_province, tv_city, tv_area, tv_town;
	private Button btn_save;
	/**
	 * Address being edited, taken from the "address" extra; its id is sent with both save and
	 * delete, and it is overwritten with the form values after a successful save.
	 */
	private AddressInfo addressInfo;
	/**
	 * Created in initData and shared by the four resolve methods.
	 */
	private Gson gson;
	private CheckBox cb_set_defalut;// 是否设置默认地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address_activity);

		initView();
		setListener();
		initData();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		et_shipping_person = (EditText) findViewById(R.id.et_shipping_person);
		et_tel = (EditText) findViewById(R.id.et_tel);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_town = (TextView) findViewById(R.id.tv_town);
		et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
		btn_save = (Button) findViewById(R.id.btn_save);
		cb_set_defalut = (CheckBox) findViewById(R.id.cb_set_defalut);
	}

	public void setListener() {
		// Caps input at 11 characters; this cap is the only phone rule enforced on this screen.
		et_tel.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });// 手机号码的长度11
		btn_left.setOnClickListener(this);
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_town.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	public void initData() {
		tv_title.setText(getString(R.string.edit_address));
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(getString(R.string.delete));
		gson = new Gson();
		// The starting intent must carry an AddressInfo under "address", and extras must not be
		// null, or this line throws.
		addressInfo = (AddressInfo) getIntent().getExtras().getSerializable(
				"address");
		tv_province.setText(addressInfo.provinceName);
		tv_city.setText(addressInfo.cityName);
		tv_area.setText(addressInfo.countyName);
		tv_town.setText(addressInfo.townName);
		et_tel.setText(addressInfo.buyerPhone);
		et_shipping_person.setText(addressInfo.buyerName);
		et_detail_addr.setText(addressInfo.street);
		// Tags are seeded with the stored codes so that saving without reselecting still sends
		// valid codes for every level.
		tv_province.setTag(addressInfo.provinceCode);
		tv_city.setTag(addressInfo.cityCode);
		tv_area.setTag(addressInfo.countyCode);
		tv_town.setTag(addressInfo.townCode);
		// spare1 marks the default address: "Y" checks the box, and any other value leaves it
		// unchecked; spare1 must be non-null here.
		if (addressInfo.spare1.equals("Y")) {
			cb_set_defalut.setChecked(true);
		} else {
			cb_set_defalut.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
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
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Deletion goes through a confirmation dialog before any request is sent.
			delete(addressInfo.id);
			break;
		case R.id.btn_save:
			saveAddressInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// The base class sees every response first; only status 200 is handled here, and other
		// statuses leave the form unchanged.
		super.onResponse(responseEntity);
		String tag = responseEntity.tag;
		if (responseEntity.status == 200) {
			// Tags are compared with the request URL constants, so each response is routed by the
			// endpoint it answers.
			if (tag.equals(NetWorkConfig.getProvinceUrl)) {
				resolveProvince(responseEntity.dataArray);
			} else if (tag.equals(NetWorkConfig.getCityUrl)) {
				resolveCity(responseEntity.dataArray);
			} else if (tag.equals(NetWorkConfig.getAreaUrl)) {
				resolveArea(responseEntity.dataArray);
			} else if (tag.equals(NetWorkConfig.getTownUrl)) {
				resolveTown(responseEntity.dataArray);
			} else if (tag.equals(NetWorkConfig.addNewAddress)) {
				// The form is read again rather than reusing the saved request, so the result
				// mirrors what was submitted if the fields were not changed while the request was
				// in flight.
				String buyerName = et_shipping_person.getText().toString();
				String buyerPhone = et_tel.getText().toString();
				String province = tv_province.getText().toString();
				String city = tv_city.getText().toString();
				String county = tv_area.getText().toString();
				String town = tv_town.getText().toString();
				String street = et_detail_addr.getText().toString().trim();
				String provinceId = (String) tv_province.getTag();
				String cityId = (String) tv_city.getTag();
				String areaId = (String) tv_area.getTag();
				String townId = (String) tv_town.getTag();
				addressInfo.buyerName = buyerName;
				addressInfo.buyerPhone = buyerPhone;
				addressInfo.provinceName = province;
				addressInfo.provinceCode = provinceId;
				addressInfo.cityName = city;
				addressInfo.cityCode = cityId;
				addressInfo.countyName = county;
				addressInfo.countyCode = areaId;
				addressInfo.townName = town;
				addressInfo.townCode = townId;
				addressInfo.street = street;
				// Names are joined with no separator; for example, "P", "C", "D", "T" and "12
				// Road" give "PCDT12 Road".
				addressInfo.buyerAddr = province + city + county + town + street;
				addressInfo.spare1 = cb_set_defalut.isChecked() ? "Y" : "N";
				Intent intent = new Intent();
				intent.putExtra("result", addressInfo);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (tag.equals(NetWorkConfig.delAddrUrl)) {
				// Deletion finishes without setResult, so a caller expecting a result receives
				// RESULT_CANCELED and no "result" extra.
				finish();
			}
		}
	}

	/**
	 * 选择省
	 */
	public void selectProvice() {
		// Every lower level is cleared so that a city, county or town from the old province cannot
		// be sent with the new province's code.
		tv_city.setTag(null);
		tv_city.setText("");
		tv_area.setTag(null);
		tv_area.setText("");
		tv_town.setTag(null);
		tv_town.setText("");
		requestHelp.submitPost(NetWorkConfig.getProvinceUrl, null);
	}

	/**
	 * 选择城市
	 */
	public void selectCity() {
		tv_area.setText("");
		tv_area.setTag(null);
		tv_town.setTag(null);
		tv_town.setText("");
		// An empty province name counts as "not chosen", because emptiness of the text, not of the
		// tag, is checked throughout.
		if (!tv_province.getText().toString().equals("")) {
			String code = (String) tv_province.getTag();
			Map<String, String> params = new HashMap<String, String>();
			params.put("provinceCode", code);
			// An empty cityCode is sent alongside the province code; the same pattern is used for
			// countyCode in selectArea.
			params.put("cityCode", "");
			requestHelp.submitPost(NetWorkConfig.getCityUrl, params);
		} else {
			show(R.string.plz_select_province);
		}
	}

	/**
	 * 选择 区域
	 */
	public void selectArea() {
		// Only the town depends on the county list being reloaded, so only the town is cleared
		// here.
		tv_town.setTag(null);
		tv_town.setText("");
		// Missing levels are reported from the top down, so the user is asked for the highest
		// unselected level first.
		if (tv_province.getText().toString().equals("")) {
			show(R.string.plz_select_province);
		} else if (tv_city.getText().toString().equals("")) {
			show(R.string.plz_select_city);
		} else {
			String province = (String) tv_province.getTag();
			String city = (String) tv_city.getTag();
			Map<String, String> params = new HashMap<String, String>();
			params.put("provinceCode", province);
			params.put("cityCode", city);
			params.put("countyCode", "");
			requestHelp.submitPost(NetWorkConfig.getAreaUrl, params);
		}
	}

	/**
	 * 选择 乡镇
	 */
	public void selectTown() {
		// The town request needs all three parent codes, so each parent is checked in order and
		// the first empty one is reported.
		if (tv_province.getText().toString().equals("")) {
			show(R.string.plz_select_province);
		} else if (tv_city.getText().toString().equals("")) {
			show(R.string.plz_select_city);
		} else if (tv_area.getText().toString().equals("")) {
			show(R.string.plz_select_area);
		} else {
			String province = (String) tv_province.getTag();
			String city = (String) tv_city.getTag();
			String county = (String) tv_area.getTag();
			Map<String, String> params = new HashMap<String, String>();
			params.put("provinceCode", province);
			params.put("cityCode", city);
			params.put("countyCode", county);
			requestHelp.submitPost(NetWorkConfig.getTownUrl, params);
		}
	}

	/**
	 * 保存收货地址信息
	 */
	public void saveAddressInfo() {
		// The name and phone are not trimmed but the street is, so a street of only spaces counts
		// as empty.
		String buyerName = et_shipping_person.getText().toString();
		String buyerPhone = et_tel.getText().toString();
		String province = tv_province.getText().toString();
		String city = tv_city.getText().toString();
		String county = tv_area.getText().toString();
		String town = tv_town.getText().toString();
		String street = et_detail_addr.getText().toString().trim();
		// Checks run top to bottom and stop at the first empty field, so only one message is shown
		// per tap.
		if (buyerName.equals("")) {
			show(R.string.null_shipping_name);
		} else if (buyerPhone.equals("")) {
			show(R.string.null_contact_mobile);
		} else if (province.equals("")) {
			show(R.string.plz_select_province);
		} else if (city.equals("")) {
			show(R.string.plz_select_city);
		} else if (county.equals("")) {
			show(R.string.plz_select_area);
		} else if (town.equals("")) {
			show(R.string.plz_select_town);
		} else if (street.equals("")) {
			show(R.string.null_detail_addres);
		} else {
			String provinceId = (String) tv_province.getTag();
			String cityId = (String) tv_city.getTag();
			String areaId = (String) tv_area.getTag();
			String townId = (String) tv_town.getTag();
			LoginInfo loginInfo = SaveInfoUnit.readIsLogin(this);
			Map<String, String> params = new HashMap<String, String>();
			// Sending the existing id along with the buyer id makes this request update that
			// record through the same endpoint used to add addresses.
			params.put("id", addressInfo.id);
			params.put("buyerId", loginInfo.buyerId);
			params.put("buyerName", buyerName);
			params.put("buyerPhone", buyerPhone);
			// Codes from the tags are sent, not the visible names.
			params.put("province", provinceId);
			params.put("city", cityId);
			params.put("county", areaId);
			params.put("town", townId);
			params.put("street", street);
			// The checkbox maps to the same "Y"/"N" value read from spare1 in initData.
			params.put("spare1", cb_set_defalut.isChecked() ? "Y" : "N");
			requestHelp.submitPost(NetWorkConfig.addNewAddress, params);
		}
	}

	/**
	 * 解析省数据
	 * 
	 * @param jsonArray
	 */
	public void resolveProvince(JSONArray jsonArray) {
		// The anonymous TypeToken subclass keeps the ArrayList<ProvinceInfo> element type at run
		// time so that Gson can build typed list items.
		TypeToken<ArrayList<ProvinceInfo>> token = new TypeToken<ArrayList<ProvinceInfo>>() {
		};
		Type type = token.getType();
		ArrayList<ProvinceInfo> provinceInfos = gson.fromJson(
				jsonArray.toString(), type);
		// Parsing leads straight into the selection dialog, which continues the cascade.
		showProvince(provinceInfos);
	}

	/**
	 * 解析市数据
	 * 
	 * @param jsonArray
	 */
	public void resolveCity(JSONArray jsonArray) {
		// The same TypeToken approach is used for each level; only the element type changes.
		TypeToken<ArrayList<CityInfo>> token = new TypeToken<ArrayList<CityInfo>>() {
		};
		ArrayList<CityInfo> provinceInfos = gson.fromJson(
				jsonArray.toString(), token.getType());
		showCity(provinceInfos);
	}

	/**
	 * 解析区域信息
	 * 
	 * @param jsonArray
	 */
	public void resolveArea(JSONArray jsonArray) {
		TypeToken<ArrayList<AreaInfo>> token = new TypeToken<ArrayList<AreaInfo>>() {
		};
		ArrayList<AreaInfo> provinceInfos = gson.fromJson(
				jsonArray.toString(), token.getType());
		showArea(provinceInfos);
	}

	/**
	 * 解析乡镇信息
	 * 
	 * @param jsonArray
	 */
	public void resolveTown(JSONArray jsonArray) {
		TypeToken<ArrayList<TownInfo>> token = new TypeToken<ArrayList<TownInfo>>() {
		};
		ArrayList<TownInfo> provinceInfos = gson.fromJson(
				jsonArray.toString(), token.getType());
		showTown(provinceInfos);
	}

	/**
	 * 显示省份信息
	 * 
	 * @param provinceInfos
	 */
	public void showProvince(ArrayList<ProvinceInfo> provinceInfos) {
		// A new dialog is made for each response, and its selection listener writes into this
		// activity's fields.
		SelectValueDialog selectValueDialog = new SelectValueDialog();
		selectValueDialog
				.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {

					@Override
					public void onItemOnClickListener(KeyAndValue keyAndValue) {
						// The entry's key becomes the visible name and its value becomes the tag,
						// which is later sent as the province code.
						tv_province.setText(keyAndValue.getKey());
						tv_province.setTag((String) keyAndValue.getValue());
						// Picking a province immediately requests cities, which clears the lower
						// levels and opens the city dialog when the response arrives.
						selectCity();
					}
				});
		Bundle bundle = new Bundle();
		// The list and title go through fragment arguments under the dialog's own keys.
		bundle.putSerializable(SelectValueDialog.DATA_TAG, provinceInfos);
		bundle.putString(SelectValueDialog.TITLE_TAG,
				getString(R.string.select_province));
		selectValueDialog.setArguments(bundle);
		selectValueDialog.show(getSupportFragmentManager(),
				SelectValueDialog.class.toString());
	}

	/**
	 * 显示城市信息
	 * 
	 * @param cityInfos
	 */
	public void showCity(ArrayList<CityInfo> cityInfos) {
		SelectValueDialog selectValueDialog = new SelectValueDialog();
		selectValueDialog
				.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {

					@Override
					public void onItemOnClickListener(KeyAndValue keyAndValue) {
						tv_city.setText(keyAndValue.getKey());
						tv_city.setTag((String) keyAndValue.getValue());
						// Choosing a city continues the cascade to the county dialog.
						selectArea();
					}
				});
		Bundle bundle = new Bundle();
		bundle.putSerializable(SelectValueDialog.DATA_TAG, cityInfos);
		bundle.putString(SelectValueDialog.TITLE_TAG,
				getString(R.string.select_city));
		selectValueDialog.setArguments(bundle);
		selectValueDialog.show(getSupportFragmentManager(),
				SelectValueDialog.class.toString());
	}

	/**
	 * 显示区域信息
	 * 
	 * @param areaInfos
	 */
	public void showArea(ArrayList<AreaInfo> areaInfos) {
		SelectValueDialog selectValueDialog = new SelectValueDialog();
		selectValueDialog
				.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {

					@Override
					public void onItemOnClickListener(KeyAndValue keyAndValue) {
						tv_area.setText(keyAndValue.getKey());
						tv_area.setTag((String) keyAndValue.getValue());
						// Choosing a county continues the cascade to the town dialog.
						selectTown();
					}
				});
		Bundle bundle = new Bundle();
		bundle.putSerializable(SelectValueDialog.DATA_TAG, areaInfos);
		bundle.putString(SelectValueDialog.TITLE_TAG,
				getString(R.string.select_area));
		selectValueDialog.setArguments(bundle);
		selectValueDialog.show(getSupportFragmentManager(),
				SelectValueDialog.class.toString());
	}

	/**
	 * 显示乡镇信息
	 * 
	 * @param townInfos
	 */
	public void showTown(ArrayList<TownInfo> townInfos) {
		SelectValueDialog selectValueDialog = new SelectValueDialog();
		selectValueDialog
				.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {

					@Override
					public void onItemOnClickListener(KeyAndValue keyAndValue) {
						// The town is the last level, so this listener only records the choice and
						// starts no request.
						tv_town.setText(keyAndValue.getKey());
						tv_town.setTag((String) keyAndValue.getValue());
					}
				});
		Bundle bundle = new Bundle();
		bundle.putSerializable(SelectValueDialog.DATA_TAG, townInfos);
		bundle.putString(SelectValueDialog.TITLE_TAG,
				getString(R.string.select_town));
		selectValueDialog.setArguments(bundle);
		selectValueDialog.show(getSupportFragmentManager(),
				SelectValueDialog.class.toString());
	}

	public void delete(final String addressId) {
		// The dialog offers two buttons: OK dismisses and sends the delete request, and cancel
		// only dismisses.
		DialogValue dialogValue = new DialogValue(getSupportFragmentManager());
		dialogValue.addButton(getString(R.string.ok), new DialogListener() {
			@Override
			public void listener(DialogFragment dialog) {
				dialog.dismiss();
				Map<String, String> params = new HashMap<String, String>();
				// The buyer id is read from stored login info when the button is pressed, not when
				// the dialog is built.
				params.put("id", addressId);
				params.put("buyerId", SaveInfoUnit
						.readIsLogin(AddressEditActivity.this).buyerId);
				requestHelp.submitPost(NetWorkConfig.delAddrUrl, params);
			}
		});
		dialogValue.addButton(getString(R.string.cancle), new DialogListener() {
			@Override
			public void listener(DialogFragment dialog) {
				dialog.dismiss();
			}
		});
		dialogValue.setMessage(getString(R.string.is_delete));
		dialogValue.show();
	}
}
