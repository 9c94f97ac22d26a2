/*
 * Shows the logged-in buyer's shopping cart as an expandable list grouped by companyId, and
 * switches it between a checkout mode and an edit-and-delete mode. On every resume it posts a
 * cart-list request, and onResponse dispatches on the reply's tag to rebuild the groups, drop
 * deleted items or commit a quantity change; each successful path then broadcasts the total count.
 * Both adapters are handed the same ShopCartInfo groups: shopCartAdatper drives checkout selection
 * and the totals in setBottValue, while editShopCarAdatper drives delete selection and
 * setEditBottomValue. The text of the right title button (edit or complete) is the mode flag that
 * dealBtnRight reads, and onPause always forces checkout mode back.
 */
package com.elvelin.yhj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.ConfirmOrderActivity;
import com.elvelin.yhj.activity.ShopCartActivity;
import com.elvelin.yhj.adapter.BaseShopCarAdatper;
import com.elvelin.yhj.adapter.EditShopCarAdatper;
import com.elvelin.yhj.adapter.ShopCarAdatper;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.entity.ShopCartInfo;
import com.elvelin.yhj.entity.ShopCartItem;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.MathUnit;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Also acts as its own touch listener so that the root view consumes touches that no child
 * handles.
 */
public class ShopCartFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
	public static final String TAG = "shopCart";
	private Button btn_left, btn_right, btn_pay,btn_del;
	private TextView tv_title, tv_total, tv_common_price, tv_activity_price;
	private RelativeLayout rel_del, rel_confrim, rel_parent;
	private LinearLayout linear_content;
	private ExpandableListView elv_list_cart;
	private CheckBox cb_confirm_check_all, cb_del_check_all;
	private BaseShopCarAdatper shopCartAdatper, editShopCarAdatper;
	private ImageView iv_no_order;
	/**
	 * edit and complete hold the localized button labels and are compared with btn_right's text to
	 * tell the mode. max and min are copied from a type "1" item in resolveShopCart, and
	 * setBottValue parses both with Double.valueOf.
	 */
	private String edit, complete,max,min;
	private View view;

	/**
	 * The item whose quantity change is waiting for a reply. Only one is tracked, so a second
	 * change made before the reply replaces it.
	 */
	private ShopCartItem updateShopCartItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_shop_car, null);
		// initView must run first, because setListener and initData use the views it finds.
		initView(view);
		setListener();
		initData();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Attaches the consume-all onTouch to the root view; onHiddenChanged detaches it while the
		// fragment is hidden and reattaches it when the fragment is shown.
		view.setOnTouchListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			this.view.setOnTouchListener(null);
		} else {
			this.view.setOnTouchListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched from the server again every time the fragment resumes, and
		// onResponse then rebuilds both adapters.
		getShopCart();
		StatService.onPageStart(activity, "ShopCart");
	}

	public void getShopCart() {
		LoginInfo loginInfo = SaveInfoUnit.readIsLogin(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", loginInfo.buyerId);
		params.put("cityCode", Constants.CITY_ID + "");
		// The reply reaches onResponse with its tag equal to this URL.
		requestHelp.submitPost(false, NetWorkConfig.getShoppingCartListUrl, params);
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// A non-empty desc is shown whatever the status is.
		if (!responseEntity.desc.equals("")) {
			show(responseEntity.desc);
		}
		if (responseEntity.status == 200) {
			if (responseEntity.tag.equals(NetWorkConfig.getShoppingCartListUrl)) {
				resolveShopCart(responseEntity.dataArray);
				upDataShopCartNum();
			} else if (responseEntity.tag.equals(NetWorkConfig.delShopCart)) {
				resolveDelShopCart();
				upDataShopCartNum();// 更新上面全部数量
			} else if (responseEntity.tag.equals(NetWorkConfig.updateShopCart)) {
				// The new quantity is copied into num only after the server accepts it.
				updateShopCartItem.num = updateShopCartItem.newNum;
				shopCartAdatper.notifyDataSetChanged();
				upDataShopCartNum();// 更新上面全部数量
			}
		} else if (responseEntity.status == 202) {
			if (responseEntity.tag.equals(NetWorkConfig.updateShopCart)) {
				getShopCart();// 如果更新出错，刷新购物车
			}
		} else if (responseEntity.status == 201) {
			if (responseEntity.tag.equals(NetWorkConfig.updateShopCart)) {
				// On status 201 the list is only redrawn, and newNum is not copied into num.
				shopCartAdatper.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 更新上方全部物品数量
	 */
	public void upDataShopCartNum() {

		int num = 0;
		// Adds up getNum() over all groups and broadcasts the total locally under the action
		// ".location.shopcart.num" with the extra "num".
		List<ShopCartInfo> lists = shopCartAdatper.getData();
		for (ShopCartInfo shopCartInfo : lists) {
			num += shopCartInfo.getNum();
		}
		Intent intent = new Intent(".location.shopcart.num");
		intent.putExtra("num", num);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

	}

	public void resolveShopCart(JSONArray jsonArray) {
		Gson gson = new Gson();
		TypeToken<ArrayList<ShopCartItem>> token = new TypeToken<ArrayList<ShopCartItem>>() {
		};
		// The TypeToken keeps the generic element type so Gson builds ShopCartItem objects instead
		// of maps.
		ArrayList<ShopCartItem> shopCartItems = gson.fromJson(jsonArray.toString(), token.getType());

		// Groups items by companyId. Because this is a HashMap, the group order follows hashing
		// rather than the server's order, and each group's title is the name of its first item.
		HashMap<String, ArrayList<ShopCartItem>> orderMap = new HashMap<String, ArrayList<ShopCartItem>>();
		for (ShopCartItem shopCartItem : shopCartItems) {
			// Every type "1" item overwrites max and min, so the last one in the array wins. If
			// there is none, they keep whatever an earlier load set.
			if(shopCartItem.type.equals("1")){
				max = shopCartItem.productSpellUnit;
				min = shopCartItem.productSpellUnitDiscount;
			}
			if (orderMap.containsKey(shopCartItem.companyId)) {
				orderMap.get(shopCartItem.companyId).add(shopCartItem);
			} else {
				ArrayList<ShopCartItem> temps = new ArrayList<ShopCartItem>();
				temps.add(shopCartItem);
				orderMap.put(shopCartItem.companyId, temps);
			}
		}
		Set<Map.Entry<String, ArrayList<ShopCartItem>>> entrySet = orderMap.entrySet();
		Iterator<Map.Entry<String, ArrayList<ShopCartItem>>> iterators = entrySet.iterator();
		ArrayList<ShopCartInfo> shopCartInfos = new ArrayList<ShopCartInfo>();
		while (iterators.hasNext()) {
			Map.Entry<String, ArrayList<ShopCartItem>> entry = iterators.next();
			ShopCartInfo shopCartInfo = new ShopCartInfo();
			shopCartInfo.title = entry.getValue().get(0).name;
			shopCartInfo.lists = entry.getValue();
			shopCartInfos.add(shopCartInfo);
		}
		// An empty cart disables the edit button and shows the empty image instead of the list.
		if (shopCartItems.size() > 0) {
			btn_right.setClickable(true);
			iv_no_order.setVisibility(View.GONE);
			elv_list_cart.setVisibility(View.VISIBLE);
		}else{
			btn_right.setClickable(false);
			iv_no_order.setVisibility(View.VISIBLE);
			elv_list_cart.setVisibility(View.INVISIBLE);
		}
		// Both adapters receive the same shopCartInfos list.
		editShopCarAdatper.setData(shopCartInfos);
		shopCartAdatper.setData(shopCartInfos);
		// Every group is expanded so that all items are visible without tapping.
		for (int i = 0; i < shopCartAdatper.getGroupCount(); i++) {
			elv_list_cart.expandGroup(i);
		}
		setBottValue();
	}

	/**
	 * 删除视图中的条目
	 */
	public void resolveDelShopCart() {

		// Keeps only the items not checked for deletion and drops groups left empty. For example,
		// group A with 3 items, 2 of them checked, keeps 1 item, while group B whose only item is
		// checked is removed. allList collects the survivors only to test whether anything
		// remains.
		List<ShopCartInfo> shopCartInfos = new ArrayList<ShopCartInfo>();
		List<ShopCartInfo> lists = editShopCarAdatper.getData();
		ArrayList<ShopCartItem> allList = new ArrayList<ShopCartItem>();
		for (ShopCartInfo shopCartInfo : lists) {
			ArrayList<ShopCartItem> newLists = new ArrayList<ShopCartItem>();
			for (ShopCartItem shopCartItem : shopCartInfo.lists) {
				if (!shopCartItem.editIsChecked) {
					newLists.add(shopCartItem);
					allList.add(shopCartItem);
				}
			}
			if (newLists.size() > 0) {
				// Replaces the item list on the existing ShopCartInfo object instead of creating a
				// new group.
				shopCartInfo.lists = newLists;
				shopCartInfos.add(shopCartInfo);
			}
		}

		editShopCarAdatper.setData(shopCartInfos);
		shopCartAdatper.setData(shopCartInfos);
		// When nothing remains, the view goes back to checkout mode with the empty image;
		// otherwise it stays in edit mode.
		if (allList.size() == 0) {
			elv_list_cart.setAdapter(shopCartAdatper);
			btn_right.setClickable(false);
			btn_right.setText(edit);
			rel_del.setVisibility(View.GONE);
			rel_confrim.setVisibility(View.VISIBLE);
			iv_no_order.setVisibility(View.VISIBLE);
			elv_list_cart.setVisibility(View.INVISIBLE);
			setBottValue();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen always restores checkout mode. The checkout adapter takes the edit
		// adapter's data, which holds any deletions, then the totals are recomputed and the groups
		// are expanded again.
		rel_del.setVisibility(View.GONE);
		rel_confrim.setVisibility(View.VISIBLE);
		btn_right.setText(edit);
		shopCartAdatper.setData(editShopCarAdatper.getData());
		elv_list_cart.setAdapter(shopCartAdatper);
		setBottValue();
		for (int i = 0; i < shopCartAdatper.getGroupCount(); i++) {
			elv_list_cart.expandGroup(i);
		}
		StatService.onPageEnd(activity, "ShopCart");
	}

	/**
	 * 初始化控件
	 */
	public void initView(View view) {
		btn_left = (Button) view.findViewById(R.id.btn_left);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		elv_list_cart = (ExpandableListView) view.findViewById(R.id.elv_list_cart);
		cb_confirm_check_all = (CheckBox) view.findViewById(R.id.cb_confirm_check_all);// 确认订单框全选按钮
		tv_total = (TextView) view.findViewById(R.id.tv_total);
		btn_pay = (Button) view.findViewById(R.id.btn_pay);
		rel_del = (RelativeLayout) view.findViewById(R.id.rel_del);
		rel_confrim = (RelativeLayout) view.findViewById(R.id.rel_confrim);
		cb_del_check_all = (CheckBox) view.findViewById(R.id.cb_del_check_all);
		btn_del = (Button) view.findViewById(R.id.btn_del);
		linear_content = (LinearLayout) view.findViewById(R.id.linear_content);
		tv_common_price = (TextView) view.findViewById(R.id.tv_common_price);
		tv_activity_price = (TextView) view.findViewById(R.id.tv_activity_price);
		rel_parent = (RelativeLayout) view.findViewById(R.id.rel_parent);
		iv_no_order = (ImageView) view.findViewById(R.id.iv_no_order);
	}

	public void setListener() {
		// The checkbox listeners are kept in fields so the footer methods can detach them and put
		// them back.
		cb_confirm_check_all.setOnCheckedChangeListener(confirmListener);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		cb_del_check_all.setOnCheckedChangeListener(delListener);
		btn_pay.setOnClickListener(this);
	}

	public void initData() {
		// The back button is shown only when the host is ShopCartActivity, and pressing it
		// finishes that activity.
		if (activity instanceof ShopCartActivity) {
			btn_left.setVisibility(View.VISIBLE);
		} else {
			btn_left.setVisibility(View.INVISIBLE);
		}
		tv_title.setText(getString(R.string.shopping_title));
		btn_right.setVisibility(View.VISIBLE);
		edit = getString(R.string.edit);
		complete = getString(R.string.complete);
		btn_right.setText(edit);
		iv_no_order.setVisibility(View.VISIBLE);
		elv_list_cart.setVisibility(View.INVISIBLE);
		// Edit stays disabled until a non-empty cart has loaded.
		btn_right.setClickable(false);
		shopCartAdatper = new ShopCarAdatper(activity);
		editShopCarAdatper = new EditShopCarAdatper(activity);
		// Checkout callbacks: a selection change recomputes the totals, and a quantity change
		// remembers the item and posts its newNum.
		shopCartAdatper.setValueChange(new BaseShopCarAdatper.AdatperAction() {

			@Override
			public void valueChange() {
				setBottValue();
			}

			@Override
			public void updateGoods(ShopCartItem shopCartItem) {
				updateShopCartItem = shopCartItem;
				updateShopCart(shopCartItem);
			}
		});
		// The edit adapter ignores updateGoods, so quantity changes are sent only from checkout
		// mode.
		editShopCarAdatper.setValueChange(new BaseShopCarAdatper.AdatperAction() {

			@Override
			public void valueChange() {
				setEditBottomValue();
			}

			@Override
			public void updateGoods(ShopCartItem shopCartItem) {
			}
		});
		btn_pay.setText(getString(R.string.accounts_num,"0"));
		elv_list_cart.setAdapter(shopCartAdatper);
		setBottValue();
		changeVisiable(R.id.rel_confrim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			activity.finish();
			break;
		case R.id.btn_right:
			dealBtnRight();
			break;
		case R.id.btn_pay:
			goConfirmOrder();
			break;
		case R.id.btn_del:
			delShopCart();
			break;
		default:
			break;
		}
	}

	public void setBottValue() {
		// Recomputes the checkout footer from shopCartAdatper's groups. Counts and prices are
		// summed separately for type 0 and type 1, and num is compared with allNum to set the
		// check-all box.
		rel_del.setVisibility(View.GONE);
		rel_confrim.setVisibility(View.VISIBLE);
		double commonTotal = 0, activityTotal = 0;
		int num = 0;
		int allNum = 0;
		int commonNum = 0;
		int activityNum = 0;
		List<ShopCartInfo> lists = shopCartAdatper.getData();
		for (ShopCartInfo shopCartInfo : lists) {
			num += shopCartInfo.getNum();
			allNum += shopCartInfo.getAllCount();
			commonNum += shopCartInfo.getTypeCount(0);
			activityNum += shopCartInfo.getTypeCount(1);
			commonTotal += shopCartInfo.getTypePrice(0);
			activityTotal += shopCartInfo.getTypePrice(1);
		}
		// The listener is detached before setChecked, so that this programmatic change does not
		// call checkall and overwrite each item's selection.
		cb_confirm_check_all.setOnCheckedChangeListener(null);
		if (allNum != 0 && num == allNum) {
			cb_confirm_check_all.setChecked(true);
		} else {
			cb_confirm_check_all.setChecked(false);
		}
		cb_confirm_check_all.setOnCheckedChangeListener(confirmListener);
		// The pay label shows the selected count, capped as "99+" above 99.
		if (num > 99) {
			btn_pay.setText(getString(R.string.accounts_num,"99+"));
		} else {
			btn_pay.setText(getString(R.string.accounts_num,num));
		}
		if (commonNum == 0 && activityNum == 0) {
			linear_content.setVisibility(View.GONE);
		}else{
			if (rel_confrim.getVisibility() == View.INVISIBLE) {
				linear_content.setVisibility(View.GONE);
			}else{
				linear_content.setVisibility(View.VISIBLE);
			}
			if (commonNum == 0 && activityNum != 0) {
				tv_common_price.setVisibility(View.GONE);
				tv_activity_price.setVisibility(View.VISIBLE);
				// Traced example: with max "100", min "10" and activityTotal 80, 100 > 80 holds,
				// so the displayed and summed total becomes 70. With activityTotal 120 it stays
				// 120.
				if(Double.valueOf(max) > activityTotal){
					activityTotal = MathUnit.sub(activityTotal, Double.valueOf(min));
				}
				tv_activity_price.setText(getString(R.string.activity_goods,activityNum,max,min,activityTotal));
			} else if (commonNum != 0 && activityNum == 0) {
				tv_common_price.setVisibility(View.VISIBLE);
				tv_activity_price.setVisibility(View.GONE);
			} else {
				tv_common_price.setVisibility(View.VISIBLE);
				tv_activity_price.setVisibility(View.VISIBLE);
				if(Double.valueOf(max) > activityTotal){
					activityTotal = MathUnit.sub(activityTotal, Double.valueOf(min));
				}
				tv_activity_price.setText(getString(R.string.activity_goods,activityNum,max,min,activityTotal));
			}
		}
		// The grand total adds the common total to the activity total after any subtraction above.
		double total = MathUnit.add(commonTotal, activityTotal);
		tv_total.setText(MathUnit.addZero(total,2));
		tv_common_price.setText(getString(R.string.common_goods, commonNum, MathUnit.addZero(commonTotal,2)));
		// 改变视图
		if (linear_content.getVisibility() == View.GONE) {
			changeVisiable(R.id.rel_confrim);
		} else {
			changeVisiable(R.id.linear_content);
		}
	}
	
	public void updateShopCart(ShopCartItem shopCartItem) {
		// Sends newNum while num keeps the old value until onResponse confirms the change.
		LoginInfo loginInfo = SaveInfoUnit.readIsLogin(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", shopCartItem.id);
		params.put("type", shopCartItem.type);
		params.put("activityId", shopCartItem.activityId);
		params.put("productId", shopCartItem.productId);
		params.put("companyId", shopCartItem.companyId);
		params.put("buyerId",loginInfo.buyerId);
		params.put("num", shopCartItem.newNum);
		requestHelp.submitPost(false, NetWorkConfig.updateShopCart, params);
	}

	public void setEditBottomValue() {
		// Edit footer: getEditNum() counts the items checked for deletion. It reads
		// shopCartAdatper's groups, which dealBtnRight has just handed to the edit adapter as
		// well.
		rel_del.setVisibility(View.VISIBLE);
		rel_confrim.setVisibility(View.INVISIBLE);
		linear_content.setVisibility(View.GONE);
		int num = 0;
		int allNum = 0;
		List<ShopCartInfo> lists = shopCartAdatper.getData();
		for (ShopCartInfo shopCartInfo : lists) {
			num += shopCartInfo.getEditNum();
			allNum += shopCartInfo.getAllCount();
		}
		// Delete is clickable only when at least one item is checked.
		if (num > 0) {
			btn_del.setClickable(true);
		} else {
			btn_del.setClickable(false);
		}
		// Detached for the same reason as in setBottValue, so that syncing the box does not
		// re-check every item.
		cb_del_check_all.setOnCheckedChangeListener(null);
		if (allNum != 0 && num == allNum) {
			cb_del_check_all.setChecked(true);
		} else {
			cb_del_check_all.setChecked(false);
		}
		cb_del_check_all.setOnCheckedChangeListener(delListener);
		changeVisiable(R.id.rel_del);
	}

	/**
	 * Toggling check-all selects or clears every item in checkout mode.
	 */
	CheckBox.OnCheckedChangeListener confirmListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			shopCartAdatper.checkall(isChecked);
		}
	};

	/**
	 * Toggling check-all marks or unmarks every item for deletion.
	 */
	CheckBox.OnCheckedChangeListener delListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			editShopCarAdatper.checkall(isChecked);
		}
	};

	public void changeVisiable(int id) {
		// addRule replaces any earlier ABOVE anchor, so the list always sits directly above the
		// given view.
		RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) elv_list_cart.getLayoutParams();
		mLayoutParams.addRule(RelativeLayout.ABOVE, id);
		elv_list_cart.setLayoutParams(mLayoutParams);
	}

	public void dealBtnRight() {
		// The button's current text decides the mode. Entering edit mode builds the footer and
		// hands the checkout groups to the edit adapter; leaving it copies the edit groups back,
		// so deletions carry over.
		String tag = btn_right.getText().toString();
		if (tag.equals(edit)) {// 如果是想编辑
			setEditBottomValue();
			btn_right.setText(complete);
			editShopCarAdatper.setData(shopCartAdatper.getData());
			editShopCarAdatper.dataInit();
			elv_list_cart.setAdapter(editShopCarAdatper);
		} else {
			btn_right.setText(edit);
			shopCartAdatper.setData(editShopCarAdatper.getData());
			elv_list_cart.setAdapter(shopCartAdatper);
			setBottValue();
		}
		// Groups are expanded again after the adapter is swapped, whichever direction the switch
		// went.
		for (int i = 0; i < shopCartAdatper.getGroupCount(); i++) {
			elv_list_cart.expandGroup(i);
		}
	}

	public void delShopCart() {
		// Joins the ids of the items checked for deletion, and their count feeds the dialog
		// message. The builder is final so the OK callback can read it.
		List<ShopCartInfo> lists = editShopCarAdatper.getData();
		final StringBuilder sb = new StringBuilder();
		int num = 0;
		for (ShopCartInfo shopCartInfo : lists) {
			for (ShopCartItem shopCartItem : shopCartInfo.lists) {
				if (shopCartItem.editIsChecked) {
					sb.append(shopCartItem.id + ",");
					num++;
				}
			}
		}
		DialogValue dialogValue = new DialogValue(getFragmentManager());
		dialogValue.addButton(getString(R.string.ok), new DialogListener() {

			@Override
			public void listener(DialogFragment dialog) {
				dialog.dismiss();
				String value = "";
				// The trailing comma is trimmed: ids 5 and 9 give "5,9," and are sent as "5,9".
				if (sb.length() > 1) {
					value = sb.subSequence(0, sb.length() - 1).toString();
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", value);
				// resolveDelShopCart later removes items by the same editIsChecked flags, so those
				// flags must not change before the reply arrives.
				requestHelp.submitPost(false, NetWorkConfig.delShopCart, params);
			}
		});
		dialogValue.addButton(getString(R.string.cancle), new DialogListener() {

			@Override
			public void listener(DialogFragment dialog) {
				dialog.dismiss();
			}
		});
		dialogValue.setMessage(getString(R.string.is_delete_sure,num));
		dialogValue.show();
	}

	public void goConfirmOrder() {
		// Joins the productId, not the cart id, of every item checked in checkout mode and passes
		// them to ConfirmOrderActivity as "productIds".
		List<ShopCartInfo> lists = shopCartAdatper.getData();
		StringBuilder sb = new StringBuilder();
		for (ShopCartInfo shopCartInfo : lists) {
			for (ShopCartItem shopCartItem : shopCartInfo.lists) {
				if (shopCartItem.isChecked) {
					sb.append(shopCartItem.productId + ",");
				}
			}
		}
		String value = "";
		if (sb.length() > 1) {
			value = sb.subSequence(0, sb.length() - 1).toString();
		}

		// With nothing checked, a message is shown and no screen is opened.
		if (value.equals("")) {
			show(R.string.no_goods_cant_end);
		} else {
			Intent intent = new Intent(activity, ConfirmOrderActivity.class);
			intent.putExtra("productIds", value);
			startActivity(intent);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch that reaches the root view.
		return true;
	}

}
