/*
 * Searches parts by the host SearchResultActivity's keyword and lists them in an XListView with
 * load-more. Each request asks for a page of 10 results with type 3. Two lists share the same
 * entity objects: backData keeps every loaded item in server order, and data is the displayed
 * list, reordered in place. selectedOrder holds the id of the highlighted arrow, ascending or
 * descending by sum, time or price. A tap on a criterion sets or flips it through orderData, and
 * initOrderData reorders the list again after each page loads. pageIndex rises before each
 * load-more request and steps back when that page fails.
 */
package com.elvelin.yhj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.PartsDetailsActivity;
import com.elvelin.yhj.activity.SearchResultActivity;
import com.elvelin.yhj.adapter.SearchResPartsAdapter;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.entity.SearchResPartsEntity;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SearchPartPriceComparator;
import com.elvelin.yhj.utils.SearchPartTimeComparator;
import com.elvelin.yhj.view.listview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResPartsFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {
    private static final String TAG = "SearchResPartsFragment";
    private SearchResultActivity activity;
    private SearchResPartsAdapter adapter;
    /**
     * Server order of all loaded items; the sum orders are rebuilt from it, and its size marks
     * where a failed page begins.
     */
    private List<SearchResPartsEntity> backData = new ArrayList();
    private SearchPartPriceComparator priceComparator = new SearchPartPriceComparator();
    /**
     * View id of the selected arrow, not an index; initView starts it at R.id.iv_up_sum.
     */
    private int selectedOrder;
    private View ivDownPrice;
    private View ivDownSum;
    private View ivDownTime;
    private View ivUpPrice;
    private View ivUpSum;
    private View ivUpTime;
    private XListView mLv;
    private View mPhonesOrderPrice;
    private View mPhonesOrderSelect;
    private View mPhonesOrderSum;
    private View mPhonesOrderTime;
    private TextView mTips;
    /**
     * 1-based page number; while it is 1, the next response replaces the lists instead of
     * appending.
     */
    private int pageIndex = 1;
    /**
     * Displayed list handed to the adapter: same size and entities as backData, possibly in
     * another order. Item clicks index into it.
     */
    private List<SearchResPartsEntity> data = new ArrayList();
    private View orderChoices;
    private SearchPartTimeComparator timeComparator = new SearchPartTimeComparator();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_res_parts, null);
        initView(view);
        setListener();
        initData();
        // Loads page 1 as soon as the view is set up.
        updateData();
        return view;
    }

    public void onAttach(Activity activity2) {
        super.onAttach(activity2);
        if (activity2 instanceof SearchResultActivity) {
            this.activity = (SearchResultActivity) activity2;
        }
    }

    private void initData() {
        this.adapter = new SearchResPartsAdapter(this.activity);
        // Only load-more is used, which is why onRefresh is empty.
        this.mLv.setPullRefreshEnable(false);
        this.mLv.setXListViewListener(this);
        this.mLv.setAdapter(this.adapter);
    }

    public void updateData() {
        // Resetting to 1 makes the response handler clear both lists before adding results.
        this.pageIndex = 1;
        updateData(this.pageIndex, 10);
    }

    public void updateData(int pageIndex2, int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("KEYWORD", this.activity.mSearch_name);
        params.put("CITYID", Constants.CITY_ID + "");
        params.put("pageIndex", pageIndex2 + "");
        params.put("pageSize", pageSize + "");
        params.put("type", "3");
        // buyerId is sent only for a logged-in user.
        if (YHJApplication.hasLogined()) {
            params.put("buyerId", YHJApplication.loginInfo.buyerId);
        }
        this.requestHelp.submitPost(false, NetWorkConfig.SEARCH_KEYWORD, params);
        showLoading();
    }

    public void onResponse(ResponseEntity responseEntity) {
        stopLoading();
        if (responseEntity.status == 200) {
            resovleresponseEntity(responseEntity.dataObj);
        } else {
            show(responseEntity.desc);
            // Undoes the increment made by onLoadMore, so the next load-more asks for the same
            // page again; page 1 stays at 1.
            if (this.pageIndex > 1) {
                this.pageIndex--;
            }
            this.mLv.stopLoadMore();
        }
    }

    private void resovleresponseEntity(JSONObject dataObj) {
        // Size before this page, so a page that fails mid-parse can be cut back. Example: with 20
        // items loaded, page 3 throws after adding 4; both lists are trimmed to 20 and pageIndex
        // drops to 2.
        int kept = this.backData.size();
        try {
            // getString throws when count is missing, sending the whole response to the catch
            // block.
            String count = dataObj.getString("count");
            this.activity.setPartNum(count);
            if (this.pageIndex == 1) {
                this.data.clear();
                this.backData.clear();
                this.mLv.setPullLoadEnable(true);
            }
            JSONArray resultListJsonArray = dataObj.getJSONArray("resultList");
            int lenght = resultListJsonArray.length();
            for (int i = 0; i < lenght; i++) {
                JSONObject productJSONObject = resultListJsonArray.getJSONObject(i);
                JSONObject keyProductJSONObject = productJSONObject.getJSONObject("key_product");
                JSONArray keyImagesJSONArray = productJSONObject.getJSONArray("key_images");
                SearchResPartsEntity product = new SearchResPartsEntity();
                String productName = keyProductJSONObject.getString("rroName");
                String pricePermission = keyProductJSONObject.getString("pricePermission");
                // mallPrice and upTime are optional and become "" when absent; a field read with
                // getString that is missing aborts the rest of the page.
                String mallPrice = keyProductJSONObject.optString("mallPrice");
                String productId = keyProductJSONObject.getString("productId");
                String companyName = keyProductJSONObject.getString("companyName");
                String upTime = keyProductJSONObject.optString("upTime");
                // Only the first image is kept; with none, picUrl stays unset.
                if (keyImagesJSONArray.length() > 0) {
                    product.picUrl = keyImagesJSONArray.getJSONObject(0).getString("picUrl");
                }
                product.productName = productName;
                product.pricePermission = pricePermission;
                product.mallPrice = mallPrice;
                product.productId = productId;
                product.companyName = companyName;
                product.upTime = upTime;
                this.data.add(product);
                this.backData.add(product);
            }
            // A full page of 10 may have more behind it; a page of 7 results, for example, turns
            // load-more off.
            this.mLv.setPullLoadEnable(resultListJsonArray.length() >= 10);
            this.mLv.stopLoadMore();
            // Reorders the grown list to the current choice before the adapter receives it.
            initOrderData();
            this.adapter.changeData(this.data);
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.pageIndex > 1) {
                this.data.subList(kept, this.data.size()).clear();
                this.backData.subList(kept, this.backData.size()).clear();
                this.pageIndex--;
            }
            this.mLv.stopLoadMore();
        }
    }

    /**
     * Reapplies selectedOrder after a page load without touching the arrows. Ascending sum needs
     * nothing, because data was appended in server order, and descending sum is rebuilt from
     * backData. The price cases sort only for a logged-in user.
     */
    private void initOrderData() {
        switch (this.selectedOrder) {
            case R.id.iv_up_sum:
                break;
            case R.id.iv_down_sum:
                this.data.clear();
                this.data.addAll(this.backData);
                Collections.reverse(this.data);
                return;
            case R.id.iv_up_time:
                Collections.sort(this.data, this.timeComparator);
                return;
            case R.id.iv_down_time:
                Collections.sort(this.data, this.timeComparator);
                Collections.reverse(this.data);
                return;
            case R.id.iv_up_price:
                if (pricePermissionCheck()) {
                    Collections.sort(this.data, this.priceComparator);
                    return;
                }
                return;
            case R.id.iv_down_price:
                if (pricePermissionCheck()) {
                    Collections.sort(this.data, this.priceComparator);
                    Collections.reverse(this.data);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Applies a newly tapped order. The sum orders restore from backData, and the time orders
     * first fill in empty upTime values. The price orders return early for a logged-out user,
     * leaving the list and arrows unchanged. Otherwise the old arrow is cleared, the new one
     * selected, selectedOrder updated and the adapter refreshed.
     */
    private void orderData(int id) {
        switch (id) {
            case R.id.iv_up_sum:
                this.data.clear();
                this.data.addAll(this.backData);
                break;
            case R.id.iv_down_sum:
                this.data.clear();
                this.data.addAll(this.backData);
                Collections.reverse(this.data);
                break;
            case R.id.iv_up_time:
                timeCheck();
                Collections.sort(this.data, this.timeComparator);
                break;
            case R.id.iv_down_time:
                timeCheck();
                Collections.sort(this.data, this.timeComparator);
                Collections.reverse(this.data);
                break;
            case R.id.iv_up_price:
                if (pricePermissionCheck()) {
                    Collections.sort(this.data, this.priceComparator);
                    break;
                } else {
                    return;
                }
            case R.id.iv_down_price:
                if (pricePermissionCheck()) {
                    Collections.sort(this.data, this.priceComparator);
                    Collections.reverse(this.data);
                    break;
                } else {
                    return;
                }
        }
        // Looks each arrow up inside orderChoices by its stored id.
        this.orderChoices.findViewById(this.selectedOrder).setSelected(false);
        this.orderChoices.findViewById(id).setSelected(true);
        this.selectedOrder = id;
        this.adapter.notifyDataSetChanged();
    }

    private void timeCheck() {
        for (SearchResPartsEntity searchResPartsEntity : this.data) {
            if (searchResPartsEntity.upTime == null || "".equals(searchResPartsEntity.upTime)) {
                // Gives the time comparator a value; the change is made on the shared entities, so
                // backData sees it too.
                searchResPartsEntity.upTime = "0";
            }
        }
    }

    private boolean pricePermissionCheck() {
        if (YHJApplication.hasLogined()) {
            for (SearchResPartsEntity searchResPartsEntity : this.data) {
                // For a logged-in user, any item whose pricePermission is nonzero gets mallPrice
                // "0". It then sorts as price 0 and keeps that value in both lists.
                if (Double.parseDouble(searchResPartsEntity.pricePermission) != 0.0d) {
                    searchResPartsEntity.mallPrice = "0";
                }
            }
            return true;
        }
        // For a logged-out user, the price sort is refused with a message.
        show("您尚未登录,无法进行价格排序");
        return false;
    }

    private void setListener() {
        this.mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                // The code subtracts 1 from the clicked position to reach the index in data.
                // Reading from data opens the item as it is shown in the current order.
                SearchResPartsEntity product = SearchResPartsFragment.this.data.get(position - 1);
                Intent intent = new Intent(SearchResPartsFragment.this.getActivity(), PartsDetailsActivity.class);
                intent.putExtra("name", product.productName);
                intent.putExtra("productId", product.productId);
                SearchResPartsFragment.this.startActivity(intent);
            }
        });
        this.mPhonesOrderSum.setOnClickListener(this);
        this.mPhonesOrderTime.setOnClickListener(this);
        this.mPhonesOrderPrice.setOnClickListener(this);
    }

    private void initView(View view) {
        this.mLv = (XListView) view.findViewById(R.id.search_result_lv_parts);
        this.mTips = (TextView) view.findViewById(R.id.search_res_parts_tips);
        this.orderChoices = view.findViewById(R.id.orderChoices);
        this.mPhonesOrderSum = view.findViewById(R.id.phone_details_rl_sum);
        this.mPhonesOrderTime = view.findViewById(R.id.phone_details_rl_time);
        this.mPhonesOrderPrice = view.findViewById(R.id.phone_details_rl_price);
        this.mPhonesOrderSelect = view.findViewById(R.id.phone_details_rl_select);
        this.ivUpSum = view.findViewById(R.id.iv_up_sum);
        this.ivDownSum = view.findViewById(R.id.iv_down_sum);
        this.ivUpTime = view.findViewById(R.id.iv_up_time);
        this.ivDownTime = view.findViewById(R.id.iv_down_time);
        this.ivUpPrice = view.findViewById(R.id.iv_up_price);
        this.ivDownPrice = view.findViewById(R.id.iv_down_price);
        // The default order is ascending sum, which is the server order.
        this.ivUpSum.setSelected(true);
        this.selectedOrder = R.id.iv_up_sum;
    }

    public void onRefresh() {
    }

    public void onLoadMore() {
        // Raised before the request; onResponse and resovleresponseEntity step it back if the page
        // fails.
        this.pageIndex++;
        updateData(this.pageIndex, 10);
    }

    /**
     * Tapping a criterion whose ascending arrow is selected switches it to descending; from any
     * other state it switches to ascending. Example: with iv_down_time selected, tapping time
     * picks iv_up_time.
     */
    public void onClick(View v) {
        if (this.mPhonesOrderSum == v) {
            if (this.selectedOrder == R.id.iv_up_sum) {
                orderData(R.id.iv_down_sum);
            } else {
                orderData(R.id.iv_up_sum);
            }
        } else if (this.mPhonesOrderTime == v) {
            if (this.selectedOrder == R.id.iv_up_time) {
                orderData(R.id.iv_down_time);
            } else {
                orderData(R.id.iv_up_time);
            }
        } else if (this.mPhonesOrderPrice == v) {
            if (this.selectedOrder == R.id.iv_up_price) {
                orderData(R.id.iv_down_price);
            } else {
                orderData(R.id.iv_up_price);
            }
        }
    }
}
