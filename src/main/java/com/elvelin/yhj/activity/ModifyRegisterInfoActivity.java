/*
 * Lets a buyer edit and resubmit the company name, business registration number and province, city
 * and county of a registration shown as not passed. On start it posts qryBuyerInfo with the
 * buyerId from the intent, and onResponse fills the form and the rejection reason from the reply.
 * Picking a province requests cities and picking a city requests counties; each reply opens a
 * SelectValueDialog whose choice is kept in the view's text and tag. Submitting sends two
 * validAccountInfo checks at once, and shared flags and counters track both answers. Only when
 * both pass is saveBuyerInfo posted, and its success returns MODIFY_SUCCESS and closes the page.
 */
package com.elvelin.yhj.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.AreaInfo;
import com.elvelin.yhj.entity.CityInfo;
import com.elvelin.yhj.entity.ProvinceInfo;
import com.elvelin.yhj.entity.RegisterInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.interfaces.KeyAndValue;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.view.EditTextUnit;
import com.elvelin.yhj.view.SelectValueDialog;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改注册信息页
 */
public class ModifyRegisterInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Result code set just before finishing once the server accepts the saved changes; leaving
	 * with the back button sets no result.
	 */
	public static final int MODIFY_SUCCESS = 100;

	private TextView tv_title, tv_title2, tv_province, tv_city, tv_area, submit,
			content;
	private Button btn_left;
	private EditText et_company_name, et_id_cardNumber;

	/**
	 * Created in initData, before any request whose reply it parses.
	 */
	private Gson gson;// json解析工具

	private String buyerId;// 买家id
	private String companyName;// 公司名称
	private String idCardNumber;//  工商注册号

	/**
	 * True from a submit that passes the local checks until both validation answers are in, or
	 * until the save fails; while it is true, submit only shows a waiting message.
	 */
	private boolean isChecking;// 是否正在验证注册信息

	/**
	 * The valid flags say the server accepted a value; the checked flags say its answer arrived,
	 * whatever it was. A rejected value therefore counts as checked but not valid, and all four
	 * flags are cleared at each submit.
	 */
	private boolean isCompanyNameValid;// 公司名称是否唯一
	private boolean isCompanyNameChecked;// 是否已校验公司名称

	private boolean isCardNumberValid;// 工商注册号是否唯一
	private boolean isCardNumberChecked;// 是否已校验工商注册号

	/**
	 * Raised for every error the listener receives but reset only in submit, so its value only
	 * matters while isChecking is true.
	 */
	private int validErrorCount;// 校验失败计数器
	/**
	 * Raised for validAccountInfo answers of any status, accepted or rejected, so within one round
	 * it reaches 2 once both checks have answered.
	 */
	private int validSuccessCount;// 校验成功计数器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_reg_info);

		initView();
		setListener();
		initData();
	}

	/**
	 * 初始化视图组件
	 */
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		btn_left = (Button) findViewById(R.id.btn_left);
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		et_id_cardNumber = (EditText) findViewById(R.id.et_id_cardNumber);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_area = (TextView) findViewById(R.id.tv_area);
		submit = (TextView) findViewById(R.id.submit);

		tv_title.setText(getString(R.string.title_modify_reg_info));

		// The status line is the account-state label followed by the not-passed text, and only
		// that appended part is colored; indexOf finds its first occurrence in the joined string.
		String titleString = getString(R.string.account_state);
		String colorString = getString(R.string.account_state_not_passed);
		titleString += colorString;
		int color = getResources().getColor(R.color.font_color);
		int index = titleString.indexOf(colorString);
		Spannable span = new SpannableStringBuilder(titleString);
		// 设置指定位置文字的颜色
		span.setSpan(new ForegroundColorSpan(color), index, index
				+ colorString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_title2.setText(span);

		// Both input fields get the delete-button behavior that EditTextUnit adds.
		EditTextUnit editTextUnit = new EditTextUnit(this);
		editTextUnit.addMyDelViewBg(et_company_name);
		editTextUnit.addMyDelViewBg(et_id_cardNumber);
	}
	

	/**
	 * 设置监听事件
	 */
	public void setListener() {
		btn_left.setOnClickListener(this);
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		submit.setOnClickListener(this);

		// The counter is raised for any error this listener gets, whatever request it came from,
		// and a message is picked from the error's class.
		requestHelp.setErrorListener(new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// 增加验证错误的计数器
				validErrorCount++;

				if (isChecking) {

					// One answer plus one network error, or two errors, means both validation
					// requests have come back, so another submit is allowed. Two answers mean
					// the save request has failed.
					if (validSuccessCount == 1 || validErrorCount == 2 || validSuccessCount == 2) {
						isChecking = false;
					}
				}

				// NoConnectionError is tested before NetworkError because Volley makes it a
				// subclass of NetworkError, so the reverse order would hide its own message.
				if (error instanceof NoConnectionError) {
					show(R.string.noConnectionError);
				} else if (error instanceof TimeoutError) {
					show(R.string.timeoutError);
				} else if (error instanceof NetworkError) {
					show(R.string.networkError);
				} else if (error instanceof ServerError) {
					show(R.string.serverError);
				} else {
					show(R.string.volleyError);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		tv_title.setText(getString(R.string.title_modify_reg_info));

		gson = new Gson();
		// The buyerId from the starting intent is sent with the query, both validation requests
		// and the save request.
		buyerId = getIntent().getStringExtra("buyerId");

		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", buyerId);
		// The reply comes back to onResponse under the qryBuyerInfo tag and is handled by
		// resolveBuyerInfo.
		requestHelp.submitPost(false, NetWorkConfig.qryBuyerInfo, params);

	}

	/**
	 * 提交
	 */
	public synchronized void submit() {
		// Only one validation round may run at a time; a second tap while isChecking is true just
		// shows a waiting message.
		if (!isChecking) {
			companyName = et_company_name.getText().toString();
			idCardNumber = et_id_cardNumber.getText().toString();
			// Fields are checked in screen order and only the first empty one is reported;
			// province, city and county are judged by their shown text, not their tags.
			if (companyName.equals("")) {
				show(R.string.null_company_name);
			} else if (idCardNumber.equals("")) {
				show(R.string.null_id_card_number);
			} else if (tv_province.getText().toString().equals("")) {
				show(R.string.plz_select_province);
			} else if (tv_city.getText().toString().equals("")) {
				show(R.string.plz_select_city);
			} else if (tv_area.getText().toString().equals("")) {
				show(R.string.plz_select_area);
			} else {
				// Set before the requests are posted so that a tap arriving before any answer is
				// refused.
				isChecking = true;

				// 清除注册信息验证状态
				isCompanyNameValid = false;
				isCompanyNameChecked = false;
				isCardNumberValid = false;
				isCardNumberChecked = false;

				// 清除请求计数器
				validSuccessCount = 0;
				validErrorCount = 0;

				// Both checks go to the same URL; onResponse tells the two answers apart by
				// comparing extraTag with the strings passed last here.
				Map<String, String> params = new HashMap<String, String>();
				params.put("param", "companyName");
				params.put("value", companyName);
				params.put("buyerId", buyerId);
				requestHelp.submitPost(false, NetWorkConfig.validAccountInfo,
						params, "companyName");

				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("param", "idCardNumber");
				params2.put("value", idCardNumber);
				params2.put("buyerId", buyerId);
				requestHelp.submitPost(false, NetWorkConfig.validAccountInfo,
						params2, "idCardNumber");
			}

		} else {
			show("正在验证注册信息...");
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_province:
			// 点击选择省
			selectProvice();
			break;
		case R.id.tv_city:
			// 点击选择市
			selectCity();
			break;
		case R.id.tv_area:
			// 点击选择区县
			selectArea();
			break;
		case R.id.submit:

			// 提交注册信息
			submit();
			break;
		case R.id.btn_left:
			// 返回
			finish();
			break;
		}

	}

	/**
	 * 解析返回数据
	 */
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// Requests are told apart by comparing tag with the NetWorkConfig constant used when
		// posting; a status other than 200 on a validation request is read as the value already
		// being in use.
		if (responseEntity.status == 200) {
			if (responseEntity.tag.equals(NetWorkConfig.getProvinceUrl)) {
				resolveProvince(responseEntity.dataArray);
			} else if (responseEntity.tag.equals(NetWorkConfig.getCityUrl)) {
				resolveCity(responseEntity.dataArray);
			} else if (responseEntity.tag.equals(NetWorkConfig.getAreaUrl)) {
				resolveArea(responseEntity.dataArray);
			} else if (responseEntity.tag.equals(NetWorkConfig.validAccountInfo)) {

				// 增加验证成功计数
				validSuccessCount++;

				// 区分验证公司名称时的返回数据
				if (responseEntity.extraTag.toString().equals("companyName")) {
					isCompanyNameValid = true;
					isCompanyNameChecked = true;
					// With only one value accepted so far this falls through to
					// checkIfCanValidateAgain, which keeps isChecking set until the other answer
					// arrives.
					checkIfCanGoNextStep();
				}

				// 区分验证工商注册号的返回数据
				if (responseEntity.extraTag.toString().equals("idCardNumber")) {
					isCardNumberValid = true;
					isCardNumberChecked = true;
					checkIfCanGoNextStep();
				}

			} else if (responseEntity.tag.equals(NetWorkConfig.qryBuyerInfo)) {
				resolveBuyerInfo(responseEntity.dataObj);

			} else if (responseEntity.tag.equals(NetWorkConfig.saveBuyerInfo)) {
				show("您的注册信息已经更改成功，请等待审核");

				// MODIFY_SUCCESS tells the opening screen the change went through; isChecking is
				// left true because the page closes right after.
				setResult(MODIFY_SUCCESS);
				finish();
			}

		} else {
			if (responseEntity.tag.equals(NetWorkConfig.validAccountInfo)) {

				// 增加验证返回计数
				validSuccessCount++;

				// 区分验证公司名称时的返回数据
				if (responseEntity.extraTag.toString().equals("companyName")) {
					// Example: the company name is rejected first, so validSuccessCount is 1 and
					// isCompanyNameChecked is true; the number is not checked yet, so isChecking
					// stays true. When the number's answer comes, both are checked and submit is
					// allowed again.
					isCompanyNameValid = false;
					show("已存在相同的公司名，请重新填写公司名");
					isCompanyNameChecked = true;
					checkIfCanValidateAgain();
				}

				// 区分验证工商注册号的返回数据
				if (responseEntity.extraTag.toString().equals("idCardNumber")) {
					isCardNumberValid = false;
					show("已存在相同的工商注册号，请重新填写工商注册号");
					isCardNumberChecked = true;
					checkIfCanValidateAgain();
				}

			} else if (responseEntity.tag.equals(NetWorkConfig.saveBuyerInfo)) {
				// A failed save unlocks submit so the user can retry; the next tap starts a fresh
				// validation round.
				isChecking = false;
				show("您的注册信息更改失败，请稍后再试");
			}
		}
	}

	/**
	 * 获取填写的信息
	 */
	private void resolveBuyerInfo(JSONObject dataObj) {
		try {
			// Every value is read before any view is changed, so a missing key throws before the
			// form is touched and no field is filled.
			companyName = dataObj.getString("companyName");
			idCardNumber = dataObj.getString("idCardNumber");
			String province = dataObj.getString("sheng");
			String city = dataObj.getString("shi");
			String area = dataObj.getString("countyName");
			String provinceCode = dataObj.getString("provinceCode");
			String cityCode = dataObj.getString("cityCode");
			String areaCode = dataObj.getString("countyCode");
			String msg = dataObj.getString("approvalInfo");

			// 驳回原因
			content.setText("驳回原因：" + msg);

			// 填写信息
			et_company_name.setText(companyName);
			et_id_cardNumber.setText(idCardNumber);
			tv_province.setText(province);
			// The province and city tags hold their codes as strings, which selectCity and
			// selectArea read when asking for the next list.
			tv_province.setTag(provinceCode);
			tv_city.setText(city);
			tv_city.setTag(cityCode);
			tv_area.setText(area);
			// The county tag gets an AreaInfo holding all six names and codes, the shape
			// preparedNextStep reads, so a loaded form can be resubmitted without reopening the
			// pickers.
			AreaInfo areaInfo = new AreaInfo();
			areaInfo.provinceName = province;
			areaInfo.cityName = city;
			areaInfo.countyName = area;
			areaInfo.provinceCode = provinceCode;
			areaInfo.cityCode = cityCode;
			areaInfo.countyCode = areaCode;
			tv_area.setTag(areaInfo);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 注册信息再次验证
	 */
	private void checkIfCanValidateAgain() {
		// Submit is allowed again once both answers are in, or when one check failed on the
		// network and this answer is the other one, since no further answer will come.
		if (isCompanyNameChecked && isCardNumberChecked || validErrorCount == 1) {
			isChecking = false;
		}
	}

	/**
	 * 判断注册信息有效性
	 */
	private void checkIfCanGoNextStep() {
		// The save is posted only when both values were accepted in this round; submit clears the
		// flags, so results from an earlier round never count.
		if (isCompanyNameValid && isCardNumberValid) {
			preparedNextStep(companyName, idCardNumber);
		} else {
			checkIfCanValidateAgain();
		}
	}

	/**
	 * 准备更改注册信息
	 */
	private void preparedNextStep(String companyName, String idCardNumber) {
		RegisterInfo registerInfo = new RegisterInfo();
		registerInfo.companyName = companyName;
		registerInfo.idCardNumber = idCardNumber;
		// The three codes come from the county tag rather than the province and city tags, so the
		// cast needs that tag to hold an AreaInfo.
		AreaInfo areaInfo = (AreaInfo) tv_area.getTag();
		registerInfo.provinceCode = areaInfo.provinceCode;
		registerInfo.cityCode = areaInfo.cityCode;
		registerInfo.countyCode = areaInfo.countyCode;

		modifyRegisiter(registerInfo);
	}

	/**
	 * 更改注册信息
	 */
	public void modifyRegisiter(RegisterInfo registerInfo) {
		// Sends the buyerId with the checked name and number and the three region codes; the reply
		// is handled in onResponse under saveBuyerInfo.
		Map<String, String> map = new HashMap<String, String>();

		map.put("buyerId", buyerId);
		map.put("companyName", registerInfo.companyName);
		map.put("idCardNumber", registerInfo.idCardNumber);
		map.put("provinceCode", registerInfo.provinceCode);
		map.put("cityCode", registerInfo.cityCode);
		map.put("countyCode", registerInfo.countyCode);

		requestHelp.submitPost(false, NetWorkConfig.saveBuyerInfo, map);
	}

	/**
	 * 选择省
	 */
	public void selectProvice() {
		// 清空相应的控件
		tv_city.setTag(null);
		// City and county depend on the province, so both are cleared before a new province is
		// picked; their empty text then makes submit ask for them again.
		tv_city.setText("");

		tv_area.setTag(null);
		tv_area.setText("");

		// The province list needs no parameters; its reply opens the province dialog through
		// resolveProvince.
		requestHelp.submitPost(false, NetWorkConfig.getProvinceUrl, null);
	}

	/**
	 * 选择市
	 */
	public void selectCity() {
		// 清空相应的控件
		tv_area.setText("");
		tv_area.setTag(null);

		// The province's text, not its tag, decides whether one was picked; the tag gives the
		// code, and cityCode is sent empty.
		if (!tv_province.getText().toString().equals("")) {
			String code = (String) tv_province.getTag();
			Map<String, String> params2 = new HashMap<String, String>();
			params2.put("provinceCode", code);
			params2.put("cityCode", "");
			requestHelp.submitPost(false, NetWorkConfig.getCityUrl, params2);
		} else {
			show(R.string.plz_select_province);
		}
	}

	/**
	 * 选择区县
	 */
	public void selectArea() {
		// Province and city must both be picked; their tags give the codes for the county request,
		// with countyCode sent empty.
		if (tv_province.getText().toString().equals("")) {
			show(R.string.plz_select_province);
		} else if (tv_city.getText().toString().equals("")) {
			show(R.string.plz_select_city);
		} else {
			String code = (String) tv_province.getTag();
			String code2 = (String) tv_city.getTag();
			Map<String, String> params2 = new HashMap<String, String>();
			params2.put("provinceCode", code);
			params2.put("cityCode", code2);
			params2.put("countyCode", "");
			requestHelp.submitPost(false, NetWorkConfig.getAreaUrl, params2);
		}
	}

	/**
	 * 解析返回的省份信息
	 */
	public void resolveProvince(JSONArray dataArray) {
		// The anonymous TypeToken subclass keeps the generic list type so Gson can build a list of
		// ProvinceInfo from the array's JSON text.
		@SuppressWarnings("serial")
		TypeToken<ArrayList<ProvinceInfo>> typeToken = new TypeToken<ArrayList<ProvinceInfo>>() {
		};
		typeToken.getType();
		ArrayList<ProvinceInfo> provinceInfos = gson.fromJson(
				dataArray.toString(), typeToken.getType());

		showProvince(provinceInfos);
	}

	/**
	 * 解析返回市的信息
	 */
	public void resolveCity(JSONArray dataArray) {
		@SuppressWarnings("serial")
		TypeToken<ArrayList<CityInfo>> typeToken = new TypeToken<ArrayList<CityInfo>>() {
		};
		ArrayList<CityInfo> cityInfos = gson.fromJson(dataArray.toString(),
				typeToken.getType());

		showCity(cityInfos);
	}

	/**
	 * 解析返回区县的信息
	 */
	public void resolveArea(JSONArray dataArray) {
		@SuppressWarnings("serial")
		TypeToken<ArrayList<AreaInfo>> typeToken = new TypeToken<ArrayList<AreaInfo>>() {
		};
		ArrayList<AreaInfo> areaInfos = gson.fromJson(dataArray.toString(),
				typeToken.getType());

		showArea(areaInfos);
	}

	/**
	 * 显示省列表
	 */
	public void showProvince(ArrayList<ProvinceInfo> provinceInfos) {
		SelectValueDialog selectValueDialog = new SelectValueDialog();
		selectValueDialog
				.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {

					@Override
					public void onItemOnClickListener(
							KeyAndValue keyAndValue) {
						// The chosen province's name becomes the text and its value the tag, and
						// selectCity runs at once, so the city list follows without another tap.
						tv_province.setText(keyAndValue.getKey());
						tv_province.setTag((String) keyAndValue.getValue());

						selectCity();
					}
				});

		Bundle bundle = new Bundle();
		// The options and the title reach the dialog through its arguments Bundle under the keys
		// SelectValueDialog defines.
		bundle.putSerializable(SelectValueDialog.DATA_TAG, provinceInfos);
		bundle.putString(SelectValueDialog.TITLE_TAG,
				getString(R.string.select_province));
		selectValueDialog.setArguments(bundle);
		selectValueDialog.show(getSupportFragmentManager(),
				SelectValueDialog.class.toString());
	}

	/**
	 * 显示市列表
	 */
	public void showCity(ArrayList<CityInfo> cityInfos) {
		SelectValueDialog selectValueDialog = new SelectValueDialog();
		selectValueDialog
				.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {

					@Override
					public void onItemOnClickListener(
							KeyAndValue keyAndValue) {
						// Choosing a city likewise leads straight to the county list through
						// selectArea.
						tv_city.setText(keyAndValue.getKey());
						tv_city.setTag((String) keyAndValue.getValue());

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
	 * 显示区县列表
	 */
	public void showArea(ArrayList<AreaInfo> areaInfos) {
		SelectValueDialog selectValueDialog = new SelectValueDialog();
		selectValueDialog
				.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {

					@Override
					public void onItemOnClickListener(
							KeyAndValue keyAndValue) {
						// This picker ends the chain and starts no further request.
						tv_area.setText(keyAndValue.getKey());
						// Stores the whole picked entry, not just a code, because preparedNextStep
						// takes the three codes from it.
						tv_area.setTag(keyAndValue);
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

}
