/*
 * Shows one phone model's details: one POST loads the model's name and image, its key parameters,
 * its seller products and three filter option sets (network version, feature, color), and each
 * option becomes a tappable chip in a flow layout inside a side drawer. Chip taps keep a selection
 * list per filter, and the `handler` messages keep each filter's "all" checkbox and its
 * comma-joined name/id strings in step with that list. The OK button turns those strings into a
 * summary line and re-posts them to a filter endpoint that replaces the seller list. `merchantArr`
 * holds sellers in server order, and `orderArr` is the copy that `orderHandler` sorts by sum,
 * time, price or stock for display. A cart badge is refreshed through `requestHelp` and
 * `handlerShopping` whenever the screen resumes or an item is added.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.PhoneDetailsMerchantAdapter;
import com.elvelin.yhj.adapter.PhoneDetailsProParamsAdapter;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.PhoneDetailsCharacterEntity;
import com.elvelin.yhj.entity.PhoneDetailsColorsEntity;
import com.elvelin.yhj.entity.PhoneDetailsMerchantEntity;
import com.elvelin.yhj.entity.PhoneDetailsNetVersionEntity;
import com.elvelin.yhj.entity.PhoneDetailsProParamsEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.utils.TextUtils;
import com.elvelin.yhj.view.FlowLayout;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机详情页
 */
public class PhoneDetailsActivity extends BaseActivity {
    /**
     * Log tag used by the per-product trace lines in the filter response.
     */
    private static final String TAG = "PhoneDetailsActivity";

    /**
     * Sort key plus direction for the seller list. `orderHandler` maps each value to one
     * highlighted arrow. SUM_ASC shows server order unchanged and SUM_DESC shows it reversed; the
     * other pairs sort with the comparators below.
     */
    public enum Order {
        SUM_ASC, SUM_DESC, TIME_ASC, TIME_DESC, PRICE_ASC, PRICE_DESC, STOCK_ASC, STOCK_DESC
    }

    private TextView mBack;
    private TextView mCityName;
    private TextView mCityNameRight;

    /**
     * The drawer shows one of two contents at a time: `mView1` when the name row is tapped, and
     * `mScrollView2` (the filter chips) when a selection row is tapped.
     */
    private View mView1;
    private ScrollView mScrollView2;
    private TextView mGoodsName;
    private TextView mProName;

    private ListView mProParamsLv;
    private ListView mMerchantLv;
    /**
     * Key parameters for the parameter list. The first load appends to it without clearing, while
     * each filter response clears and refills it.
     */
    private ArrayList<PhoneDetailsProParamsEntity> proParamsArr = new ArrayList<PhoneDetailsProParamsEntity>();
    /**
     * Seller products in server order, skipping any whose `key_product.isActivity` is "1". Sorting
     * never reorders this list; it only rebuilds or sorts `orderArr`.
     */
    private ArrayList<PhoneDetailsMerchantEntity> merchantArr = new ArrayList<PhoneDetailsMerchantEntity>();
    private PhoneDetailsProParamsAdapter proParamsAdapter;
    private PhoneDetailsMerchantAdapter merchantAdapter;

    /**
     * Model id taken from the launching intent and sent as MODELID by both the detail request and
     * the filter request.
     */
    private String modelId;
    private String modelName;
    private ImageLoader imageLoader;

    private NetworkImageView mPhonePic;
    private NetworkImageView mPhoneSmallPic;

    private TextView mSelectedContent;
    private RelativeLayout mRlName;
    private RelativeLayout mRlSelectionSortContent;
    private RelativeLayout mRlSelectionSort;

    /**
     * Full option lists from the first response; each entry also got a chip in the matching flow
     * layout.
     */
    private ArrayList<PhoneDetailsNetVersionEntity> netVersionArr = new ArrayList<PhoneDetailsNetVersionEntity>();
    private ArrayList<PhoneDetailsCharacterEntity> characterArr = new ArrayList<PhoneDetailsCharacterEntity>();
    private ArrayList<PhoneDetailsColorsEntity> colorsArr = new ArrayList<PhoneDetailsColorsEntity>();

    private Button mOk;
    private FlowLayout mNetVersionFlowLayout;
    private FlowLayout mCharacterFlowLayout;
    private FlowLayout mColorFlowLayout;

    private CheckBox mNetVersionAll;
    /**
     * Desired state of the network-version "all" box. It starts true so that after the first load
     * the box is checked, meaning no version filter applies.
     */
    private Boolean mNetVersionType = true;

    private CheckBox mCharacterAll;
    private Boolean mCharacterType = true;

    private CheckBox mColorAll;
    private Boolean mColorType = true;
    /**
     * Cart quantity total, written by `getShoppingcartCount` and read by `handlerShopping` when it
     * draws the badge.
     */
    private int mCount;

    /**
     * Comma-terminated joins of the selected chips, e.g. "4G,5G,". They are empty while a filter's
     * "all" box is checked. Color has no id builder, because colors are sent to the server by
     * their value.
     */
    private StringBuilder strNetVersionName = new StringBuilder();
    private StringBuilder strCharactersName = new StringBuilder();
    private StringBuilder strColorsName = new StringBuilder();
    private StringBuilder strNetVersionId = new StringBuilder();
    private StringBuilder strCharactersId = new StringBuilder();
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mRlRightContent;
    private RelativeLayout mShopping;
    private TextView mNum;

    /**
     * Sets up the screen, starts the detail request and wires the click listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_details);

        // initView must run first, because the request callbacks started by initData and every
        // listener in setListener use the views it looks up.
        initView();
        initData();
        setListener();
    }

    /**
     * Handles results of requests sent through `requestHelp`, told apart by their tag. A
     * successful add-to-cart shows a toast and refreshes the badge; a cart list response is summed
     * into the badge. Only a failed add produces a message; other failures are ignored.
     */
    @Override
    public void onResponse(ResponseEntity r) {
        if (r.status == 200) {
            if (r.tag.equals(NetWorkConfig.ADD_SHOPPINGCART)) {
                show(R.string.add_to_shopping_cart_succeed);
                getShoppingcart();
            } else if (r.tag.equals(NetWorkConfig.GetShoppingcart)) {
                resolveGetShoppingNum(r);
            }

        } else {
            if (r.tag.equals(NetWorkConfig.ADD_SHOPPINGCART)) {
                show(R.string.add_to_shopping_cart_failure);
            }

        }
    }

    /**
     * Adds up the "num" field of every cart entry. For example, entries with "2" and "3" give 5. A
     * null or empty array gives 0, which hides the badge.
     */
    private void resolveGetShoppingNum(ResponseEntity r) {
        int mIntNum = 0;
        int mIntNumS = 0;
        try {
            if (r.dataArray != null && r.dataArray.length() > 0) {
                for (int i = 0; i < r.dataArray.length(); i++) {

                    mIntNum = Integer.valueOf(r.dataArray.getJSONObject(i)
                            .getString("num"));
                    mIntNumS += mIntNum;
                }
            }
            // Reached with the partial or full sum unless a JSONException aborts the loop, in
            // which case the badge is left as it was.
            getShoppingcartCount(mIntNumS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Static handle stored through setInstance and returned by getInstance.
     */
    public static PhoneDetailsActivity instance = null;
    /**
     * The four sort rows in the list header; tapping one toggles or switches `orderState`.
     */
    private View mPhonesOrderTime;
    private View mPhonesOrderSum;
    private View mPhonesOrderStock;
    private View mPhonesOrderPrice;

    public static PhoneDetailsActivity getInstance() {
        return instance;
    }

    public static void setInstance(PhoneDetailsActivity instance) {
        PhoneDetailsActivity.instance = instance;
    }

    /**
     * Looks up the activity's views. It also inflates the seller list's header, which holds the
     * name row, the selection rows, the large image, the sort bar and the header city label.
     */
    private void initView() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.phone_details_drawerlayout);

        mBack = (TextView) findViewById(R.id.phone_details_tv_back);
        mProName = (TextView) findViewById(R.id.phone_details_pro_name);
        mCityNameRight = (TextView) findViewById(R.id.parts_details_cityname);
        // The city name is shown twice: here in the drawer, and in the header label further down.
        mCityNameRight.setText(Constants.CITY_NAME);
        mGoodsName = (TextView) findViewById(R.id.phone_details_goodsname);
        mRlRightContent = (RelativeLayout) findViewById(R.id.phone_details_rl);
        mView1 = findViewById(R.id.phone_details_scrollview1);
        mScrollView2 = (ScrollView) findViewById(R.id.phone_details_scrollview2);
        mProParamsLv = (ListView) findViewById(R.id.phone_details_pro_params_lv);
        mNetVersionFlowLayout = (FlowLayout) findViewById(R.id.phone_details_netversion);
        mCharacterFlowLayout = (FlowLayout) findViewById(R.id.phone_details_character);
        mColorFlowLayout = (FlowLayout) findViewById(R.id.phone_details_color);
        mPhoneSmallPic = (NetworkImageView) findViewById(R.id.phone_details_img);
        mOk = (Button) findViewById(R.id.phone_details_ok);
        mNetVersionAll = (CheckBox) findViewById(R.id.phone_details_version_all);
        mCharacterAll = (CheckBox) findViewById(R.id.phone_details_character_all);
        mColorAll = (CheckBox) findViewById(R.id.phone_details_color_all);

        mShopping = (RelativeLayout) findViewById(R.id.phone_details_rl_shopping);
        mNum = (TextView) findViewById(R.id.phone_details_shopping_num);
        // Inflated with no parent because the header is attached later through addHeaderView
        // rather than through a layout parent.
        View header = getLayoutInflater().inflate(
                R.layout.header_phone_details, null);

        mSelectedContent = (TextView) header
                .findViewById(R.id.phone_details_selection_sort_content);
        mRlName = (RelativeLayout) header
                .findViewById(R.id.phone_details_rl_name);
        mRlSelectionSortContent = (RelativeLayout) header
                .findViewById(R.id.phone_details_rl_selection_sort_content);
        mRlSelectionSort = (RelativeLayout) header
                .findViewById(R.id.phone_details_rl_selection_sort);
        mPhonePic = (NetworkImageView) header
                .findViewById(R.id.phone_details_images);

        orderChoices = header.findViewById(R.id.orderChoices);
        mPhonesOrderSum = header.findViewById(R.id.phone_details_rl_sum);
        mPhonesOrderTime = header.findViewById(R.id.phone_details_rl_time);
        mPhonesOrderPrice = header.findViewById(R.id.phone_details_rl_price);
        mPhonesOrderStock = header.findViewById(R.id.phone_details_rl_stock);

        ivUpSum = mPhonesOrderSum.findViewById(R.id.iv_up_sum);
        ivDownSum = mPhonesOrderSum.findViewById(R.id.iv_down_sum);

        ivUpTime = mPhonesOrderTime.findViewById(R.id.iv_up_time);
        ivDownTime = mPhonesOrderTime.findViewById(R.id.iv_down_time);

        ivUpPrice = mPhonesOrderPrice.findViewById(R.id.iv_up_price);
        ivDownPrice = mPhonesOrderPrice.findViewById(R.id.iv_down_price);

        ivUpStock = mPhonesOrderStock.findViewById(R.id.iv_up_stock);
        ivDownStock = mPhonesOrderStock.findViewById(R.id.iv_down_stock);

        // Highlights the up arrow on the sum row to match the default `orderState` of SUM_ASC
        // before any sort has run.
        ivUpSum.setSelected(true);

        mCityName = (TextView) header.findViewById(R.id.parts_details_city);
        mCityName.setText(Constants.CITY_NAME);
        mMerchantLv = (ListView) findViewById(R.id.phone_details_merchant_lv);

        // The header is added here, before setMerchantData first calls setAdapter, as older
        // ListView versions require headers to be added before an adapter is set.
        mMerchantLv.addHeaderView(header);

    }

    /**
     * Attaches every click and check listener. The `handler` and `orderHandler` messages sent from
     * here run later on the main thread, in the order they were sent.
     */
    private void setListener() {


        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // The name row opens the drawer showing `mView1` instead of the filter chips.
        mRlName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mView1.setVisibility(View.VISIBLE);
                mScrollView2.setVisibility(View.GONE);
                mDrawerLayout.openDrawer(mRlRightContent);
            }
        });
        // Both selection rows, the prompt row and the summary row that replaces it, open the
        // drawer on the filter chips.
        mRlSelectionSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mView1.setVisibility(View.GONE);
                mScrollView2.setVisibility(View.VISIBLE);
                mDrawerLayout.openDrawer(mRlRightContent);
            }
        });
        mRlSelectionSortContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mView1.setVisibility(View.GONE);
                mScrollView2.setVisibility(View.VISIBLE);
                mDrawerLayout.openDrawer(mRlRightContent);
            }
        });
        // Confirms the filters. It closes the drawer, swaps the prompt row for the summary row,
        // writes the summary text and re-fetches sellers.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDrawerLayout.closeDrawer(mRlRightContent);

                mRlSelectionSort.setVisibility(View.GONE);
                mRlSelectionSortContent.setVisibility(View.VISIBLE);
                // An empty selection is shown as "所有," (all). Appending it changes the builder
                // itself, so after a confirm with nothing picked the name builders hold that text.
                // The filter request's getParams strips it again from the color builder, and the
                // id builders are never touched here.
                if (TextUtils.isNull(strNetVersionName.toString())) {
                    strNetVersionName.append("所有,");
                }

                if (TextUtils.isNull(strCharactersName.toString())) {
                    strCharactersName.append("所有,");
                }
                if (TextUtils.isNull(strColorsName.toString())) {
                    strColorsName.append("所有,");
                }
                // Drops the trailing comma, e.g. "4G,5G," becomes "4G,5G" and "所有," becomes "所有".
                // The builders always end in a comma at this point, so the length is at least 1.
                String stringNetVersionName = strNetVersionName.toString()
                        .substring(0,
                                strNetVersionName.toString().length() - 1);
                String stringCharactersName = strCharactersName.toString()
                        .substring(0, strCharactersName.toString().length() - 1);
                String stringColorsName = strColorsName.toString().substring(0,
                        strColorsName.toString().length() - 1);
                mSelectedContent.setText(" 网络版本：" + stringNetVersionName + "\n"
                        + " 特性：" + stringCharactersName + "\n" + " 颜色："
                        + stringColorsName);
                // Sends the current id and color strings and replaces the seller and parameter
                // lists with the result.
                getPhoneSellerInfos();
            }
        });
        // Fires only when the box's state actually changes, whether from a user tap or from
        // setChecked in the style helpers. Checking it clears the whole version selection and
        // greys every chip. Unchecking it clears only the joined strings; a chip tap that unchecks
        // it also queues message 11, which rebuilds them from the list right after.
        mNetVersionAll
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            mNetVersionType = true;
                            mNetVersionAll.setTextColor(getResources()
                                    .getColor(R.color.white));
                            mNetVersionAll
                                    .setBackgroundResource(R.drawable.shape_orange_border);
                            // Clearing the selection list here keeps the chips, the list and the
                            // "all" box consistent. Without it, later chip taps would still find
                            // the old entries and treat them as selected.
                            NetVersionnamesList.clear();
                            for (final TextView tv : mNetVersionTvArrs) {
                                tv.setTextColor(getResources().getColor(
                                        R.color.gray));
                                tv.setBackgroundResource(R.drawable.shape_gray_border);
                            }
                            strNetVersionName.delete(0,
                                    strNetVersionName.length());
                            strNetVersionId.delete(0, strNetVersionId.length());

                        } else {
                            mNetVersionType = false;
                            mNetVersionAll.setTextColor(getResources()
                                    .getColor(R.color.gray));
                            mNetVersionAll
                                    .setBackgroundResource(R.drawable.shape_gray_border);
                            strNetVersionName.delete(0,
                                    strNetVersionName.length());
                            strNetVersionId.delete(0, strNetVersionId.length());
                        }
                    }
                });

        // Same rules as the version box, applied to the feature selection, its chips and its
        // name/id builders.
        mCharacterAll
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            mCharacterType = true;
                            mCharacterAll.setTextColor(getResources().getColor(
                                    R.color.white));
                            mCharacterAll
                                    .setBackgroundResource(R.drawable.shape_orange_border);
                            CharactersnamesList.clear();
                            for (final TextView tv : mCharactersTvArrs) {
                                tv.setTextColor(getResources().getColor(
                                        R.color.gray));
                                tv.setBackgroundResource(R.drawable.shape_gray_border);
                            }
                            strCharactersName.delete(0,
                                    strCharactersName.length());
                            strCharactersId.delete(0, strCharactersId.length());
                        } else {
                            mCharacterType = false;
                            mCharacterAll.setTextColor(getResources().getColor(
                                    R.color.gray));
                            mCharacterAll
                                    .setBackgroundResource(R.drawable.shape_gray_border);
                            strCharactersName.delete(0,
                                    strCharactersName.length());
                            strCharactersId.delete(0, strCharactersId.length());
                        }
                    }
                });

        // Same rules as the version box for colors, except that colors keep only a name builder.
        mColorAll
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            mColorType = true;
                            mColorAll.setTextColor(getResources().getColor(
                                    R.color.white));
                            mColorAll
                                    .setBackgroundResource(R.drawable.shape_orange_border);
                            ColorsnamesList.clear();
                            for (final TextView tv : mColorsTvArrs) {
                                tv.setTextColor(getResources().getColor(
                                        R.color.gray));
                                tv.setBackgroundResource(R.drawable.shape_gray_border);
                            }
                            strColorsName.delete(0, strColorsName.length());
                        } else {
                            mColorType = false;
                            mColorAll.setTextColor(getResources().getColor(
                                    R.color.gray));
                            mColorAll
                                    .setBackgroundResource(R.drawable.shape_gray_border);
                            strColorsName.delete(0, strColorsName.length());
                        }
                    }
                });
        // Opens the cart only for a stored login with a non-null loginCode. A missing login record
        // or code leads to the login screen instead.
        mShopping.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = null;
                LoginInfo loginfo = SaveInfoUnit
                        .readIsLogin(PhoneDetailsActivity.this);
                if (loginfo != null) {
                    if (loginfo.loginCode != null) {
                        intent = new Intent(PhoneDetailsActivity.this,
                                ShopCartActivity.class);
                    } else {
                        intent = new Intent(PhoneDetailsActivity.this,
                                LoginActivity.class);
                    }
                } else {
                    intent = new Intent(PhoneDetailsActivity.this,
                            LoginActivity.class);
                }
                startActivity(intent);
            }
        });

        // Tapping the active ascending key flips it to descending; any other state starts this key
        // ascending. For example, PRICE_ASC then a tap on sum gives SUM_ASC, and a second tap
        // gives SUM_DESC.
        mPhonesOrderSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderState == Order.SUM_ASC) {
                    orderState = Order.SUM_DESC;
                } else {
                    orderState = Order.SUM_ASC;
                }
                // The sort runs later from the message queue, so the loading indicator shown next
                // is visible until orderHandler finishes the sort and calls stopLoading.
                orderHandler.sendEmptyMessage(0);

                showLoading();
            }
        });
        // Time row: the same toggle rule, with TIME_ASC and TIME_DESC.
        mPhonesOrderTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderState == Order.TIME_ASC) {
                    orderState = Order.TIME_DESC;
                } else {
                    orderState = Order.TIME_ASC;
                }
                orderHandler.sendEmptyMessage(0);

                showLoading();
            }
        });
        // Price row: the same toggle rule, with PRICE_ASC and PRICE_DESC.
        mPhonesOrderPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderState == Order.PRICE_ASC) {
                    orderState = Order.PRICE_DESC;
                } else {
                    orderState = Order.PRICE_ASC;
                }
                orderHandler.sendEmptyMessage(0);
                showLoading();
            }
        });
        // Stock row: the same toggle rule, with STOCK_ASC and STOCK_DESC.
        mPhonesOrderStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderState == Order.STOCK_ASC) {
                    orderState = Order.STOCK_DESC;
                } else {
                    orderState = Order.STOCK_ASC;
                }
                orderHandler.sendEmptyMessage(0);
                showLoading();
            }
        });
    }

    /**
     * Stores the total and posts message 0, so the badge is drawn by handlerShopping on the thread
     * that owns that Handler.
     */
    public void getShoppingcartCount(int count) {
        mCount = count;
        Message message = handlerShopping.obtainMessage();
        message.what = 0;
        message.sendToTarget();
    }

    /**
     * Requests the cart contents only for a stored login with a non-null loginCode. Otherwise the
     * badge keeps its current state.
     */
    public void getShoppingcart() {
        LoginInfo loginInfo = SaveInfoUnit.readIsLogin(this);
        if (loginInfo != null) {
            if (loginInfo.loginCode != null) {
                getShoppingcartNum();
            }
        }
    }

    /**
     * Draws the cart badge from `mCount`. String.valueOf of an int is never empty, so the test
     * comes down to mCount != 0. For example, 0 hides the badge, 7 shows "7", and 120 shows "99+".
     */
    private Handler handlerShopping = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!TextUtils.isNull(String.valueOf(mCount))
                            && !String.valueOf(mCount).equals("0")) {
                        mNum.setVisibility(View.VISIBLE);
                        if (mCount <= 99) {
                            mNum.setText(String.valueOf(mCount));
                        } else {
                            mNum.setText("99+");
                        }
                    } else {
                        mNum.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Version chips in creation order, kept so the "all" box can grey all of them at once.
     */
    private ArrayList<TextView> mNetVersionTvArrs = new ArrayList<TextView>();
    /**
     * Rebuilds the version strings from the selection list in tap order. For example, selecting
     * "4G" (code 1) and then "5G" (code 2) gives names "4G,5G," and ids "1,2,".
     */
    protected void getNetVersionAll() {
        strNetVersionName.delete(0, strNetVersionName.length());
        strNetVersionId.delete(0, strNetVersionId.length());
        for (PhoneDetailsNetVersionEntity netVersion : NetVersionnamesList) {
            strNetVersionName.append(netVersion.getName() + ",");
            strNetVersionId.append(netVersion.getCode() + ",");
        }
    }

    /**
     * Rebuilds the feature names and ids the same way, using each entity's id rather than a code.
     */
    protected void getCharacterAll() {
        strCharactersName.delete(0, strCharactersName.length());
        strCharactersId.delete(0, strCharactersId.length());
        for (PhoneDetailsCharacterEntity characterEntity : CharactersnamesList) {
            strCharactersName.append(characterEntity.getName() + ",");
            strCharactersId.append(characterEntity.getId() + ",");

        }
    }

    /**
     * Rebuilds only the color string, from each selected color's value; it is sent as COLORVALUES.
     */
    protected void getColorAll() {
        strColorsName.delete(0, strColorsName.length());
        for (PhoneDetailsColorsEntity colorsEntity : ColorsnamesList) {
            strColorsName.append(colorsEntity.getColorValue() + ",");
        }

    }

    /**
     * Marks "all" as checked. This runs when the last selected version chip is cleared (message
     * 111), and the box's listener then resets the chips and strings.
     */
    protected void setmNetVersionAllStyleCheck() {
        mNetVersionType = true;
        mNetVersionAll.setChecked(mNetVersionType);
    }

    protected void setmCharacterAllStyleCheck() {
        mCharacterType = true;
        mCharacterAll.setChecked(mCharacterType);
    }

    protected void setmColorAllStyleCheck() {
        mColorType = true;
        mColorAll.setChecked(mColorType);
    }

    /**
     * Unchecks "all" when a version chip becomes selected (message 1). The box's listener then
     * clears the strings, and message 11, queued behind this one, refills them.
     */
    protected void setmNetVersionAllStyle() {
        mNetVersionType = false;
        mNetVersionAll.setChecked(mNetVersionType);
    }

    protected void setmCharacterAllStyle() {
        mCharacterType = false;
        mCharacterAll.setChecked(mCharacterType);
    }

    protected void setmColorAllStyle() {
        mColorType = false;
        mColorAll.setChecked(mColorType);
    }


    /**
     * Builds a fresh seller adapter over `merchantArr`, shows the sort bar, and copies
     * `merchantArr` into `orderArr` so later sorts leave server order intact.
     */
    protected void setMerchantData() {
        merchantAdapter = new PhoneDetailsMerchantAdapter(merchantArr, this, requestHelp);
        mMerchantLv.setAdapter(merchantAdapter);

        orderChoices.setVisibility(View.VISIBLE);

        if (!orderArr.isEmpty()) {
            orderArr.clear();
        }
        orderArr.addAll(merchantArr);
    }

    /**
     * Builds a fresh parameter adapter over `proParamsArr`.
     */
    protected void setProParams() {
        proParamsAdapter = new PhoneDetailsProParamsAdapter(proParamsArr, this);
        mProParamsLv.setAdapter(proParamsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the screen returns to the foreground, e.g. after leaving
        // the cart or login screen.
        getShoppingcart();
    }

    /**
     * Callers check that a login record exists before calling, since buyerId is read from it
     * without a null check. The reply comes back to onResponse under the GetShoppingcart tag.
     */
    private void getShoppingcartNum() {
        LoginInfo loginInfo = SaveInfoUnit.readIsLogin(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("buyerId", loginInfo.buyerId);
        params.put("cityCode", Constants.CITY_ID);
        requestHelp.submitPost(false, NetWorkConfig.GetShoppingcart, params);
    }

    /**
     * Gets the shared image loader and the model id, then starts the detail request. Exceptions
     * thrown while building or queuing the request are only printed.
     */
    private void initData() {
        imageLoader = VolleySingleton.getInstance(this).getmImageLoader();
        modelName = getIntent().getStringExtra("modelName");
        modelId = getIntent().getStringExtra("modelId");
        try {
            getPhoneInfos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the model page. The response must contain a "Result" object with MODELDTO,
     * PROPARAS.key_prop, PRODUCTLIST, CHARACTER, CLOLR and MODELNET. A missing key throws
     * JSONException, which shows "数据异常" and stops parsing; anything added to the lists before that
     * point is kept.
     */
    private void getPhoneInfos() {
        showLoading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetWorkConfig.PHONE_DETAILS,
                new Response.Listener<String>() {
                    private PhoneDetailsProParamsEntity proParamsEntity;
                    private PhoneDetailsMerchantEntity merchantEntity;
                    private PhoneDetailsNetVersionEntity netVersionEntity;
                    private PhoneDetailsCharacterEntity characterEntity;
                    private PhoneDetailsColorsEntity colorsEntity;

                    @Override
                    public void onResponse(String response) {
                        // Loading stops before parsing, so a parse failure still clears the
                        // indicator.
                        stopLoading();
                        String s = "";
                        try {
                            s = new String(response.toString().getBytes("utf-8"), "utf-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        JSONObject jsonObjects;
                        try {
                            jsonObjects = new JSONObject(s);
                            JSONObject jsonObjs = jsonObjects.getJSONObject("Result");
                            JSONObject jsonModelInfo = jsonObjs.getJSONObject("MODELDTO");
                            JSONObject jsonProParas = jsonObjs.getJSONObject("PROPARAS");
                            JSONArray jsonProParams = jsonProParas.getJSONArray("key_prop");
                            JSONArray jsonProducts = jsonObjs.getJSONArray("PRODUCTLIST");


                            JSONArray jsonCharacters = jsonObjs.getJSONArray("CHARACTER");
                            JSONArray jsonColors = jsonObjs.getJSONArray("CLOLR");
                            JSONArray jsonNetVersions = jsonObjs.getJSONArray("MODELNET");
                            JSONObject jsonModelInfoz = (JSONObject) jsonModelInfo;
                            String mModelImgUrl = jsonModelInfoz.getString("imageUrl");
                            String mModelBrandName = jsonModelInfoz.getString("brandName");
                            String mModelName = jsonModelInfoz.getString("name");
                            mGoodsName.setText(mModelBrandName + " " + mModelName);
                            mProName.setText(mModelBrandName + " " + mModelName);
                            // Images are set only for a non-empty URL; otherwise both views keep
                            // whatever the layout gave them. The drawer thumbnail is stretched
                            // with FIT_XY, while the header image keeps its aspect ratio with
                            // FIT_CENTER.
                            if (mModelImgUrl != null && !mModelImgUrl.equals("")) {
                                mPhoneSmallPic.setDefaultImageResId(R.drawable.icon2);
                                mPhoneSmallPic.setErrorImageResId(R.drawable.icon2);
                                mPhoneSmallPic.setImageUrl(
                                        mModelImgUrl,
                                        imageLoader);
                                mPhoneSmallPic.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            if (mModelImgUrl != null && !mModelImgUrl.equals("")) {
                                mPhonePic.setDefaultImageResId(R.drawable.default_img);
                                mPhonePic.setErrorImageResId(R.drawable.default_img);
                                mPhonePic.setImageUrl(
                                        mModelImgUrl,
                                        imageLoader);
                                mPhonePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            for (int i = 0; i < jsonProParams.length(); i++) {

                                JSONObject jsonProParam = jsonProParams
                                        .getJSONObject(i);
                                proParamsEntity = new PhoneDetailsProParamsEntity();
                                proParamsEntity.setId(jsonProParam
                                        .getString("id"));
                                proParamsEntity.setCode(jsonProParam
                                        .getString("code"));
                                proParamsEntity.setName(jsonProParam
                                        .getString("name"));
                                proParamsEntity.setValue(jsonProParam
                                        .getString("value"));
                                proParamsArr.add(proParamsEntity);
                            }
                            // Products flagged isActivity "1" are left out. key_fare comes from
                            // the product object itself; every other field comes from its
                            // key_product object. A missing field or a non-numeric spare4 aborts
                            // the whole parse.
                            merchantArr.clear();
                            for (int i = 0; i < jsonProducts.length(); i++) {
                                JSONObject jsonProduct = jsonProducts.getJSONObject(i);
                                JSONObject jsonMerchant = jsonProduct.getJSONObject("key_product");
                                String mIsActivity = jsonMerchant.getString("isActivity");
                                if (!mIsActivity.equals("1")) {

                                    merchantEntity = new PhoneDetailsMerchantEntity();
                                    merchantEntity.setKey_fare(jsonProduct.getString("key_fare"));
                                    merchantEntity.setRroName(jsonMerchant.getString("rroName"));
                                    merchantEntity.setRroBrandName(jsonMerchant.getString("rroBrandName"));
                                    merchantEntity.setRroMarqueName(jsonMerchant.getString("rroMarqueName"));
                                    merchantEntity.setCharacterName(jsonMerchant.getString("characterName"));
                                    merchantEntity.setColor(jsonMerchant.getString("color"));
                                    merchantEntity.setModelImageUrl(jsonMerchant.getString("modelImageUrl"));
                                    merchantEntity.setMallPrice(jsonMerchant.getString("mallPrice"));
                                    merchantEntity.setCompanyName(jsonMerchant.getString("companyName"));
                                    merchantEntity.setUpTime(jsonMerchant.getString("upTime"));
                                    merchantEntity.setSpare4(jsonMerchant.getDouble("spare4"));
                                    merchantEntity.setCompanyId(jsonMerchant.getString("companyId"));
                                    merchantEntity.setProductId(jsonMerchant.getString("productId"));
                                    merchantEntity.setIsActivity(jsonMerchant.getString("isActivity"));
                                    merchantEntity.setActivityId(jsonMerchant.getString("activityId"));
                                    merchantArr.add(merchantEntity);
                                }
                            }
                            // Each version, feature and color becomes both a list entry and a grey
                            // chip, in response order.
                            for (int i = 0; i < jsonNetVersions.length(); i++) {

                                JSONObject jsonNetVersion = jsonNetVersions.getJSONObject(i);
                                netVersionEntity = new PhoneDetailsNetVersionEntity();
                                netVersionEntity.setName(jsonNetVersion.getString("name"));
                                netVersionEntity.setCode(jsonNetVersion.getString("code"));
                                netVersionArr.add(netVersionEntity);
                                addNetVersionView(netVersionEntity);
                            }
                            for (int i = 0; i < jsonCharacters.length(); i++) {

                                JSONObject jsonCharacter = jsonCharacters.getJSONObject(i);
                                characterEntity = new PhoneDetailsCharacterEntity();
                                characterEntity.setId(jsonCharacter.getString("id"));
                                characterEntity.setName(jsonCharacter.getString("name"));
                                characterArr.add(characterEntity);
                                addCharactersView(characterEntity);
                            }
                            for (int i = 0; i < jsonColors.length(); i++) {

                                JSONObject jsonColor = jsonColors.getJSONObject(i);
                                colorsEntity = new PhoneDetailsColorsEntity();
                                colorsEntity.setColorValue(jsonColor.getString("colorValue"));
                                colorsEntity.setId(jsonColor.getString("id"));
                                colorsArr.add(colorsEntity);
                                addColorsView(colorsEntity);
                            }
                            // Applies the initial "all" states. Because the boxes change from
                            // unchecked to checked here, their listeners run, leaving every
                            // selection empty and every chip grey.
                            mNetVersionAll.setChecked(mNetVersionType);
                            mCharacterAll.setChecked(mCharacterType);
                            mColorAll.setChecked(mColorType);

                            // Posts message 0 so that setMerchantData and setProParams run after
                            // this callback returns, creating both adapters.
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.sendToTarget();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoading();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Form fields for the POST, which Volley reads when it builds the request body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("MODELID", modelId);
                params.put("CITYID", Constants.CITY_ID);
                return params;
            }
        };
        // Tagged with the activity so the shared queue can cancel it by that tag.
        stringRequest.setTag(this);
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Re-fetches the seller list with the current filters. It calls changeData on merchantAdapter
     * and proParamsAdapter, or creates them when the first load has not done so through message
     * 0.
     */
    private void getPhoneSellerInfos() {
        showLoading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetWorkConfig.PHONE_FILTRATE,
                new Response.Listener<String>() {
                    private PhoneDetailsProParamsEntity proParamsEntity;
                    private PhoneDetailsMerchantEntity merchantEntity;

                    @Override
                    public void onResponse(String response) {
                        stopLoading();
                        String s = "";
                        try {
                            s = new String(response.toString().getBytes("utf-8"), "utf-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        JSONObject jsonObjects;
                        try {
                            jsonObjects = new JSONObject(s);
                            JSONObject jsonObjs = jsonObjects.getJSONObject("Result");

                            JSONObject jsonProParas = jsonObjs.getJSONObject("PROPARAS");
                            JSONArray jsonProParams = jsonProParas.getJSONArray("key_prop");
                            JSONArray jsonProducts = jsonObjs.getJSONArray("PRODUCTLIST");
                            // Rebuilds `merchantArr` with the same field mapping and isActivity
                            // filter as the first load.
                            merchantArr.clear();
                            for (int i = 0; i < jsonProducts.length(); i++) {
                                JSONObject jsonProduct = jsonProducts.getJSONObject(i);
                                JSONObject jsonMerchant = jsonProduct.getJSONObject("key_product");
                                String mIsActivity = jsonMerchant.getString("isActivity");
                                Log.i(TAG, "PhoneDetailsActivity--i:" + i + "--mIsActivity:" + mIsActivity);
                                if (!mIsActivity.equals("1")) {
                                    merchantEntity = new PhoneDetailsMerchantEntity();
                                    merchantEntity.setKey_fare(jsonProduct.getString("key_fare"));
                                    merchantEntity.setRroName(jsonMerchant.getString("rroName"));
                                    merchantEntity.setRroBrandName(jsonMerchant.getString("rroBrandName"));
                                    merchantEntity.setRroMarqueName(jsonMerchant.getString("rroMarqueName"));
                                    merchantEntity.setCharacterName(jsonMerchant.getString("characterName"));
                                    merchantEntity.setColor(jsonMerchant.getString("color"));
                                    merchantEntity.setModelImageUrl(jsonMerchant.getString("modelImageUrl"));
                                    merchantEntity.setMallPrice(jsonMerchant.getString("mallPrice"));
                                    merchantEntity.setCompanyName(jsonMerchant.getString("companyName"));
                                    merchantEntity.setSpare4(jsonMerchant.getDouble("spare4"));
                                    merchantEntity.setUpTime(jsonMerchant.getString("upTime"));
                                    merchantEntity.setCompanyId(jsonMerchant.getString("companyId"));
                                    merchantEntity.setProductId(jsonMerchant.getString("productId"));
                                    merchantEntity.setIsActivity(jsonMerchant.getString("isActivity"));
                                    merchantEntity.setActivityId(jsonMerchant.getString("activityId"));
                                    merchantArr.add(merchantEntity);
                                    Log.i(TAG, "PhoneDetailsActivity--i:" + i + "---merchantArr:" + merchantArr.toString());
                                }
                            }
                            // Reuses the existing adapter when the first load already created one;
                            // otherwise it creates both adapters now.
                            if (merchantAdapter != null) {
                                merchantAdapter.changeData(merchantArr);
                            } else {
                                setMerchantData();
                            }

                            // Resets `orderArr` to the new server order and re-runs the current
                            // sort, so the chosen order survives a filter change.
                            if (!orderArr.isEmpty()) {
                                orderArr.clear();
                            }
                            orderArr.addAll(merchantArr);
                            orderHandler.sendEmptyMessage(0);

                            // Unlike the first load, this clears the parameter list before
                            // refilling it, so entries do not pile up across filter requests.
                            proParamsArr.clear();
                            for (int i = 0; i < jsonProParams.length(); i++) {
                                JSONObject jsonProParam = jsonProParams.getJSONObject(i);
                                proParamsEntity = new PhoneDetailsProParamsEntity();
                                proParamsEntity.setId(jsonProParam.getString("id"));
                                proParamsEntity.setCode(jsonProParam.getString("code"));
                                proParamsEntity.setName(jsonProParam.getString("name"));
                                proParamsEntity.setValue(jsonProParam.getString("value"));
                                proParamsArr.add(proParamsEntity);
                            }
                            if (proParamsAdapter != null) {
                                proParamsAdapter.changeData(proParamsArr);
                            } else {
                                setProParams();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoading();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Sends the joined version ids, feature ids and color values, each comma-terminated,
            // e.g. NETIDS "1,2,". A filter left on "all" sends an empty string.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CITYID", Constants.CITY_ID);
                params.put("MODELID", modelId);
                if (TextUtils.isNull(strNetVersionId.toString())) {
                    strNetVersionName.append("");
                }
                if (TextUtils.isNull(strCharactersId.toString())) {
                    strCharactersId.append("");
                }
                // After a confirm with no color picked, the builder holds the summary text "所有,".
                // It is cleared here so COLORVALUES goes out empty rather than carrying the
                // display text.
                if (strColorsName.toString().equals("所有,")) {
                    strColorsName.delete(0, strColorsName.length());
                    strColorsName.append("");
                }
                params.put("NETIDS", strNetVersionId.toString());
                params.put("CHARACTERIDS", strCharactersId.toString());
                params.put("COLORVALUES", strColorsName.toString());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Creates one grey version chip with 12-pixel margins, adds it to the flow layout, and records
     * it for bulk greying.
     */
    private void addNetVersionView(PhoneDetailsNetVersionEntity netVersionEntity) {

        final String name = netVersionEntity.getName();
        final TextView tv;
        LinearLayout.LayoutParams lp;
        int bg;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bg = R.drawable.shape_gray_border;
        tv = new TextView(this);
        lp.setMargins(12, 12, 12, 12);
        tv.setText(name);
        tv.setTextSize(16f);
        tv.setTextColor(getResources().getColor(R.color.gray));
        tv.setLayoutParams(lp);
        tv.setBackgroundResource(bg);
        mNetVersionFlowLayout.addView(tv);
        mNetVersionTvArrs.add(tv);
        // Toggles this chip's entry by name. Matches are removed from a copy (`newNetVersionList`)
        // while the real list is iterated, which avoids modifying a list during its own iteration.
        // Every selected entry with this name counts as a match.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean mNetVersionIsCheck = false;
                newNetVersionList.clear();
                newNetVersionList.addAll(NetVersionnamesList);
                for (PhoneDetailsNetVersionEntity netVersionEntity : NetVersionnamesList) {
                    if (netVersionEntity.getName().equals(name)) {
                        newNetVersionList.remove(netVersionEntity);
                        mNetVersionIsCheck = true;
                    }
                }
                // A newly selected chip turns orange and posts 1 to uncheck "all". For example,
                // tapping "5G" with nothing selected posts 1 and then 11: "all" unchecks and its
                // listener clears the strings, then 11 rebuilds them as "5G,".
                if (!mNetVersionIsCheck) {
                    NetVersionnamesList.add(netVersionEntity);
                    tv.setBackgroundResource(R.drawable.shape_orange_border);
                    tv.setTextColor(getResources().getColor(R.color.white));

                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                } else {
                    NetVersionnamesList.clear();
                    NetVersionnamesList.addAll(newNetVersionList);
                    tv.setBackgroundResource(R.drawable.shape_gray_border);
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                // An empty selection posts 111, which rechecks "all" and lets its listener reset
                // everything; any other outcome posts 11 to rebuild the strings. For example,
                // tapping "5G" again removes it, leaves the list empty and posts 111.
                if (NetVersionnamesList.size() == 0) {
                    Message message = handler.obtainMessage();
                    message.what = 111;
                    message.sendToTarget();
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 11;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * Feature chip. It follows the same toggle and message pattern as the version chip, using
     * messages 2, 22 and 222.
     */
    private void addCharactersView(PhoneDetailsCharacterEntity characterEntity) {
        final String name = characterEntity.getName();
        final TextView tv;
        LinearLayout.LayoutParams lp;
        int bg;
        tv = new TextView(this);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bg = R.drawable.shape_gray_border;
        lp.setMargins(12, 12, 12, 12);
        tv.setText(name);
        tv.setTextSize(16f);
        tv.setTextColor(getResources().getColor(R.color.gray));
        tv.setLayoutParams(lp);
        tv.setBackgroundResource(bg);
        mCharacterFlowLayout.addView(tv);
        mCharactersTvArrs.add(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean mCharactersisCheck = false;
                newCharactersList.clear();
                newCharactersList.addAll(CharactersnamesList);
                for (PhoneDetailsCharacterEntity characterEntity : CharactersnamesList) {
                    if (characterEntity.getName().equals(name)) {
                        newCharactersList.remove(characterEntity);
                        mCharactersisCheck = true;
                    }
                }
                if (!mCharactersisCheck) {
                    CharactersnamesList.add(characterEntity);
                    tv.setBackgroundResource(R.drawable.shape_orange_border);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.sendToTarget();
                } else {
                    CharactersnamesList.clear();
                    CharactersnamesList.addAll(newCharactersList);
                    tv.setBackgroundResource(R.drawable.shape_gray_border);
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                if (CharactersnamesList.size() == 0) {
                    Message message = handler.obtainMessage();
                    message.what = 222;
                    message.sendToTarget();
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 22;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * Color chip, labelled and matched by color value, using messages 3, 33 and 333.
     */
    private void addColorsView(PhoneDetailsColorsEntity colorsEntity) {
        final String name = colorsEntity.getColorValue();
        final TextView tv;
        LinearLayout.LayoutParams lp;
        int bg;
        tv = new TextView(this);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bg = R.drawable.shape_gray_border;
        lp.setMargins(12, 12, 12, 12);
        tv.setText(name);
        tv.setTextSize(16f);
        tv.setTextColor(getResources().getColor(R.color.gray));
        tv.setLayoutParams(lp);
        tv.setBackgroundResource(bg);
        mColorFlowLayout.addView(tv);
        mColorsTvArrs.add(tv);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean mColorsIsCheck = false;
                newColorsList.clear();
                newColorsList.addAll(ColorsnamesList);
                for (PhoneDetailsColorsEntity colorsEntity : ColorsnamesList) {
                    if (colorsEntity.getColorValue().equals(name)) {
                        newColorsList.remove(colorsEntity);
                        mColorsIsCheck = true;
                    }
                }
                if (!mColorsIsCheck) {
                    ColorsnamesList.add(colorsEntity);
                    tv.setBackgroundResource(R.drawable.shape_orange_border);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.sendToTarget();
                } else {
                    ColorsnamesList.clear();
                    ColorsnamesList.addAll(newColorsList);
                    tv.setBackgroundResource(R.drawable.shape_gray_border);
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }
                if (ColorsnamesList.size() == 0) {
                    Message message = handler.obtainMessage();
                    message.what = 333;
                    message.sendToTarget();
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 33;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * Current selection per filter, in tap order. The "new" lists are scratch copies used only
     * while a chip click removes entries.
     */
    private List<PhoneDetailsNetVersionEntity> NetVersionnamesList = new ArrayList<PhoneDetailsNetVersionEntity>();
    private List<PhoneDetailsNetVersionEntity> newNetVersionList = new ArrayList<PhoneDetailsNetVersionEntity>();
    private List<PhoneDetailsCharacterEntity> CharactersnamesList = new ArrayList<PhoneDetailsCharacterEntity>();
    private List<PhoneDetailsCharacterEntity> newCharactersList = new ArrayList<PhoneDetailsCharacterEntity>();
    private ArrayList<TextView> mCharactersTvArrs = new ArrayList<TextView>();
    private List<PhoneDetailsColorsEntity> ColorsnamesList = new ArrayList<PhoneDetailsColorsEntity>();
    private List<PhoneDetailsColorsEntity> newColorsList = new ArrayList<PhoneDetailsColorsEntity>();
    private ArrayList<TextView> mColorsTvArrs = new ArrayList<TextView>();

    /**
     * Single dispatcher for load and filter-state work. 0 creates both adapters after the first
     * load. 1/2/3 uncheck "all" for version, feature and color. 11/22/33 rebuild the joined
     * strings. 111/222/333 check "all". Messages sent in one click run in the order sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setMerchantData();
                    setProParams();
                    break;
                case 1:
                    setmNetVersionAllStyle();
                    break;
                case 2:
                    setmCharacterAllStyle();
                    break;
                case 3:
                    setmColorAllStyle();
                    break;
                case 11:
                    getNetVersionAll();
                    break;
                case 22:
                    getCharacterAll();
                    break;
                case 33:
                    getColorAll();
                    break;
                case 111:
                    setmNetVersionAllStyleCheck();
                    break;
                case 222:
                    setmCharacterAllStyleCheck();
                    break;
                case 333:
                    setmColorAllStyleCheck();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sort bar, made visible by setMerchantData once sellers are loaded.
     */
    private View orderChoices;
    private View ivUpSum, ivDownSum;
    private View ivUpTime, ivDownTime;
    private View ivUpPrice, ivDownPrice;
    private View ivUpStock, ivDownStock;
    /**
     * Current sort; the sum-up arrow selected in initView matches this starting value.
     */
    private Order orderState = Order.SUM_ASC;
    /**
     * Display order of sellers, handed to the adapter by orderHandler.
     */
    private ArrayList<PhoneDetailsMerchantEntity> orderArr = new ArrayList<>();

    /**
     * Clears all eight arrows and selects the one for `orderState`. The sum states rebuild from
     * server order, while the other states sort `orderArr` in place. Collections.sort is stable,
     * so equal keys keep their previous relative order. `merchantAdapter` must already exist,
     * since changeData is called on it.
     */
    private Handler orderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ivUpSum.setSelected(false);
                    ivDownSum.setSelected(false);
                    ivUpTime.setSelected(false);
                    ivDownTime.setSelected(false);
                    ivUpPrice.setSelected(false);
                    ivDownPrice.setSelected(false);
                    ivUpStock.setSelected(false);
                    ivDownStock.setSelected(false);
                    if (orderState == Order.SUM_ASC) {
                        ivUpSum.setSelected(true);

                        orderArr.clear();
                        orderArr.addAll(merchantArr);

                    } else if (orderState == Order.SUM_DESC) {
                        ivDownSum.setSelected(true);

                        orderArr.clear();
                        orderArr.addAll(merchantArr);
                        Collections.reverse(orderArr);
                    } else if (orderState == Order.TIME_ASC) {
                        ivUpTime.setSelected(true);
                        Collections.sort(orderArr, new TimeAscComparator());
                    } else if (orderState == Order.TIME_DESC) {
                        ivDownTime.setSelected(true);
                        Collections.sort(orderArr, new TimeDescComparator());
                    } else if (orderState == Order.PRICE_ASC) {
                        ivUpPrice.setSelected(true);
                        Collections.sort(orderArr, new PriceAscComparator());
                    } else if (orderState == Order.PRICE_DESC) {
                        ivDownPrice.setSelected(true);
                        Collections.sort(orderArr, new PriceDescComparator());
                    } else if (orderState == Order.STOCK_ASC) {
                        ivUpStock.setSelected(true);
                        Collections.sort(orderArr, new StockAscComparator());
                    } else if (orderState == Order.STOCK_DESC) {
                        ivDownStock.setSelected(true);
                        Collections.sort(orderArr, new StockDescComparator());
                    }

                    merchantAdapter.changeData(orderArr);
                    stopLoading();
                    break;
            }
        }
    };

    /**
     * Compares upTime strings character by character. This matches chronological order only when
     * all values share one fixed-width format.
     */
    public class TimeAscComparator implements
            Comparator<PhoneDetailsMerchantEntity> {

        @Override
        public int compare(PhoneDetailsMerchantEntity lhs,
                           PhoneDetailsMerchantEntity rhs) {

            return lhs.getUpTime()
                    .compareTo(rhs.getUpTime());
        }
    }

    /**
     * Negates the ascending time comparison.
     */
    public class TimeDescComparator implements
            Comparator<PhoneDetailsMerchantEntity> {

        @Override
        public int compare(PhoneDetailsMerchantEntity lhs,
                           PhoneDetailsMerchantEntity rhs) {

            return -(lhs.getUpTime()
                    .compareTo(rhs.getUpTime()));
        }
    }

    /**
     * Parses mallPrice as a double, so the order is numeric rather than textual: "9" sorts before
     * "12.5". A price string that is not a number makes Double.valueOf throw
     * NumberFormatException.
     */
    public class PriceAscComparator implements
            Comparator<PhoneDetailsMerchantEntity> {

        @Override
        public int compare(PhoneDetailsMerchantEntity lhs,
                           PhoneDetailsMerchantEntity rhs) {

            return Double.valueOf(lhs.getMallPrice())
                    .compareTo(Double.valueOf(rhs.getMallPrice()));
        }
    }

    /**
     * Negates the ascending price comparison.
     */
    public class PriceDescComparator implements
            Comparator<PhoneDetailsMerchantEntity> {

        @Override
        public int compare(PhoneDetailsMerchantEntity lhs,
                           PhoneDetailsMerchantEntity rhs) {

            return -(Double.valueOf(lhs.getMallPrice())
                    .compareTo(Double.valueOf(rhs.getMallPrice())));
        }
    }

    /**
     * Orders by spare4, the number read from each product in the responses, smallest first.
     */
    public class StockAscComparator implements
            Comparator<PhoneDetailsMerchantEntity> {

        @Override
        public int compare(PhoneDetailsMerchantEntity lhs,
                           PhoneDetailsMerchantEntity rhs) {

            return lhs.getSpare4()
                    .compareTo(rhs.getSpare4());
        }
    }

    /**
     * Negates the ascending stock comparison.
     */
    public class StockDescComparator implements
            Comparator<PhoneDetailsMerchantEntity> {

        @Override
        public int compare(PhoneDetailsMerchantEntity lhs,
                           PhoneDetailsMerchantEntity rhs) {

            return -(lhs.getSpare4()
                    .compareTo(rhs.getSpare4()));
        }
    }

    /**
     * Sets the list's height to the sum of every item's measured height plus the dividers between
     * items. For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter mMerchantAdapter = listView.getAdapter();
        if (mMerchantAdapter != null) {

            int totalHeight = 0;
            int len = mMerchantAdapter.getCount();
            for (int i = 0; i < len; i++) { // getCount()返回数据项的数目
                // Builds a fresh view for each item and measures it with both dimensions
                // unspecified, so each height is the item's natural size.
                View listItem = mMerchantAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (mMerchantAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
        // 没有适配器时不做处理
        else {
            return;
        }
    }

}
