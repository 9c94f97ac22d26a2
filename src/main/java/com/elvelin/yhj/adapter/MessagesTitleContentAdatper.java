/*
 * Renders push messages as two-line rows whose title and body come from one "content" string split
 * on underscores. That string is taken from the "data" object of a percent-encoded GBK JSON
 * payload. getView recycles rows through ViewHolder, normalises the timestamp, fills the texts and
 * attaches a click handler. The click marks the message read locally and posts modifyMsgPush with
 * the id and the buyerId read at construction. A long press always opens a delete confirmation
 * whose OK button posts deleteMsgPush.
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.yhj.R;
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

public class MessagesTitleContentAdatper extends MessagesAdatper {
	private LoginInfo loginInfo;
	
	public MessagesTitleContentAdatper(Context context, List<MessageEntity> list, Requester requestHelp) {
		super(context, list, requestHelp);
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
			view = inflater.inflate(R.layout.item_msgs_title_content, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.isNew = (View) view.findViewById(R.id.isNew);
			view.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		final MessageEntity messageEntity = getItem(position);
		String createdTime = messageEntity.createdTime;
		
		try {
			// Only tests the format; a string sdf rejects goes through the Date(String)
			// constructor and is reformatted with sdf.
			sdf.parse(createdTime);
		} catch (ParseException e) {
			createdTime = sdf.format(new Date(createdTime));
		}
		
		try {
			String contentJson = URLDecoder.decode(messageEntity.content, "gbk");
			JSONObject dataJsonObject = new JSONObject(contentJson).getJSONObject("data");
			String content = dataJsonObject.optString("content");
			// Exactly two parts give title and body: "Notice_Shop closed" becomes title "Notice"
			// and body "Shop closed", with the time slot showing createdTime up to its first
			// space. Any other count, such as "Notice" alone or "a_b_c", shows only the first part
			// as title and moves that date into the body line.
			String[] contentToSplit = content.split("_");
			if (contentToSplit.length == 2) {
				holder.title.setText(contentToSplit[0]);
				holder.content.setText(contentToSplit[1]);
				holder.time.setText(createdTime.split(" ")[0]);
			} else {
				holder.title.setText(contentToSplit[0]);
				holder.content.setText(createdTime.split(" ")[0]);
				holder.time.setText("");
			}
			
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
			
		} catch (Exception e) {
			e.printStackTrace();
			holder.title.setText("");
			holder.content.setText("");
			holder.time.setText("");
			view.setOnClickListener(null);
		}
		// Set outside the try so the unread dot is right even for rows whose payload failed.
		holder.isNew.setVisibility(messageEntity.isRead.equals("1") ? View.INVISIBLE : View.VISIBLE);
		
		setViewLongClickListener(view, messageEntity);
		return view;
	}
	
	/**
	 * Holds the row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
		View isNew ;
	}
	
	/**
	 * TODO 设置长按监听事件
	 * @param view
	 * @param messageEntity
	 */
	private void setViewLongClickListener(View view, final MessageEntity messageEntity){
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				createDeleteDialog();
				// Always consumed, so a long press never also fires the click handler.
				return true;
			}
			
			private void createDeleteDialog(){
				try {
					String contentJson = URLDecoder.decode(messageEntity.content, "gbk");
					// The dialog appears only when "data" and its "content" string exist;
					// otherwise the JSONException is logged.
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
	
}
