/*
 * Collects the company name, a store property and a four-level region (province, city, area, town)
 * for registration. It then checks the name with the server before copying the values into the
 * activity's RegisterInfo and advancing. Each picker click clears the levels below it and posts a
 * request. onResponse matches the response tag to a resolve method, which parses the JSON array
 * with Gson and opens a SelectValueDialog; the choice fills the text view and its tag, then opens
 * the next level. nextStep checks the fields locally and posts one name check, and isChecking
 * blocks repeats until the response or the error listener clears it. Only a 200 answer to that
 * check reaches preparedNextStep.
 */
package com.elvelin.yhj.fragment.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.RegisterMainActivity;
import com.elvelin.yhj.entity.AreaInfo;
import com.elvelin.yhj.entity.CityInfo;
import com.elvelin.yhj.entity.ProvinceInfo;
import com.elvelin.yhj.entity.RegisterInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.entity.StoreProperty;
import com.elvelin.yhj.entity.TownInfo;
import com.elvelin.yhj.fragment.NextStepFragment;
import com.elvelin.yhj.interfaces.KeyAndValue;
import com.elvelin.yhj.network.NetWorkConfig;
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

public class CompanyInfoFragment extends NextStepFragment {

    private EditText et_company_name;
    /**
     * Each picker keeps display text plus a tag. The store property view holds the chosen item,
     * province, city and area hold String codes, and the town view holds the chosen item, which is
     * read back as a TownInfo.
     */
    private TextView tv_store_property;
    private TextView tv_province;
    private TextView tv_city;
    private TextView tv_area;
    private TextView tv_town;

    /**
     * True from the start of nextStep until the name check answers or fails; while it is set,
     * nextStep only shows a notice and returns.
     */
    private boolean isChecking;
    private boolean isCompanyNameValid;
    private boolean isCompanyNameChecked;
    /**
     * Both are reset to zero by nextStep. validSuccessCount counts every validAccountInfo answer,
     * 200 or not. validErrorCount counts every error the listener gets, from any request this
     * fragment posts through requestHelp.
     */
    private int validSuccessCount;
    private int validErrorCount;
    /**
     * Captured by nextStep and later passed to preparedNextStep, so edits made to the field while
     * the check is pending are not saved.
     */
    private String companyName;

    private Gson gson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.company_fragment, container, false);

        // One listener handles failures of the region, store-property and name-check requests
        // alike, so even a failed picker lookup increments validErrorCount.
        requestHelp.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                validErrorCount ++;
                if (isChecking){
                    // Only one name check is posted per nextStep. Its error therefore arrives with
                    // validSuccessCount at 0, or as error number 1, and the lock is released so
                    // the user can press next again.
                    if(validSuccessCount == 0 || validErrorCount == 1){
                        isChecking = false;
                    }
                }
                // NoConnectionError is tested before NetworkError because Volley declares it as a
                // subclass; in the other order the generic network message would be shown instead.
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

        // Views must be bound before setListener registers clicks on them.
        initView();
        setListener();
        initData();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        et_company_name = ((EditText) view.findViewById(R.id.et_company_name));

        tv_store_property = ((TextView) view.findViewById(R.id.tv_store_property));
        tv_province = ((TextView) view.findViewById(R.id.tv_province));
        tv_city = ((TextView) view.findViewById(R.id.tv_city));
        tv_area = ((TextView) view.findViewById(R.id.tv_area));
        tv_town = ((TextView) view.findViewById(R.id.tv_town));


        // Restores earlier choices from RegisterInfo, such as after stepping back. The tags get
        // the same types the pickers set: String codes for province, city and area, and the
        // TownInfo itself for the town.
        RegisterMainActivity registerMainActivity = ((RegisterMainActivity) getActivity());
        RegisterInfo info = registerMainActivity.registerInfo;

        // The text comes from storeProperty, which preparedNextStep sets to the chosen item's key.
        if(info.storePropertyTag != null){
            tv_store_property.setText(info.storeProperty);
            tv_store_property.setTag(info.storePropertyTag);
        }
        if(info.townInfo != null){
            tv_province.setText(info.townInfo.provinceName);
            tv_province.setTag(info.townInfo.provinceCode);
            tv_city.setText(info.townInfo.cityName);
            tv_city.setTag(info.townInfo.cityCode);
            tv_area.setText(info.townInfo.countyName);
            tv_area.setTag(info.townInfo.countyCode);
            tv_town.setText(info.townInfo.townName);
            tv_town.setTag(info.townInfo);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        tv_store_property.setOnClickListener(this);
        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_area.setOnClickListener(this);
        tv_town.setOnClickListener(this);
    }

    /**
     * gson is built once here; the resolve methods only run after a click-triggered response,
     * which comes after onCreateView has returned.
     */
    public void initData() {
        index = 1;
        gson = new Gson();
    }

    /**
     * synchronized together with isChecking keeps a second tap from posting a second name check
     * while one is pending.
     */
    @Override public synchronized void nextStep() {
        if (isChecking) {
            show("正在验证注册信息...");
            return;
        }

        isChecking = true;
        companyName = et_company_name.getText().toString();

        // Checks run in form order and stop at the first empty field. Each exit clears isChecking
        // itself because no request was sent that could clear it later. Only the texts are
        // checked, not the tags.
        if(companyName.equals("")){
            show(R.string.null_company_name);
            isChecking = false;
            return;
        }

        if(tv_store_property.getText().toString().equals("")){
            show(R.string.null_store_property);
            isChecking = false;
            return;
        }
        if(tv_province.getText().toString().equals("")){
            show(R.string.plz_select_province);
            isChecking = false;
            return;
        }
        if(tv_city.getText().toString().equals("")){
            show(R.string.plz_select_city);
            isChecking = false;
            return;
        }
        if(tv_area.getText().toString().equals("")){
            show(R.string.plz_select_area);
            isChecking = false;
            return;
        }
        if(tv_town.getText().toString().equals("")){
            show(R.string.plz_select_town);
            isChecking = false;
            return;
        }

        // Flags and counters are reset before posting, so results from an earlier attempt cannot
        // satisfy this one.
        isCompanyNameChecked = false;
        isCompanyNameValid = false;
        validSuccessCount = 0;
        validErrorCount = 0;

        Map<String, String> params = new HashMap<>();
        params.put("param", "companyName");
        params.put("value", companyName);

        // The extra argument companyName comes back as responseEntity.extraTag, and onResponse
        // uses it to recognize the answer to this check.
        requestHelp.submitPost(false, NetWorkConfig.validAccountInfo, params, "companyName");
        showLoading();
    }

    private void preparedNextStep(String companyName) {
        RegisterMainActivity registerMainActivity = ((RegisterMainActivity) getActivity());
        RegisterInfo info = registerMainActivity.registerInfo;
        info.companyName = companyName;

        // The tag is the item chosen in showStoreProperties or restored in initView. Its key,
        // which is also the text shown, is saved as storeProperty.
        StoreProperty storeProperty = (StoreProperty) tv_store_property.getTag();
        info.storePropertyTag = storeProperty;
        info.storeProperty = storeProperty.getKey();

        // All four region codes are copied from the TownInfo in the town tag, not from the
        // province, city and area tags.
        TownInfo townInfo = (TownInfo) tv_town.getTag();
        info.townInfo = townInfo;

        info.provinceCode = townInfo.provinceCode;
        info.cityCode = townInfo.cityCode;
        info.countyCode = townInfo.countyCode;
        info.townCode = townInfo.townCode;

        // Runs last so RegisterInfo is fully filled before the base class takes over.
        super.nextStep();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click; the switch handles only the five picker
        // views.
        super.onClick(v);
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
            case R.id.tv_store_property:
                selectStoreProperty();
                break;
            case R.id.tv_town:
                selectTown();
                break;
            default:
                break;
        }
    }

    private void selectStoreProperty() {
        requestHelp.submitPost(false, NetWorkConfig.getStoreProperties, null);
        showLoading();
    }

    @Override
    public void onResponse(ResponseEntity responseEntity) {
        super.onResponse(responseEntity);
        // Every answer, whatever its tag or status, hides the loading indicator shown when its
        // request was posted.
        stopLoading();
        // The tag equals the NetWorkConfig constant given to submitPost, so it identifies which
        // request is answering.
        if (responseEntity.status == 200) {
            if (responseEntity.tag.equals(NetWorkConfig.getProvinceUrl)) {
                resolveProvince(responseEntity.dataArray);
            } else if (responseEntity.tag.equals(NetWorkConfig.getCityUrl)) {
                resolveCity(responseEntity.dataArray);
            } else if (responseEntity.tag.equals(NetWorkConfig.getAreaUrl)) {
                resolveArea(responseEntity.dataArray);
            } else if (responseEntity.tag.equals(NetWorkConfig.getTownUrl)) {
                resolveTown(responseEntity.dataArray);
            } else if (responseEntity.tag.equals(NetWorkConfig.getStoreProperties)) {
                resolveStoreProperties(responseEntity.dataArray);
            } else if (responseEntity.tag.equals(NetWorkConfig.validAccountInfo)) {
                // Counted before the extraTag check. A 200 answer to the name check means the name
                // is free.
                validSuccessCount ++;
                if (responseEntity.extraTag.toString().equals("companyName")) {
                    isCompanyNameValid = true;
                    isCompanyNameChecked = true;
                    checkIfCanGoNextStep();
                }
            }

        } else {
            // For a non-200 status, only the name check is handled, and it means the name is
            // already taken. Failed region or store-property lookups just stop loading, with no
            // message.
            if (responseEntity.tag.equals(NetWorkConfig.validAccountInfo)) {
                validSuccessCount ++;
                if (responseEntity.extraTag.toString().equals("companyName")) {
                    isCompanyNameValid = false;
                    show("已存在相同的公司名，请重新填写公司名");
                    isCompanyNameChecked = true;
                    checkIfCanValidateAgain();
                }
            }
        }
    }

    /**
     * Releases the isChecking lock once the name has been answered, or when no error has been
     * counted.
     */
    private void checkIfCanValidateAgain() {
        if (isCompanyNameChecked || validErrorCount == 0) {
            isChecking = false;
        }
    }

    /**
     * isChecking is cleared before preparedNextStep runs, so the lock does not stay set after a
     * successful check.
     */
    private void checkIfCanGoNextStep() {
        if (isCompanyNameValid) {
            isChecking = false;
            preparedNextStep(companyName);
        } else {
            checkIfCanValidateAgain();
        }
    }


    /**
     * A new province invalidates city, area and town, so their text and tags are cleared before
     * the full province list is requested. nextStep then rejects the form until they are chosen
     * again.
     */
    public void selectProvice() {
        tv_city.setTag(null);
        tv_city.setText("");

        tv_area.setTag(null);
        tv_area.setText("");

        tv_town.setTag(null);
        tv_town.setText("");

        requestHelp.submitPost(false, NetWorkConfig.getProvinceUrl, null);
        showLoading();

    }

    /**
     * Clears area and town before anything else. The request sends the province code from the
     * province tag with an empty cityCode.
     */
    public void selectCity() {
        tv_area.setText("");
        tv_area.setTag(null);

        tv_town.setTag(null);
        tv_town.setText("");

        if (!tv_province.getText().toString().equals("")) {

            String code = (String) tv_province.getTag();
            Map<String, String> params = new HashMap<>();
            params.put("provinceCode", code);
            params.put("cityCode", "");
            requestHelp.submitPost(false, NetWorkConfig.getCityUrl, params);
            showLoading();

        } else {
            show(R.string.plz_select_province);
        }
    }

    /**
     * Clears only the town. The area request sends both parent codes and an empty countyCode.
     */
    public void selectArea() {

        tv_town.setTag(null);
        tv_town.setText("");

        if (tv_province.getText().toString().equals("")) {
            show(R.string.plz_select_province);
        } else if (tv_city.getText().toString().equals("")) {
            show(R.string.plz_select_city);
        } else {
            String provinceCode = (String) tv_province.getTag();
            String cityCode = (String) tv_city.getTag();
            Map<String, String> params = new HashMap<>();
            params.put("provinceCode", provinceCode);
            params.put("cityCode", cityCode);
            params.put("countyCode", "");

            requestHelp.submitPost(false, NetWorkConfig.getAreaUrl, params);
            showLoading();
        }
    }

    /**
     * Clears nothing, since no level sits below the town. It checks the three parent levels in
     * order and stops at the first empty one.
     */
    private void selectTown() {
        if (tv_province.getText().toString().equals("")) {
            show(R.string.plz_select_province);
        } else if (tv_city.getText().toString().equals("")) {
            show(R.string.plz_select_city);
        } else if(tv_area.getText().toString().equals("")) {
            show(R.string.plz_select_area);
        } else {
            String provinceCode = (String) tv_province.getTag();
            String cityCode = (String) tv_city.getTag();
            String areaCode = (String) tv_area.getTag();
            Map<String, String> params = new HashMap<>();
            params.put("provinceCode", provinceCode);
            params.put("cityCode", cityCode);
            params.put("countyCode", areaCode);

            requestHelp.submitPost(false, NetWorkConfig.getTownUrl, params);
            showLoading();
        }
    }

    public void resolveProvince(JSONArray jsonArray) {

        // An anonymous TypeToken subclass keeps the ArrayList<ProvinceInfo> element type, so Gson
        // builds ProvinceInfo objects rather than maps. The JSONArray is turned back into a string
        // for Gson.
        TypeToken<ArrayList<ProvinceInfo>> typeToken = new TypeToken<ArrayList<ProvinceInfo>>() {};

        ArrayList<ProvinceInfo> provinceInfos = gson.fromJson(jsonArray.toString(), typeToken.getType());

        showProvince(provinceInfos);
    }

    public void resolveCity(JSONArray jsonArray) {

        TypeToken<ArrayList<CityInfo>> typeToken = new TypeToken<ArrayList<CityInfo>>() {};
        ArrayList<CityInfo> cityInfos = gson.fromJson(jsonArray.toString(), typeToken.getType());

        showCity(cityInfos);
    }


    public void resolveArea(JSONArray jsonArray) {

        TypeToken<ArrayList<AreaInfo>> typeToken = new TypeToken<ArrayList<AreaInfo>>() {};
        ArrayList<AreaInfo> areaInfos = gson.fromJson(jsonArray.toString(), typeToken.getType());

        showArea(areaInfos);
    }

    /**
     * Same parsing pattern for towns. Each TownInfo carries the province, city, county and town
     * names and codes that initView and preparedNextStep read.
     */
    private void resolveTown(JSONArray dataArray) {
        TypeToken<ArrayList<TownInfo>> typeToken = new TypeToken<ArrayList<TownInfo>>() {};
        ArrayList<TownInfo> townInfos = gson.fromJson(dataArray.toString(), typeToken.getType());

        showTown(townInfos);
    }

    private void resolveStoreProperties(JSONArray dataArray) {
        TypeToken<ArrayList<StoreProperty>> typeToken = new TypeToken<ArrayList<StoreProperty>>() {};
        ArrayList<StoreProperty> storeProperties = gson.fromJson(dataArray.toString(), typeToken.getType());
        showStoreProperties(storeProperties);
    }


    /**
     * The list reaches the dialog through its arguments bundle. Choosing an item stores its key as
     * text and its value as a String code, then calls selectCity so the city dialog follows,
     * chaining province to city to area to town.
     */
    public void showProvince(ArrayList<ProvinceInfo> provinceInfos) {
        SelectValueDialog dialog = new SelectValueDialog();
        dialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
            @Override
            public void onItemOnClickListener(KeyAndValue item) {
                tv_province.setText(item.getKey());
                tv_province.setTag((String) item.getValue());
                selectCity();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable(SelectValueDialog.DATA_TAG, provinceInfos);
        bundle.putString(SelectValueDialog.TITLE_TAG, getString(R.string.select_province));
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), SelectValueDialog.class.toString());
    }

    /**
     * Choosing a city then calls selectArea, which clears the town and requests the areas for this
     * province and city.
     */
    public void showCity(ArrayList<CityInfo> cityInfos) {
        SelectValueDialog dialog = new SelectValueDialog();
        dialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
            @Override
            public void onItemOnClickListener(KeyAndValue item) {
                tv_city.setText(item.getKey());
                tv_city.setTag((String) item.getValue());
                selectArea();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable(SelectValueDialog.DATA_TAG, cityInfos);
        bundle.putString(SelectValueDialog.TITLE_TAG, getString(R.string.select_city));
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), SelectValueDialog.class.toString());
    }

    public void showArea(ArrayList<AreaInfo> areaInfos) {
        SelectValueDialog dialog = new SelectValueDialog();
        dialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
            @Override
            public void onItemOnClickListener(KeyAndValue item) {
                tv_area.setText(item.getKey());
                tv_area.setTag((String) item.getValue());
                selectTown();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable(SelectValueDialog.DATA_TAG, areaInfos);
        bundle.putString(SelectValueDialog.TITLE_TAG, getString(R.string.select_area));
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), SelectValueDialog.class.toString());
    }

    /**
     * The whole item is kept as the tag rather than a code, because preparedNextStep reads every
     * region code from it. Choosing a town ends the chain.
     */
    public void showTown(ArrayList<TownInfo> townInfos){
        SelectValueDialog dialog = new SelectValueDialog();
        dialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
            @Override
            public void onItemOnClickListener(KeyAndValue item) {
                tv_town.setText(item.getKey());
                tv_town.setTag(item);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable(SelectValueDialog.DATA_TAG, townInfos);
        bundle.putString(SelectValueDialog.TITLE_TAG, getString(R.string.select_town));
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), SelectValueDialog.class.toString());
    }

    /**
     * The whole item is kept as the tag and cast back to StoreProperty in preparedNextStep.
     */
    private void showStoreProperties(ArrayList<StoreProperty> storeProperties) {

        SelectValueDialog dialog = new SelectValueDialog();
        dialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
            @Override
            public void onItemOnClickListener(KeyAndValue item) {
                tv_store_property.setText(item.getKey());
                tv_store_property.setTag(item);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putSerializable(SelectValueDialog.DATA_TAG, storeProperties);
        bundle.putString(SelectValueDialog.TITLE_TAG, getString(R.string.select_store_property));
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), SelectValueDialog.class.toString());
    }
}
