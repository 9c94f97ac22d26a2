/*
 * Shows a paged, pull-to-refresh list of push messages for the category given by the
 * "positionType" intent extra, fetched by POST through the inherited requestHelp. onCreate picks
 * an adapter and a title from positionType, then requests the first page with the tag "load".
 * onRefresh and onLoadMore reset or advance pageIndex and request again with "refresh" or "load".
 * onResponse routes each reply by its request tag and extra tag: list replies are parsed with Gson
 * into the msgs list the adapter renders, modify replies may open the orders screen, and delete
 * replies remove a message.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.MessagesAdatper;
import com.elvelin.yhj.adapter.MessagesContentImgAdatper;
import com.elvelin.yhj.adapter.MessagesTitleAdatper;
import com.elvelin.yhj.adapter.MessagesTitleContentAdatper;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.MessageEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.listview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@SuppressWarnings("unchecked")
public class MessagesActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * Rows requested per page; a reply shorter than this turns load-more off.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Order states that can arrive as the extra tag of a modify reply; openOrderActivityIfPossible
	 * maps them to AllOrdersActivity tab positions.
	 */
	public static final int ORDER_PAYMENT = 1;
	public static final int ORDER_RECEIVING = 3;
	public static final int ORDER_EVALUATE = 4;

	/**
	 * The same list instance is given to the adapter and changed in place, so each change needs
	 * notifyDataSetChanged to show.
	 */
	private List<MessageEntity> msgs = new ArrayList<MessageEntity>();
	private View backMsgs;
	private TextView msgsTitle;
	private int positionType;
	private TextView msgsMore;
	private XListView lv;
	private MessagesAdatper adatper;
	private TextView tvNoMsgs;
	/**
	 * Page number starting at 1: reset on refresh, raised on load-more, lowered again when a
	 * load-more fails.
	 */
	private int pageIndex = 1;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LoginInfo loginInfo;
	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_msgs);
		positionType = getIntent().getIntExtra("positionType", 0);
		backMsgs = findViewById(R.id.backMsgs);
		msgsTitle = (TextView) findViewById(R.id.msgsTitle);
		msgsMore = (TextView) findViewById(R.id.msgsMore);
		loginInfo = SaveInfoUnit.readIsLogin(this);
		lv = (XListView) findViewById(R.id.lvMsgs);
		tvNoMsgs = (TextView) findViewById(R.id.tvNoMsgs);
		// Type 1, or type 0 with no login, uses the image adapter; type 2 uses title-content;
		// anything else uses the title adapter, e.g. a logged-in type 0.
		if (positionType==1||(loginInfo==null&&positionType==0)) {
			adatper = new MessagesContentImgAdatper(this,msgs,requestHelp);
		}else {
			if (positionType==2) {
				adatper = new MessagesTitleContentAdatper(this,msgs,requestHelp);
			}else {
				adatper = new MessagesTitleAdatper(this,msgs,requestHelp);
			}
		}
		lv.setEmptyView(tvNoMsgs);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		lv.setAdapter(adatper);
		
		String title = null;
		switch (positionType) {
		case 0:
			title = getString(R.string.msgs_order_title);
			break;
		case 1:
			title = getString(R.string.msgs_sale_title);
			break;
		case 2:
			title = getString(R.string.msgs_accout_title);
			break;

		default:
			break;
		}
		msgsTitle.setText(title);
		getMessages("load");
		backMsgs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
	}

	private void getMessages(String tag) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// With a login, type 1 sends msgType "1,3" and other types send their own number, e.g. 2
		// gives "2"; without a login a fixed buyerId and "1,3" are sent.
		if (loginInfo!=null) {
			requestParams.put("buyerId",loginInfo.buyerId);
			requestParams.put("msgType", ""+(positionType ==1?"1,3":positionType));
		}else {
			requestParams.put("buyerId","123");
			requestParams.put("msgType", "1,3");
		}
		requestParams.put("pageSize",""+ PAGE_SIZE);
		requestParams.put("pageIndex",""+pageIndex);
		// The tag passed here comes back as responseEntity.extraTag, which tells onResponse
		// whether this was a refresh or a load.
		requestHelp.submitPost(false, NetWorkConfig.qryMsgPushList,
				requestParams, tag);
	}

	@Override
	protected void onStart() {
		super.onStart();
		adatper.notifyDataSetChanged();
	}
	
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		if (responseEntity.status == 200) {
			if (responseEntity.tag.equals(NetWorkConfig.qryMsgPushList)) {
				// A refresh clears the old rows before page one is appended, so rows are not shown
				// twice.
				if (responseEntity.extraTag.equals("refresh")) {
					msgs.clear();
					lv.stopRefresh();
					lv.setRefreshTime(sdf.format(new Date()));
				}else if (responseEntity.extraTag.equals("load")) {
					lv.stopLoadMore();
				}
				getMessages(responseEntity.dataArray);
			}else if (responseEntity.tag.equals(NetWorkConfig.modifyMsgPush)) {
				openOrderActivityIfPossible(responseEntity);
			}else if (responseEntity.tag.equals(NetWorkConfig.deleteMsgPush)) {
				show("消息删除成功");
				// List.remove(Object) drops the first element equal to the extra tag, if there is
				// one.
				msgs.remove(responseEntity.extraTag);
				adatper.notifyDataSetChanged();
			}
		}else {
			if (responseEntity.tag.equals(NetWorkConfig.qryMsgPushList)) {
				if ("refresh".equals(responseEntity.extraTag)) {
					lv.stopRefresh();
				}else if ("load".equals(responseEntity.extraTag)) {
					lv.stopLoadMore();
					// Undoes the increment from onLoadMore so the next attempt asks for the same
					// page, never going below 1.
					if (pageIndex > 1) {
						pageIndex--;
					}
				}
			}else if (responseEntity.tag.equals(NetWorkConfig.deleteMsgPush)) {
				show("消息删除失败");
			}
		}	}

	private void openOrderActivityIfPossible(ResponseEntity responseEntity) {
		// Only an Integer extra tag carries an order state; any other value opens nothing.
		if (responseEntity.extraTag instanceof Integer) {
			int orderState = (Integer) responseEntity.extraTag;
			int position = 0;
			Intent intent = new Intent(this, AllOrdersActivity.class);
			switch (orderState) {
			case ORDER_PAYMENT:
				position =  1;
				break;
			case ORDER_RECEIVING:
				position = 2;
				break;
			case ORDER_EVALUATE:
				position = 3;
				break;
			}
			// States other than 1, 3 and 4 leave position at 0, so no screen opens; state 3, for
			// example, opens tab 2.
			if (position!=0) {
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}
	}
	private void getMessages(JSONArray dataArray) {
		Gson gson = new Gson();
		TypeToken<List<MessageEntity>> typeToken = new TypeToken<List<MessageEntity>>() {
		};
		List<MessageEntity> newMsgs = gson.fromJson(dataArray.toString(),
				typeToken.getType());
		// For example, 7 rows against a size of 10 turns load-more off; exactly 10 rows keeps it
		// on, even if no more remain.
		if (newMsgs.size()<PAGE_SIZE) { 
			lv.setPullLoadEnable(false);
		}else {
			lv.setPullLoadEnable(true);
		}
		msgs.addAll(newMsgs);
		if (msgs.size()==0) {
			// This text belongs to the list's empty view, so it shows only while msgs has no rows.
			tvNoMsgs.setText("没有更多的消息了.");
		}
		adatper.notifyDataSetChanged();
	}
	@Override
	public void onRefresh() {
		pageIndex = 1;
		getMessages("refresh");
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		getMessages("load");
	}
}
