/*
 * Runs the app's home screen: a rolling banner of top pictures, a new-message marker, a city
 * button, and four sections held in ViewStubs (recommended shops, new products and parts, activity
 * banner, order shortcuts). onCreateView finds the top-level views, then initData sends the first
 * requests and posts one runnable per stub to inflate it and load its data. Requests sent through
 * requestHelp return through onResponse, which dispatches on the response tag and extraTag to the
 * matching resolve or set method; getPics uses its own Volley request. Login state from
 * YHJApplication decides which requests carry buyer data, and local login and logout broadcasts
 * re-run the affected requests. The chosen city is shared through Constants.CITY_ID and CITY_NAME,
 * which the shop request and the more-shops screen read.
 */
package com.elvelin.yhj.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AllNewProductsActivity;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.AllRecommendedShopsActivityNew;
import com.elvelin.yhj.activity.CmdWebActivity;
import com.elvelin.yhj.activity.LoginActivity;
import com.elvelin.yhj.activity.MsgCenterActivity;
import com.elvelin.yhj.activity.PartsDetailsActivity;
import com.elvelin.yhj.activity.ProductDetailActivity;
import com.elvelin.yhj.activity.SearchActivity;
import com.elvelin.yhj.activity.SellerGoodsActivity;
import com.elvelin.yhj.activity.SwitchTheCityActivity;
import com.elvelin.yhj.activity.TitleWebActivity;
import com.elvelin.yhj.entity.HomeInfoEntity;
import com.elvelin.yhj.entity.HomePic;
import com.elvelin.yhj.entity.RecommendShopEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.LocationHelper;
import com.elvelin.yhj.utils.UrlUtil;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.IconHintView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yalantis.phoenix.PullToRefreshView;
import com.zuck.swipe.sunbaby.view.SunBabyLoadingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    public final static int WHAT_UPDATE_USER_CITY = 10;
    /**
     * Request code passed to startActivityForResult when the city button opens
     * SwitchTheCityActivity.
     */
    public static int REQUEST_CODE_SET_CITY_NAME = 123;
    public static String TAG = "home";

    /**
     * Root view inflated in onCreateView; initShopsView and initProductView look some views up on
     * it rather than on the inflated stub.
     */
    public View view;

    private RollPagerView mRollViewPager; // 广告自动轮播控件
    /**
     * Filled by getPics and read by HomePicAdapter; null until the first picture response, so the
     * adapter reports zero pages until then.
     */
    private List<HomePic> homePics;
    private PullToRefreshView mPullToRefreshView; // 触发刷新控件
    private TextView mSearch; //搜索
    private Button mCityName; //城市名称显示
    private View note, message;
    /**
     * Created in onCreate; getPics and resolveRecommendedShops use it to map JSON arrays to entity
     * lists.
     */
    private Gson gson;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * One receiver registered for three actions in onCreate and removed in onDestroy; it outlives
     * view recreation.
     */
    private HomeReceiver homeReceriver;


    /**
     * Each stub is inflated exactly once, from the runnables posted in initData; refresh and
     * broadcast paths only call the init*Data methods, which reuse the views found at inflation.
     */
    private ViewStub orderStub;

    // 订单: 三张图.
    private View payment, receiving, complete;
    /**
     * Count badges for pending-payment and pending-receipt orders; resolveOrderInfo shows or hides
     * them.
     */
    private TextView paymentNum, receivingNum;

    private ViewStub productStub;
    // 新品推荐: 4
    private View moreProduct;
    private View container1, container2, container3, container4;
    private ImageView img, img2, img3, img4;
    private TextView name, name2, name3, name4;
    // 配件推荐: 7
    private View container5, container6, container7, container8, container9, container10, container11;
    private ImageView img5, img6, img7, img8, img9, img10, img11;
    private TextView name5, name6, name7, name8, name9, name10, name11;

    private ViewStub shopsStub;
    // 推荐店铺: 5 -> logo + 公司
    private SunBabyLoadingView sunLoadingView;
    private View sunLoadingViewLayout;
    private View moreShops;
    /**
     * Recommended shops after duplicates and entries without a picture are removed;
     * updateShopsView shows at most the first five.
     */
    private List<RecommendShopEntity> data = new ArrayList<RecommendShopEntity>();
    private ImageView shopsImg,
            shopsImg2,
            shopsImg3,
            shopsImg4,
            shopsImg5;
    private TextView companyName,
            companyName2,
            companyName3,
            companyName4,
            companyName5;
    private View shopsContainer1, shopsContainer2, shopsContainer3,
            shopsContainer4, shopsContainer5;
    /**
     * Slot arrays built in initShopsView so updateShopsView can fill container, image and name for
     * index i together.
     */
    private View[] shopContainers;
    private ImageView[] shopImageViews;
    private TextView[] companyTextViews;


    // 活动: 两张图.
    private ViewStub activityStub;
    private ImageView banner;
    private View specialSupport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens here, before any view exists, so the receiver is set up once per
        // fragment instance rather than once per view.
        super.onCreate(savedInstanceState);
        gson = new Gson();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        homeReceriver = new HomeReceiver();
        localBroadcastManager.registerReceiver(homeReceriver, new IntentFilter(".home"));
        localBroadcastManager.registerReceiver(homeReceriver, new IntentFilter(".logout"));
        localBroadcastManager.registerReceiver(homeReceriver, new IntentFilter(".login"));
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager removes every filter registered for this receiver in one call,
        // covering all three registrations from onCreate.
        localBroadcastManager.unregisterReceiver(homeReceriver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData and setListener, because both use the fields it
        // assigns.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        initData();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPageEnd in onPause so each visible period is counted under the
        // page name "Home".
        StatService.onPageStart(activity, "Home");
    }

    /**
     * Logged out asks only for type "1"; logged in asks for "0,2". The same string travels as
     * extraTag, which onResponse uses to choose the resolver.
     */
    private void initNews() {
        if (!YHJApplication.hasLogined()) {
            getHasNew("1");
        } else {
            getHasNew("0,2");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity, "Home");
    }

    /**
     * Finds only top-level views and the four stubs; section views are looked up later, after each
     * stub is inflated.
     */
    private void initView() {
        note = view.findViewById(R.id.note);
        message = view.findViewById(R.id.yhj_btn_message);
        mSearch = (TextView) view.findViewById(R.id.home_tv_search);
        mCityName = (Button) view.findViewById(R.id.home_tv_switch_city);
        mRollViewPager = (RollPagerView) view
                .findViewById(R.id.roll_view_pager);
        mRollViewPager.setHintView(new IconHintView(getActivity(),
                R.drawable.banner_dian_orange,
                R.drawable.banner_dian_gray));
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        shopsStub = (ViewStub) view.findViewById(R.id.shopsStub);
        orderStub = (ViewStub) view.findViewById(R.id.orderStub);
        productStub = (ViewStub) view.findViewById(R.id.productStub);
        activityStub = (ViewStub) view.findViewById(R.id.activityStub);
    }

    /**
     * Uses the same getBanner tag as initActivityData but with type 1 and extraTag "1"; the
     * extraTag is all that tells the two responses apart in onResponse.
     */
    private void requestActivityPic() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        requestHelp.submitPost(false, NetWorkConfig.getBanner, params, "1");
    }

    @Override
    public void onResponse(ResponseEntity responseEntity) {
        // Any response, successful or not, stops the pull-to-refresh spinner, so a refresh ends
        // when its first response arrives; setListener also adds a 15-second fallback.
        if (mPullToRefreshView != null)
            mPullToRefreshView.setRefreshing(false); //刷新结束
        // Only status 200 is dispatched; on any other status only the province query shows a
        // message and every other failure is silent.
        if (responseEntity.status == 200) {
            if (responseEntity.tag.equals(NetWorkConfig.qryProvince)) {
                resolveProvincesAndGetLocation(responseEntity);
            } else if (responseEntity.tag.equals(NetWorkConfig.hasNewMsgPush)) { // 是否有消息
                // extraTag echoes the string passed to getHasNew: "0,2" is the logged-in query,
                // "1" the system-message query.
                if (responseEntity.extraTag.toString().equals("0,2")) { // 已登录，请求订单消息和私人定制消息
                    resolveIfOrderAndPersonalHasNew(responseEntity);
                } else if (responseEntity.extraTag.toString().equals("1")) { // 系统消息
                    resolveIfHasNew(responseEntity);
                }
            } else if (responseEntity.tag.equals(NetWorkConfig.getBanner)) { // 活动广告
                // "0" comes from initActivityData and fills the inline banner; "1" comes from
                // requestActivityPic and opens the popup dialog.
                if ("0".equals(responseEntity.extraTag.toString())) {
                    setBanner(responseEntity.dataObj);
                } else if ("1".equals(responseEntity.extraTag.toString())) {// 活动推荐图片
                    resolveActivityPic(responseEntity.dataObj);
                }
            } else if (responseEntity.tag.equals(NetWorkConfig.AllOrders)) { // 订单
                resolveOrderInfo(responseEntity);
            } else if (responseEntity.tag.equals(NetWorkConfig.activeSellingModelList)) { // 新品
                setActiveSellingModels(responseEntity.dataArray);
            } else if (responseEntity.tag.equals(NetWorkConfig.activeWearPartsList)) { // 配件
                setActiveWearPartsList(responseEntity.dataArray);
            } else if (responseEntity.tag.equals(NetWorkConfig.recommendedShops)) { // 推荐店铺
                resolveRecommendedShops(responseEntity.dataArray);
            }
        } else {
            if (responseEntity.tag.equals(NetWorkConfig.qryProvince)) {
                show(getString(R.string.getProvinceError));
            }
        }
    }

    /**
     * optString returns an empty string for a missing key, so the empty check also covers an
     * absent picUrl. The bitmap loads asynchronously and only a completed load opens the dialog;
     * failure or cancel shows nothing.
     */
    private void resolveActivityPic(JSONObject dataObj) {
        String picUrl = dataObj.optString("picUrl");
        final String url = dataObj.optString("url");
        if (picUrl != null && !"".equals(picUrl)) {
            YHJApplication.universalImageLoader.loadImage(picUrl, YHJApplication.options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap pic) {
                    showActivityPicDialog(url, pic);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Runs from the image loader callback, possibly after the fragment has detached, hence the
     * getActivity check. Tapping the image opens the url only when it is non-empty, and the dialog
     * stays open behind the new screen.
     */
    private void showActivityPicDialog(final String url, Bitmap pic) {
        if (getActivity() != null) {
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_home_activity, null);
            final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            img.setImageBitmap(pic);
            View close = view.findViewById(R.id.close);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (url != null && !"".equals(url)) {
                        Intent intent = new Intent(activity, CmdWebActivity.class);
                        intent.putExtra("url", url);
                        HomeFragment.this.startActivity(intent);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Part of a two-step chain: a nonzero logged-in count shows the marker at once; zero sends the
     * system-message query "1", whose response goes to resolveIfHasNew, which makes the final show
     * or hide decision.
     */
    private void resolveIfOrderAndPersonalHasNew(ResponseEntity responseEntity) {
        try {
            if (responseEntity.dataObj != null) {
                int newsNum = responseEntity.dataObj.getInt("hasNew");
                if (newsNum == 0) {
                    getHasNew("1"); // 请求系统消息
                } else {
                    note.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New count is the server total minus the number of entries in the SP_MESSAGE preferences.
     * Example: total 5 with 3 stored entries gives 2, so the marker shows. Only exactly zero hides
     * it; a negative difference also shows it.
     */
    private void resolveIfHasNew(ResponseEntity responseEntity) {
        try {
            if (responseEntity.dataObj != null) {
                int saleTotal = responseEntity.dataObj.getInt("hasNew");
                SharedPreferences sharedPreferences = activity.getSharedPreferences(MsgCenterActivity.SP_MESSAGE, Context.MODE_PRIVATE);
                int saleHasRead = sharedPreferences.getAll().size();
                int saleNew = saleTotal - saleHasRead;
                if (saleNew == 0) {
                    note.setVisibility(View.INVISIBLE);
                } else {
                    note.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析省份名称与编码并保存
     *
     * @param responseEntity
     */
    private void resolveProvincesAndGetLocation(ResponseEntity responseEntity) {
        // Builds a name-to-code map from every entry and adds the whole map as one element of
        // Constants.mCitys. A missing name or code throws before the add, so nothing is stored and
        // the province error is shown.
        try {
            Map<String, String> provinces = new HashMap<>();
            for (int i = 0; i < responseEntity.dataArray.length(); i++) {
                JSONObject provinceJsonObject = responseEntity.dataArray.getJSONObject(i);
                String name = provinceJsonObject.getString("name");
                String code = provinceJsonObject.getString("code");
                provinces.put(name, code);
            }
            Constants.mCitys.add(provinces);
        } catch (Exception e) {
            e.printStackTrace();
            show(getString(R.string.getProvinceError));
        }
    }

    /**
     * Wires the message, city, search and refresh controls. The city button passes the currently
     * shown name inside a Bundle under the extra "bundle".
     */
    private void setListener() {
        message.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MsgCenterActivity.class);
                startActivity(intent);
            }
        });
        mCityName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("cityName", mCityName.getText().toString());
                Intent intent = new Intent(activity, SwitchTheCityActivity.class);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, REQUEST_CODE_SET_CITY_NAME);
            }
        });
        mSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() { //刷新动画开始
                // First wave, run on the next main-thread pass: message marker and recommended
                // shops.
                mPullToRefreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        initNews();
                        initShopData();
                    }
                });
                // Second wave, 2000 ms later: order badges, new products and parts, and the
                // activity banner.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initOrderData();
                        initProductData();
                        initActivityData();
                    }
                }, 2000);
                // Fallback that stops the spinner after 15000 ms even if no response has arrived
                // to stop it in onResponse.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false); //刷新结束
                    }
                }, 15000);
            }
        });
    }

    /**
     * Top pictures and the message query start at once. Each section is inflated in a runnable
     * posted to its own stub, so inflation happens after onCreateView returns, in post order:
     * shops, products, activity, orders.
     */
    private void initData() {
        getPics(); // 顶部广告.
        initNews(); // 是否有消息(已登录：订单消息，私人定制消息; 未登录：系统消息)
        setCityInfoByBuyerIfLogined(); // 如果已登录，使用用户所在城市
        shopsStub.post(new Runnable() {
            @Override
            public void run() {
                shopLogic(); // 推荐店铺5个.
            }
        });
        productStub.post(new Runnable() {
            @Override
            public void run() {
                productLogic(); // 新品和配件.
            }
        });
        activityStub.post(new Runnable() {
            @Override
            public void run() {
                activityLogic(); // 活动.
            }
        });
        orderStub.post(new Runnable() {
            @Override
            public void run() {
                orderLogic(); // 订单.
            }
        });
        // The activity popup request is delayed 5000 ms after the view is created.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestActivityPic();
            }
        },5000);
    }

    /**
     * Copies the logged-in buyer's city into the button and into Constants, so moreShops and
     * setCityName use it later.
     */
    private void setCityInfoByBuyerIfLogined() { // 如果已登录, 店铺刷新按登录用户所在城市
        if (YHJApplication.hasLogined()) {
            mCityName.setText(YHJApplication.loginInfo.shi);
            Constants.CITY_ID = YHJApplication.loginInfo.cityId;
            Constants.CITY_NAME = YHJApplication.loginInfo.shi;
        }
    }

    /**
     * initShopsView must run before initShopsData, which writes to sunLoadingView.
     */
    private void shopLogic() {
        View shopsView = shopsStub.inflate();
        initShopsView(shopsView);
        initShopData();
        initShopListener();
    }

    private void initShopListener() {
        moreShops.setOnClickListener(this);
    }

    /**
     * Logged in uses the login city directly. Otherwise it asks for a location: network, offline,
     * GPS and cached fixes have their city name turned into a code and used; any other result
     * falls back to a fixed city id and name. Both paths set Constants before requesting shops.
     */
    private void initShopData() {
        if (YHJApplication.hasLogined()) {
            initShopsData(YHJApplication.loginInfo.cityId, YHJApplication.loginInfo.shi);
        } else {
            mCityName.setText("定位中...");
            LocationHelper.getLocation(activity, new LocationHelper.OnLocatedListener() {
                @Override
                public void onLocated(final BDLocation location) {
                    if (location.getLocType() == BDLocation.TypeNetWorkLocation
                            || location.getLocType() == BDLocation.TypeOffLineLocation
                            || location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeCacheLocation) {
                        LocationHelper.getCityCodeByName(activity, location.getCity(), new LocationHelper.OnLocatedCodeListener() {
                            @Override
                            public void onLocatedCode(String cityCode) {
                                Constants.CITY_ID = cityCode;
                                Constants.CITY_NAME = location.getCity();
                                mCityName.setText(location.getCity());
                                initShopsData(cityCode, location.getCity());
                            }
                        });
                    } else {
                        Constants.CITY_ID = "110100";
                        Constants.CITY_NAME = "北京市";
                        mCityName.setText("北京市");
                        initShopsData("110100", "北京市");
                    }
                }
            });
        }
    }

    /**
     * Keeps the server order, drops entries already present by RecommendShopEntity.equals and
     * entries with an empty picUrl. Example: A, A, B without picture, C gives A, C. The list is
     * replaced, not appended to.
     */
    private void resolveRecommendedShops(JSONArray dataArray) {
        Type type = new TypeToken<List<RecommendShopEntity>>() {
        }.getType();
        List<RecommendShopEntity> tempData = gson.fromJson(dataArray.toString(), type);
        data = new ArrayList<>();
        for (RecommendShopEntity item : tempData) {
            if (!data.contains(item) && !TextUtils.isEmpty(item.picUrl))
                data.add(item);
        }
        updateShopsView();
    }

    /**
     * Fills up to five slots; when fewer shops arrive, the remaining slots keep their previous
     * image, name and click target.
     */
    private void updateShopsView() {
        sunLoadingViewLayout.setVisibility(View.GONE);
        // Example: seven shops fill all five slots; three shops fill slots 0 to 2.
        int len = Math.min(5, data.size());
        for (int i = 0; i < len; i++) {
            final RecommendShopEntity item = data.get(i);
            if (TextUtils.isEmpty(item.picUrl)) {
                YHJApplication.universalImageLoader.displayImage("drawable://2130837578", shopImageViews[i], YHJApplication.options);
            } else {
                YHJApplication.universalImageLoader.displayImage(item.picUrl, shopImageViews[i], YHJApplication.options);
            }
            companyTextViews[i].setText(item.companyName);
            // item is final per iteration, so each container opens the seller page for its own
            // companyId.
            shopContainers[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SellerGoodsActivity.class);
                    intent.putExtra("CompanyId", item.companyId);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Slot views are searched only inside the inflated shop view because the product section
     * reuses ids such as container, img and img2; the loading view and moreShops are found on the
     * root.
     */
    private void initShopsView(View view) {
        sunLoadingView = (SunBabyLoadingView) this.view.findViewById(R.id.sunLoadingView);
        sunLoadingView.setUnderLineText("正在定位，以便给您推荐店铺...");
        sunLoadingViewLayout = this.view.findViewById(R.id.sunLoadingViewLayout);
        moreShops = this.view.findViewById(R.id.moreShops);
        shopsContainer1 = view.findViewById(R.id.container);
        shopsContainer2 = view.findViewById(R.id.container2);
        shopsContainer3 = view.findViewById(R.id.container3);
        shopsContainer4 = view.findViewById(R.id.container4);
        shopsContainer5 = view.findViewById(R.id.container5);
        shopContainers = new View[5];
        shopContainers[0] = shopsContainer1;
        shopContainers[1] = shopsContainer2;
        shopContainers[2] = shopsContainer3;
        shopContainers[3] = shopsContainer4;
        shopContainers[4] = shopsContainer5;

        shopsImg = (ImageView) view.findViewById(R.id.img);
        shopsImg2 = (ImageView) view.findViewById(R.id.img2);
        shopsImg3 = (ImageView) view.findViewById(R.id.img3);
        shopsImg4 = (ImageView) view.findViewById(R.id.img4);
        shopsImg5 = (ImageView) view.findViewById(R.id.img5);
        shopImageViews = new ImageView[5];
        shopImageViews[0] = shopsImg;
        shopImageViews[1] = shopsImg2;
        shopImageViews[2] = shopsImg3;
        shopImageViews[3] = shopsImg4;
        shopImageViews[4] = shopsImg5;

        companyName = (TextView) view.findViewById(R.id.companyName);
        companyName2 = (TextView) view.findViewById(R.id.companyName2);
        companyName3 = (TextView) view.findViewById(R.id.companyName3);
        companyName4 = (TextView) view.findViewById(R.id.companyName4);
        companyName5 = (TextView) view.findViewById(R.id.companyName5);
        companyTextViews = new TextView[5];
        companyTextViews[0] = companyName;
        companyTextViews[1] = companyName2;
        companyTextViews[2] = companyName3;
        companyTextViews[3] = companyName4;
        companyTextViews[4] = companyName5;
    }

    /**
     * When logged in, cityId is overwritten with the login city whatever cityCode was passed, and
     * the loading text names the login city. The loading view is made visible again until
     * updateShopsView hides its layout.
     */
    private void initShopsData(String cityCode, String cityName) {
        sunLoadingView.setUnderLineText("正在为您推荐" + cityName + "的店铺...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityId", cityCode);
        if (YHJApplication.hasLogined()) {
            params.put("buyerId", YHJApplication.loginInfo.buyerId);
            params.put("cityId", YHJApplication.loginInfo.cityId);
            sunLoadingView.setUnderLineText("正在为您推荐" + YHJApplication.loginInfo.shi + "的店铺...");
        }
        if (sunLoadingView.getVisibility() != View.VISIBLE) {
            sunLoadingView.setVisibility(View.VISIBLE);
        }
        requestHelp.submitPost(false, NetWorkConfig.recommendedShops, params);
    }

    /**
     * Inflate, look up views, set listeners, then send the banner request whose response needs the
     * banner view.
     */
    private void activityLogic() {
        View activityView = activityStub.inflate();
        initActivityView(activityView);
        initActivityListener();
        initActivityData();
    }

    /**
     * No params and extraTag "0", so onResponse routes the result to setBanner.
     */
    private void initActivityData() {
        requestHelp.submitPost(false, NetWorkConfig.getBanner, null, "0");
    }

    /**
     * getString throws on a missing key; the exception is caught and the banner keeps its previous
     * image and click target.
     */
    private void setBanner(JSONObject dataObj) {
        try {
            String picUrl = dataObj.getString("picUrl");
            final String url = dataObj.getString("url");
            YHJApplication.universalImageLoader.displayImage(picUrl, banner, YHJApplication.optionsVp);
            banner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (url != null && !"".equals(url)) {
                        Intent intent = new Intent(activity, CmdWebActivity.class);
                        intent.putExtra("url", url);
                        HomeFragment.this.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void initActivityListener() {
        specialSupport.setOnClickListener(this);
    }

    private void initActivityView(View view) {
        banner = (ImageView) view.findViewById(R.id.banner);
        specialSupport = view.findViewById(R.id.specialSupport);
    }

    /**
     * Views must exist before initProductData, since each response immediately fills them.
     */
    private void productLogic() {
        View productView = productStub.inflate();
        initProductView(productView);
        initProductListener();
        initProductData();
    }

    /**
     * Two separate requests; each response is routed by its tag to setActiveSellingModels or
     * setActiveWearPartsList.
     */
    private void initProductData() {
        requestHelp.submitPost(false, NetWorkConfig.activeSellingModelList, null);
        requestHelp.submitPost(false, NetWorkConfig.activeWearPartsList, null);
    }

    private void initProductListener() {
        moreProduct.setOnClickListener(this);
    }

    /**
     * Clears and rebuilds phoneArr. A missing required key throws mid-loop, leaving the list
     * partly filled and the views not refreshed. freeShipping is optional and fills tag only when
     * present.
     */
    private void setActiveSellingModels(JSONArray dataArray) {
        try {
            phoneArr.clear();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject sellingModelJSONObject = dataArray.getJSONObject(i);
                HomeInfoEntity homeInfoEntity = new HomeInfoEntity();
                homeInfoEntity.url = sellingModelJSONObject.getString("picUrl");
                homeInfoEntity.productUrl = sellingModelJSONObject.getString("productUrl");
                homeInfoEntity.name = sellingModelJSONObject.getString("name");
                homeInfoEntity.price = sellingModelJSONObject.getString("price");
                homeInfoEntity.info = sellingModelJSONObject.getString("companyName");
                if (sellingModelJSONObject.has("freeShipping"))
                    homeInfoEntity.tag = sellingModelJSONObject.getString("freeShipping");
                phoneArr.add(homeInfoEntity);
            }
            updatePhoneViews();
        } catch (Exception e) {
        }
    }

    /**
     * Same shape as setActiveSellingModels, except the price comes from "currentPrice" instead of
     * "price".
     */
    private void setActiveWearPartsList(JSONArray dataArray) {
        try {
            partsArr.clear();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject wearPartJSONObject = dataArray.getJSONObject(i);
                HomeInfoEntity homeInfoEntity = new HomeInfoEntity();
                homeInfoEntity.url = wearPartJSONObject.getString("picUrl");
                homeInfoEntity.productUrl = wearPartJSONObject.getString("productUrl");
                homeInfoEntity.name = wearPartJSONObject.getString("name");
                homeInfoEntity.price = wearPartJSONObject.getString("currentPrice");
                homeInfoEntity.info = wearPartJSONObject.getString("companyName");
                if (wearPartJSONObject.has("freeShipping"))
                    homeInfoEntity.tag = wearPartJSONObject.getString("freeShipping");
                partsArr.add(homeInfoEntity);
            }
            updatePartViews();
        } catch (Exception e) {
        }
    }

    /**
     * Kept between responses; the first four new products and the first seven parts are displayed.
     */
    private ArrayList<HomeInfoEntity> phoneArr = new ArrayList<HomeInfoEntity>();
    private ArrayList<HomeInfoEntity> partsArr = new ArrayList<HomeInfoEntity>();

    /**
     * Fills up to seven part slots. An empty url leaves the slot's previous image in place.
     * Line-break tags in the name become newlines: "A<br/>B" shows as "A" over "B".
     */
    private void updatePartViews() {
        int len = Math.min(7, partsArr.size());
        for (int i = 0; i < len; i++) {
            final HomeInfoEntity item = partsArr.get(i);
            if (item.url != null && !item.url.equals("")) {
                YHJApplication.universalImageLoader.displayImage(item.url, partImageViews[i], YHJApplication.options);
            }
            // The four tag spellings are replaced one after another, so any mix of them in one
            // name is converted.
            partTextViews[i].setText(item.name.replace("<br />", "\n").replace("<br/>", "\n").replace("<br>", "\n").replace("</br>", "\n"));
            partContainers[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // productUrl must contain "productId=", or indexOf returns -1 and substring
                    // throws. The id is the text after it up to the next '=' or '&'. Example:
                    // "p?productId=42" and "p?productId=42&a=1" give "42".
                    String productId = item.productUrl.substring(item.productUrl.indexOf("productId=")).split("=")[1].split("&")[0];
                    // Parts open PartsDetailsActivity; updatePhoneViews sends the same extracted
                    // id to ProductDetailActivity.
                    Intent intent = new Intent(activity, PartsDetailsActivity.class);
                    intent.putExtra("productId", productId);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Same as updatePartViews, but for at most four new products.
     */
    private void updatePhoneViews() {
        int len = Math.min(4, phoneArr.size());
        for (int i = 0; i < len; i++) {
            final HomeInfoEntity item = phoneArr.get(i);
            if (item.url != null && !item.url.equals("")) {
                YHJApplication.universalImageLoader.displayImage(item.url, phoneImageViews[i], YHJApplication.options);
            }
            phoneTextViews[i].setText(item.name.replace("<br />", "\n").replace("<br/>", "\n").replace("<br>", "\n").replace("</br>", "\n"));
            phoneContainers[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parsed the same way as in updatePartViews, with the same need for
                    // "productId=" in productUrl.
                    String productId = item.productUrl.substring(item.productUrl.indexOf("productId=")).split("=")[1].split("&")[0];
                    Intent intent = new Intent(activity, ProductDetailActivity.class);
                    intent.putExtra("productId", productId);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * moreProduct is found on the root; the eleven slots are split in layout order, the first four
     * for new products and the next seven for parts.
     */
    private void initProductView(View view) {
        moreProduct = this.view.findViewById(R.id.moreProducts);
        // 四个
        container1 = view.findViewById(R.id.container);
        container2 = view.findViewById(R.id.container2);
        container3 = view.findViewById(R.id.container3);
        container4 = view.findViewById(R.id.container4);
        // 七个
        container5 = view.findViewById(R.id.container5);
        container6 = view.findViewById(R.id.container6);
        container7 = view.findViewById(R.id.container7);
        container8 = view.findViewById(R.id.container8);
        container9 = view.findViewById(R.id.container9);
        container10 = view.findViewById(R.id.container10);
        container11 = view.findViewById(R.id.container11);

        phoneContainers = new View[4];
        phoneContainers[0] = container1;
        phoneContainers[1] = container2;
        phoneContainers[2] = container3;
        phoneContainers[3] = container4;
        partContainers = new View[7];
        partContainers[0] = container5;
        partContainers[1] = container6;
        partContainers[2] = container7;
        partContainers[3] = container8;
        partContainers[4] = container9;
        partContainers[5] = container10;
        partContainers[6] = container11;

        // 十一个
        img = (ImageView) view.findViewById(R.id.img);
        img2 = (ImageView) view.findViewById(R.id.img2);
        img3 = (ImageView) view.findViewById(R.id.img3);
        img4 = (ImageView) view.findViewById(R.id.img4);
        img5 = (ImageView) view.findViewById(R.id.img5);
        img6 = (ImageView) view.findViewById(R.id.img6);
        img7 = (ImageView) view.findViewById(R.id.img7);
        img8 = (ImageView) view.findViewById(R.id.img8);
        img9 = (ImageView) view.findViewById(R.id.img9);
        img10 = (ImageView) view.findViewById(R.id.img10);
        img11 = (ImageView) view.findViewById(R.id.img11);

        phoneImageViews = new ImageView[4];
        phoneImageViews[0] = img;
        phoneImageViews[1] = img2;
        phoneImageViews[2] = img3;
        phoneImageViews[3] = img4;
        partImageViews = new ImageView[7];
        partImageViews[0] = img5;
        partImageViews[1] = img6;
        partImageViews[2] = img7;
        partImageViews[3] = img8;
        partImageViews[4] = img9;
        partImageViews[5] = img10;
        partImageViews[6] = img11;

        // 十一个
        name = (TextView) view.findViewById(R.id.name);
        name2 = (TextView) view.findViewById(R.id.name2);
        name3 = (TextView) view.findViewById(R.id.name3);
        name4 = (TextView) view.findViewById(R.id.name4);
        name5 = (TextView) view.findViewById(R.id.name5);
        name6 = (TextView) view.findViewById(R.id.name6);
        name7 = (TextView) view.findViewById(R.id.name7);
        name8 = (TextView) view.findViewById(R.id.name8);
        name9 = (TextView) view.findViewById(R.id.name9);
        name10 = (TextView) view.findViewById(R.id.name10);
        name11 = (TextView) view.findViewById(R.id.name11);

        phoneTextViews = new TextView[4];
        phoneTextViews[0] = name;
        phoneTextViews[1] = name2;
        phoneTextViews[2] = name3;
        phoneTextViews[3] = name4;
        partTextViews = new TextView[7];
        partTextViews[0] = name5;
        partTextViews[1] = name6;
        partTextViews[2] = name7;
        partTextViews[3] = name8;
        partTextViews[4] = name9;
        partTextViews[5] = name10;
        partTextViews[6] = name11;
    }

    /**
     * Slot arrays for the product section, indexed like phoneArr (size 4) and partsArr (size 7).
     */
    private ImageView[] phoneImageViews;
    private ImageView[] partImageViews;
    private TextView[] phoneTextViews;
    private TextView[] partTextViews;
    private View[] phoneContainers;
    private View[] partContainers;

    /**
     * Inflate, look up views, attach this fragment as click handler, then query the counts.
     */
    private void orderLogic() {
        View orderView = orderStub.inflate();
        initOrderView(orderView);
        initOrderListener();
        initOrderData();
    }

    /**
     * Logged out clears and hides both badges without a request; logged in sends the two order
     * queries, whose results land in resolveOrderInfo.
     */
    private void initOrderData() {
        if (YHJApplication.hasLogined()) {
            getPaymentInfo();
            getReceivingInfo();
        } else {
            paymentNum.setText("");
            receivingNum.setText("");
            paymentNum.setVisibility(View.GONE);
            receivingNum.setVisibility(View.GONE);
        }
    }

    private void initOrderListener() {
        payment.setOnClickListener(this);
        receiving.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    /**
     * The badge number is the length of the returned order array. Example: three orders for
     * extraTag "1" shows "3" on the payment badge. A null or empty array hides the matching badge.
     */
    private void resolveOrderInfo(ResponseEntity responseEntity) {
        if (responseEntity.dataArray != null && responseEntity.dataArray.length() > 0) {
            if (responseEntity.extraTag.equals("1")) {
                int payment = responseEntity.dataArray.length();
                paymentNum.setText("" + payment);
                paymentNum.setVisibility(View.VISIBLE);
            } else if (responseEntity.extraTag.equals("2,3")) {
                int receiving = responseEntity.dataArray.length();
                receivingNum.setText("" + receiving);
                receivingNum.setVisibility(View.VISIBLE);
            }
        } else {
            if (responseEntity.extraTag.equals("1")) {
                paymentNum.setText("");
                paymentNum.setVisibility(View.GONE);
            } else if (responseEntity.extraTag.equals("2,3")) {
                receivingNum.setText("");
                receivingNum.setVisibility(View.GONE);
            }
        }
    }

    private void initOrderView(View view) {
        // 待付款
        payment = view.findViewById(R.id.payment);
        paymentNum = (TextView) view.findViewById(R.id.paymentNum);
        // 待收货
        receiving = view.findViewById(R.id.receiving);
        receivingNum = (TextView) view.findViewById(R.id.receivingNum);
        // 已完成
        complete = view.findViewById(R.id.complete);
    }

    /**
     * Direct Volley POST with CITYID "0". The "Result" array becomes homePics and the adapter is
     * set in a runnable posted to the pager. A JSON error is only logged and the pager keeps its
     * previous pages; network errors go to VolleyErrorListener.
     */
    private void getPics() {
        StringRequest request = new StringRequest(Request.Method.POST, NetWorkConfig.homePics, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray resultJSONArray = jsonObject.getJSONArray("Result");
                    Type type = new TypeToken<List<HomePic>>() {
                    }.getType();
                    homePics = gson.fromJson(resultJSONArray.toString(), type);
                    mRollViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            mRollViewPager.setAdapter(new HomePicAdapter());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new VolleyErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CITYID","0");
                return params;
            }
        };
        // Tagged with this fragment in the shared request queue.
        request.setTag(this);
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * msgType is sent only for "1"; the "0,2" query sends just buyerId. Logged out uses a fixed
     * buyerId value. which is echoed back as extraTag.
     */
    private void getHasNew(String which) {
        Map<String, String> params = new HashMap<>();
        if ("1".equals(which)) params.put("msgType", which);
        params.put("buyerId", !YHJApplication.hasLogined() ? "123" : YHJApplication.loginInfo.buyerId);
        requestHelp.submitPost(false, NetWorkConfig.hasNewMsgPush, params, which);
    }

    /**
     * Sends orderState "1" with extraTag "1", read by resolveOrderInfo as the pending-payment
     * count.
     */
    private void getPaymentInfo() { // 获取是否有待付款 订单
        if (YHJApplication.hasLogined()) {
            Map<String, String> params = new HashMap<>();
            params.put("buyerId", YHJApplication.loginInfo.buyerId);
            params.put("orderState", "1");
            requestHelp.submitPost(false, NetWorkConfig.AllOrders, params, "1");
        }
    }

    /**
     * Sends orderState "2,3" with extraTag "2,3", read by resolveOrderInfo as the pending-receipt
     * count.
     */
    private void getReceivingInfo() { // 获取是否有待收货 订单
        if (YHJApplication.hasLogined()) {
            Map<String, String> params = new HashMap<>();
            params.put("buyerId", YHJApplication.loginInfo.buyerId);
            params.put("orderState", "2,3");
            requestHelp.submitPost(false, NetWorkConfig.AllOrders, params, "2,3");
        }
    }

    /**
     * Only the name is passed in; the request uses Constants.CITY_ID, so callers must set that id
     * before calling. While logged in initShopsData still uses the login city.
     */
    public void setCityName(String cityName) {
        mCityName.setText(cityName);
        initShopsData(Constants.CITY_ID, cityName);
    }

    /**
     * Handles views that registered this fragment as listener: moreShops, moreProducts,
     * specialSupport and the three order shortcuts, which pass positions 1, 2 and 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreShops:
                moreShops();
                break;
            case R.id.moreProducts:
                activity.startActivity(new Intent(activity, AllNewProductsActivity.class));
                break;
            case R.id.specialSupport:
                specialSupport();
                break;
            case R.id.payment: // 待付款
                startOrderActivity(1);
                break;
            case R.id.receiving: // 待收货
                startOrderActivity(2);
                break;
            case R.id.complete: // 已完成
                startOrderActivity(3);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the full shop list for the city currently in Constants.CITY_ID.
     */
    private void moreShops() {
        Intent intent = new Intent(activity, AllRecommendedShopsActivityNew.class);
        intent.putExtra("cityCode", Constants.CITY_ID);
        startActivity(intent);
    }

    private void specialSupport() {
        Intent intent = new Intent(activity, TitleWebActivity.class);
        intent.putExtra("title", "1号机特供");
        intent.putExtra("url", NetWorkConfig.specailSupport);
        startActivity(intent);
    }

    /**
     * Logged out opens the login screen instead of the order list.
     */
    private void startOrderActivity(int position) {
        if (YHJApplication.hasLogined()) {
            Intent intent = new Intent(activity, AllOrdersActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * One ImageView per picture, cropped to fill the pager. A tap reads productId from
     * indexPicUrl; spare1 "1" opens the product page, "3" the parts page, and any other value or a
     * missing productId does nothing.
     */
    private class HomePicAdapter extends StaticPagerAdapter {
        @Override
        public View getView(ViewGroup container, int position) {
            final HomePic homePic = homePics.get(position);
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String productId = UrlUtil.getParams(homePic.indexPicUrl).get("productId");
                    if (productId != null) {
                        if ("1".equals(homePic.spare1)) { // 普货
                            Intent intent = new Intent(activity, ProductDetailActivity.class);
                            intent.putExtra("productId", productId);
                            activity.startActivity(intent);
                        } else if ("3".equals(homePic.spare1)) { // 配件
                            Intent intent = new Intent(activity, PartsDetailsActivity.class);
                            intent.putExtra("productId", productId);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
            YHJApplication.universalImageLoader.displayImage(homePic.indexPicPath, view, YHJApplication.optionsVp);
            return view;
        }

        @Override
        public int getCount() {
            // Zero until getPics has stored a list.
            return homePics == null ? 0 : homePics.size();
        }
    }

    // Receiver

    public class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ".home" is registered but ignored; logout refreshes orders and messages, login also
            // refreshes the city and the recommended shops.
            if (".home".equals(intent.getAction())) { // 不做处理
            } else if (".logout".equals(intent.getAction())) {  // 退出登录 刷新订单和消息
                initOrderData();
                initNews();
            } else if (".login".equals(intent.getAction())) { // 登录 刷新城市、消息、推荐店铺和订单
                setCityInfoByBuyerIfLogined();
                initNews();
                initShopsData(YHJApplication.loginInfo.cityId, YHJApplication.loginInfo.shi);
                initOrderData();
            }
        }
    }

    /**
     * Always broadcasts ".network.no_request" first. NoConnectionError is checked before
     * NetworkError because Volley's NoConnectionError extends NetworkError; it sends
     * ".network.no_connection" instead of a toast.
     */
    public class VolleyErrorListener implements Response.ErrorListener {

        public VolleyErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            localBroadcastManager.sendBroadcast(new Intent(".network.no_request"));
            if (error instanceof NoConnectionError) {
                localBroadcastManager.sendBroadcast(new Intent(".network.no_connection"));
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

    }

}
