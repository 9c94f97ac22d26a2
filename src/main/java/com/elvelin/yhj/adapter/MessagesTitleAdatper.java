/*
 * Renders push messages as single-line rows, each built from a percent-encoded GBK JSON payload
 * whose "data" object supplies the shown text. getView recycles rows through ViewHolder and
 * normalises the timestamp. It then hands the decoded payload to resolveContent, which fills the
 * text and attaches a click handler for message types 0 and 2. A click marks the entity read in
 * memory and posts modifyMsgPush through the shared requester. A long press on any type but 1
 * opens a delete confirmation that posts deleteMsgPush, and the buyer read at construction
 * supplies buyerId for every read request.
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.OrderEvaluateDetailsActivity;
import com.elvelin.yhj.activity.OrderPaymentDetailsActivity;
import com.elvelin.yhj.activity.OrderReceivingDetailsActivity;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.MessageEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.network.Requester;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesTitleAdatper extends MessagesAdatper {
	private LoginInfo loginInfo;
	
	public MessagesTitleAdatper(Context context, List<MessageEntity> list, Requester requestHelp) {
		super(context, list, requestHelp);
		// Read once here, so buyerId reflects the login at the time the adapter was built.
		loginInfo = SaveInfoUnit.readIsLogin(mContext);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public MessageEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_msgs_lv, null);
			holder = new ViewHolder();
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.isNew = (View) view.findViewById(R.id.isNew);
			view.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		final MessageEntity messageEntity = getItem(position);
		String createdTime = messageEntity.createdTime;
		// The parse result is discarded; it only tests the format. A string sdf rejects is read by
		// the Date(String) constructor and reformatted with sdf, so the row shows sdf's layout
		// either way.
		try {
			sdf.parse(createdTime);
		} catch (ParseException e) {
			createdTime = sdf.format(new Date(createdTime));
		}
		
		// Reset before decoding because the view may be recycled: if decoding fails or the message
		// type sets nothing, the row must not keep the previous message's text or click action.
		holder.content.setText("");
		view.setOnClickListener(null);
		// Stays 0 if decoding or the number parse throws, and a type of 0 makes a long press open
		// the delete dialog.
		int type = 0;
		try {
			String contentJson = URLDecoder.decode(messageEntity.content, "gbk");
			
			// msgType must be a decimal string; a non-numeric value throws and is only logged,
			// leaving the row blank apart from the time and the unread dot.
			type = Integer.valueOf(messageEntity.msgType);
			resolveContent(type, messageEntity, contentJson, view, holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The dot shows for any isRead value other than "1".
		holder.isNew.setVisibility(messageEntity.isRead.equals("1") ? View.INVISIBLE : View.VISIBLE);
		holder.time.setText(createdTime);
		
		setViewLongClickListener(view, messageEntity, type);
		
		return view;
	}
	
	/**
	 * TODO 设置长按监听事件
	 * @param view
	 * @param messageEntity
	 * @param type
	 */
	private void setViewLongClickListener(View view, final MessageEntity messageEntity, final int type){
		// Returning false for type 1 leaves the long press unconsumed, so no dialog appears; every
		// other type consumes it and shows the dialog.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				boolean ok = true;
				if (type == 1) {
					ok = false;
				}else {
					createDeleteDialog();
				}
				return ok;
			}
			
			private void createDeleteDialog(){
				try {
					String contentJson = URLDecoder.decode(messageEntity.content, "gbk");
					// The decoded payload must have a "data" object holding a "content" string; if
					// either is missing, the JSONException is logged and no dialog is shown.
					JSONObject dataJsonObject = new JSONObject(contentJson).getJSONObject("data");
					dataJsonObject.getString("content");
					DialogValue dialogValue = new DialogValue(((FragmentActivity)mContext).getSupportFragmentManager());
					dialogValue.addButton(mContext.getString(R.string.ok), new DialogListener() {
						
						@Override
						public void listener(DialogFragment df) {
							requestRemoveMsg();
							df.dismiss();
						}
						
						private void requestRemoveMsg(){
							Map<String, String> requestParams = new HashMap<String, String>();
							requestParams.put("id", messageEntity.id);
							requestHelp.submitPost(false, NetWorkConfig.deleteMsgPush, requestParams, messageEntity);
						}
					});
					dialogValue.addButton(mContext.getString(R.string.cancle), new DialogListener() {
						
						@Override
						public void listener(DialogFragment df) {
							df.dismiss();
						}
					});
					dialogValue.setTitle("您确定要删除这条消息吗？");
					dialogValue.setMessage("");
					dialogValue.show();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * TODO 解析数据
	 * @param type 消息类型
	 * @param messageEntity
	 * @param contentJson
	 * @throws JSONException
	 */
	private void resolveContent(int type, final MessageEntity messageEntity, String contentJson, View view, final ViewHolder holder) throws JSONException{
		// Throws JSONException when "data" is missing; getView catches it, so the row keeps the
		// blank text set there.
		JSONObject dataJsonObject = new JSONObject(contentJson).getJSONObject("data");
		// optString yields "" when "content" is absent, so rows of types 0 and 2 still render.
		final String content = dataJsonObject.optString("content");
		switch (type) {
		case 0:
			holder.content.setText(content);

			//点击事件
			final int orderState = dataJsonObject.getInt("orderState");
			dataJsonObject.getString("orderId");
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//修改图标
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", messageEntity.id);
					params.put("buyerId", loginInfo.buyerId);
					// The dot is hidden and isRead is flipped locally before the request, so the
					// change shows at once and survives recycling whatever the server replies.
					holder.isNew.setVisibility(View.INVISIBLE);
					messageEntity.isRead = "1";
					// orderState goes to the requester as an extra argument beside the form
					// fields.
					requestHelp.submitPost(false, NetWorkConfig.modifyMsgPush, params, orderState);
				}
			});
			break;
		case 2:
			holder.content.setText(content);
			// Type 2 sends the same read request as type 0 but without the extra argument.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.isNew.setVisibility(View.INVISIBLE);
					messageEntity.isRead = "1";
					//发送更改请求
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", messageEntity.id);
					params.put("buyerId", loginInfo.buyerId);
					requestHelp.submitPost(false, NetWorkConfig.modifyMsgPush, params);
				}
			});
			break;
		// Any other type, 1 included, shows no content text and has no click action.
		default:
			break;
		}
	}
	
	/**
	 * Holds the row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView content ;
		TextView time ;
		View isNew ;
	}
	
	/**
	 * TODO 获得该类订单的item
	 * @param orderState
	 * @return
	 */
	private Class getOrderActivity(int orderState){
		Class orderActivity = null;
		switch (orderState) {
		case 1://待付款
			orderActivity  = OrderPaymentDetailsActivity.class;
			break;
		case 3://待收货
			orderActivity = OrderReceivingDetailsActivity.class; 
			break;
		case 4://待评价
			orderActivity = OrderEvaluateDetailsActivity.class;
			break;
		}
		return orderActivity;
	}
}
