/*
 * Lets the user pick a city by first choosing a province from a sectioned list. getData flattens
 * ary into data, with section headers taken from title. Row 0 holds a placeholder that getLocation
 * replaces with the province reported by Baidu location. Tapping a province resolves its code
 * through LocationHelper; selectCity then posts getCityUrl, and onResponse parses the reply with
 * Gson and opens a SelectValueDialog. Picking a city sets Constants.CITY_NAME and CITY_ID, while
 * the back button and back key return the current cityName the same way. The order in onCreate
 * matters: initView must run before getData, which sets the adapter on mLv.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.SwitchTheCityAdapter;
import com.elvelin.yhj.entity.CityInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.interfaces.KeyAndValue;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.LocationHelper;
import com.elvelin.yhj.view.MySideBar;
import com.elvelin.yhj.view.SelectValueDialog;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/*
 * 切换城市
 */
public class SwitchTheCityActivity extends BaseActivity implements
		MySideBar.OnTouchingLetterChangedListener {

	private static final String TAG = "SwitchTheCityActivity";
	private TextView mBack;
	private ListView mLv;
	private Button mTop;
	private SwitchTheCityAdapter adapter;
	/**
	 * Floating section header, which the scroll listener keeps in step with the first visible row.
	 */
	private TextView mTv;
	/**
	 * Position of the most recent first-visible row that started a section; used when scrolling up
	 * inside a section.
	 */
	private int lastFirstVisibleItem;
    /**
     * 列表中显示的省份
     */
    private ArrayList<String> data = new ArrayList<String>();
	/**
	 * One header per row of ary, in the same order; letterCharList holds indexes into this array.
	 */
	private String[] title = { "GPS定位省份", "热门省份", "华东地区", "华北地区", "华南地区",
			"华中西北" };
	/**
	 * Row 0 is a single placeholder replaced by getLocation. Names repeated across rows, such as
	 * 上海, stay as separate list items.
	 */
	private String[][] ary = {
			{ "正在定位..." },
			{ "北京", "上海", "广东省", "浙江省" },
			{ "上海", "江苏省", "浙江省", "安徽省", "山东省" },
			{ "北京", "天津", "河北省", "山西省", "内蒙古自治区", "辽宁省", "吉林省", "黑龙江省" },
			{ "广东省", "广西壮族自治区", "海南省", "福建省", "四川省", "重庆", "贵州省", "云南省",
					"西藏自治区" },
			{ "湖北省", "湖南省", "河南省", "江西省", "陕西省", "甘肃省", "青海省", "宁夏回族自治区",
					"新疆维吾尔自治区" } };

	private ArrayList<Integer> letterCharList; //照顾不同省名长度不同,用于滚动item时改变title值
	private ArrayList<Integer> letterPositionList; //每个分组第一项在列表中的位置
	/**
	 * Starts as the value passed in by the launching intent, changes when a city is picked, and is
	 * returned on every exit path.
	 */
	private String cityName;//当前城市名称
    private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_the_city);
		initData();
		initView();
		getData();//初始化城市数据
		getLocation();//获取当前地址
		initListener();
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
        // Stops the loader on every response, so the loader started by selectCity ends even when
        // the reply is rejected.
        stopLoading();
        if (responseEntity.status == 200 && responseEntity.tag.equals(NetWorkConfig.getCityUrl)) {
            resolveCity(responseEntity.dataArray);
        }
	}

    //解析返回的数据
    public void resolveCity(JSONArray cityArray) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds CityInfo
        // elements instead of plain maps.
        TypeToken<ArrayList<CityInfo>> cityTypeToken = new TypeToken<ArrayList<CityInfo>>() {
        };
        ArrayList<CityInfo> cities = gson.fromJson(cityArray.toString(), cityTypeToken.getType());
        showCity(cities);
    }

    //展示城市名称的列表
    public void showCity(ArrayList<CityInfo> cities) {
        SelectValueDialog selectValueDialog = new SelectValueDialog();
        selectValueDialog.setOnItemOnClickListener(new SelectValueDialog.onItemOnClickListener() {
            @Override
            public void onItemOnClickListener(KeyAndValue item) {
                cityName = item.getKey();//城市名称
                // The choice is stored in the static Constants fields as well as being returned to
                // the caller.
                Constants.CITY_NAME = cityName;
                Constants.CITY_ID = (String) item.getValue();// 城市编号

                Bundle bundle = new Bundle();
                bundle.putString("cityName", cityName);
                Log.i(TAG, "SwitchTheCityActivity --- 选择城市：cityName：" + cityName + "----Constants.CITY_ID:" + Constants.CITY_ID);
                // 返回Bundle对象
                Intent i = new Intent();
                i.putExtra("bundle", bundle);
                // Result code 0 is used on all three exit paths; the caller reads cityName from
                // the "bundle" extra.
                setResult(0, i);
                finish();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable(SelectValueDialog.DATA_TAG, cities);
        bundle.putString(SelectValueDialog.TITLE_TAG, getString(R.string.select_city));
        selectValueDialog.setArguments(bundle);
        selectValueDialog.show(getSupportFragmentManager(), SelectValueDialog.class.toString());
    }

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The launching intent must carry a "bundle" extra with cityName; if it is missing,
		// getBundleExtra returns null and this call fails.
		cityName = this.getIntent().getBundleExtra("bundle")
				.getString("cityName");
        gson=new Gson();
    }


	/**
	 * 初始化城市数据
	 */
	private void getData() {
		letterCharList = new ArrayList<Integer>();
		letterPositionList = new ArrayList<Integer>();

		// n counts sections and t counts rows. A section's first row records n in letterCharList
		// and t in letterPositionList, and every other row records -1. With the current ary there
		// are 36 rows, and letterPositionList becomes [0,1,5,10,18,27].
		int n = 0, t = 0;
		// Row 0's section index is added here because the i==0,j==0 branch below adds nothing to
		// letterCharList.
		letterCharList.add(0);
		for (int i = 0; i < ary.length; i++) {
			for (int j = 0; j < ary[i].length; j++) {
				if (i == 0 && j == 0) {
					n++;
					letterPositionList.add(t);
				} else {
					if (j == 0) {
						letterCharList.add(n);
						letterPositionList.add(t);
						n++;
					} else {
						letterCharList.add(-1);
					}
				}
				t++;
				data.add(ary[i][j]);
			}
		}
        adapter = new SwitchTheCityAdapter(this, data, letterCharList, title);
        mLv.setAdapter(adapter);
    }

	@Override
	public void onTouchingLetterChanged(int s) {
		// s must be a section index from 0 to 5, the size of letterPositionList; the list jumps to
		// that section's first row.
		mLv.setSelection(letterPositionList.get(s));
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mBack = (TextView) this.findViewById(R.id.switch_city_back);
		mLv = (ListView) this.findViewById(R.id.switch_city_lv);
		mTv = (TextView) this.findViewById(R.id.switch_city_tv01);
		mTop = (Button) this.findViewById(R.id.switch_city_top);
		((MySideBar) this.findViewById(R.id.switch_city_sidebar)).setOnTouchingLetterChangedListener(this);

	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("cityName", cityName);// 城市名称
				Log.i(TAG, "SwitchTheCityActivity   返回：---cityName：" + cityName);

				// 返回Bundle对象
				Intent i = new Intent();
				i.putExtra("bundle", bundle);
				setResult(0, i);
				finish();
			}

		});

		mLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// When the top row starts a section, its title is shown and the position is
				// remembered. On a row inside a section, the header changes only when scrolling
				// up. For example, moving from row 10 (section 3) to row 9 shows title[2].
				if (letterCharList.get(firstVisibleItem) >= 0) {
					mTv.setText(title[letterCharList.get(firstVisibleItem)]);
					lastFirstVisibleItem = firstVisibleItem;
				} else {
					if (lastFirstVisibleItem > firstVisibleItem) {
						mTv.setText(title[letterCharList.get(lastFirstVisibleItem) - 1]);
					}

				}
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Until location succeeds, row 0 still holds the placeholder text, so tapping it
				// only shows a toast.
				final String provinceName = SwitchTheCityActivity.this.mLv.getItemAtPosition(position).toString();
				if (provinceName.equals("正在定位...")) {
					Log.i(TAG, "SwitchTheCityActivity" + "  position:" + position);
					Toast.makeText(getApplicationContext(), "正在定位，请稍后",
							Toast.LENGTH_SHORT).show();
                    return;
				}
                // The province code arrives asynchronously; the city request goes out from the
                // callback.
                LocationHelper.getProvinceCodeByName(SwitchTheCityActivity.this, provinceName, new LocationHelper.OnLocatedCodeListener() {
                    @Override
                    public void onLocatedCode(String code) {
                        selectCity(code);
                    }
                });
			}
		});

		mTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SwitchTheCityActivity.this.mLv.setSelection(0);
			}
		});
	}

    //通过省份编码获取城市
    public void selectCity(String provinceCode) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("provinceCode", provinceCode);
        // cityCode is sent empty, so only the province filters the cities returned.
        requestParams.put("cityCode", "");
        requestHelp.submitPost(false, NetWorkConfig.getCityUrl, requestParams);
        // The loader is stopped in onResponse.
        showLoading();
    }

    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts, so holding the key does not finish the activity again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("cityName", cityName);// 城市名称

            // 返回Bundle对象
            Intent i = new Intent();
            i.putExtra("bundle", bundle);
            setResult(0, i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


	/**
	 * 获取定位省份
	 */
	private void getLocation() {
        // The loader is stopped in the callback whatever the location result.
        showLoading();
        LocationHelper.getLocation(this, new LocationHelper.OnLocatedListener() {
            @Override
            public void onLocated(BDLocation location) {
                stopLoading();
                // Only these four location types are accepted; any other type keeps the
                // placeholder and shows a failure toast.
                if (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeOffLineLocation
                        || location.getLocType() == BDLocation.TypeCacheLocation) {
                    //根据百度定位获取省份
                    String locationName = location.getProvince();
                    // Only the row text changes, so row 0 stays under the "GPS定位省份" header.
                    data.set(0, locationName);
                    adapter.ChangeData(data);
                } else {
                    Toast.makeText(SwitchTheCityActivity.this, "亲，定位失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
	}
}
