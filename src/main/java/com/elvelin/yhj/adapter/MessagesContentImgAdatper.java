/*
 * Shows message entries in two row layouts chosen by msgType. Type "3" uses a layout with a
 * network image whose click opens WebActivity with the message's url. Every other type uses a
 * layout whose click opens DailyPhoneActivity for the message's date. Each message's content is
 * URL-decoded as GBK, parsed as JSON, and read from its "data" object. Read state is stored in
 * SharedPreferences under the message id: rows show the isNew marker until clicked, and a click
 * stores true and sets item.isRead to "1".
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.DailyPhoneActivity;
import com.elvelin.yhj.activity.MsgCenterActivity;
import com.elvelin.yhj.activity.WebActivity;
import com.elvelin.yhj.entity.MessageEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.network.Requester;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesContentImgAdatper extends MessagesAdatper {
	private static final int MSG_TYPE_IMG_1 = 0;
	private static final int MSG_TYPE_IMG_2 = 1;
	private static final int[] VIEW_TYPES = new int[] { MSG_TYPE_IMG_1, MSG_TYPE_IMG_2 };
	private SharedPreferences sharedPreferences;
	private ImageLoader imageLoader;

	public MessagesContentImgAdatper(Context mContext, List<MessageEntity> list, Requester requestHelp) {
		super(mContext, list, requestHelp);
		// This is the same preferences file the click handlers write to, so a clicked message
		// shows as read when its row is next bound.
		sharedPreferences = mContext.getSharedPreferences(MsgCenterActivity.SP_MESSAGE, Context.MODE_PRIVATE);
		imageLoader = VolleySingleton.getInstance(mContext).getmImageLoader();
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
	public int getItemViewType(int position) {
		MessageEntity item = getItem(position);
		// Only msgType "3" gives the second layout; "1", null or any other value gives the first.
		if (!"1".equals(item.msgType) && "3".equals(item.msgType)) {
			return MSG_TYPE_IMG_2;
		}
		return MSG_TYPE_IMG_1;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;

		if (convertView == null) {
			switch (itemViewType) {
			case MSG_TYPE_IMG_1:
				convertView = inflater.inflate(R.layout.item_msgs_with_img_1, null);
				holder1 = new ViewHolder1();
				holder1.content = (TextView) convertView.findViewById(R.id.content);
				holder1.contentDetail = (TextView) convertView.findViewById(R.id.contentDetail);
				holder1.dailyPhone = (ImageView) convertView.findViewById(R.id.dailyPhone);
				holder1.img = (ImageView) convertView.findViewById(R.id.msgItemImg);
				holder1.time = (TextView) convertView.findViewById(R.id.time);
				holder1.isNew = convertView.findViewById(R.id.isNew);
				convertView.setTag(holder1);
				break;
			case MSG_TYPE_IMG_2:
				convertView = inflater.inflate(R.layout.item_msgs_with_img_2, null);
				holder2 = new ViewHolder2();
				holder2.content = (TextView) convertView.findViewById(R.id.content);
				holder2.img = (NetworkImageView) convertView.findViewById(R.id.msgItemImg);
				holder2.img.setDefaultImageResId(R.drawable.default_img);
				holder2.img.setErrorImageResId(R.drawable.default_img);
				holder2.time = (TextView) convertView.findViewById(R.id.time);
				holder2.isNew = convertView.findViewById(R.id.isNew);
				convertView.setTag(holder2);
				break;
			default:
				break;
			}
		} else {
			Object tag = convertView.getTag();
			if (tag instanceof ViewHolder1) {
				holder1 = (ViewHolder1) tag;
			} else if (tag instanceof ViewHolder2) {
				holder2 = (ViewHolder2) tag;
			}
		}

		final MessageEntity item = getItem(position);
		try {
			// The content arrives URL-encoded and must decode under GBK into a JSON object with a
			// "data" member.
			String contentJson = URLDecoder.decode(item.content, "gbk");
			// A message that was never clicked has no key and counts as unread.
			final boolean hasRead = sharedPreferences.getBoolean(item.id, false);
			JSONObject contentJSONObject = new JSONObject(contentJson);
			JSONObject dataJSONObject = contentJSONObject.getJSONObject("data");
			String content = dataJSONObject.optString("content");
			String createdTime = item.createdTime;
			// A time already in the yyyy-MM-dd HH:mm:ss pattern is kept as is; any other text must
			// be a form Date(String) accepts, and is reformatted into the pattern.
			try {
				sdf.parse(createdTime);
			} catch (ParseException e) {
				createdTime = sdf.format(new Date(createdTime));
			}
			// If title, url or picUrl is missing, JSONException skips the rest of the row. The row's
			// texts and click listener are then cleared.
			switch (itemViewType) {
			case MSG_TYPE_IMG_1:
				// The holder is copied into a final local so the anonymous listener can capture
				// it.
				final ViewHolder1 holder1temp = holder1;
				// INVISIBLE rather than GONE keeps the row layout the same for read and unread
				// messages.
				holder1.isNew.setVisibility(hasRead ? View.INVISIBLE : View.VISIBLE);
				holder1.time.setText(createdTime);
				holder1.content.setText(dataJSONObject.getString("title"));
				holder1.contentDetail.setText(content.replace("<br />", " ").replace("<br/>", " ").replace("<br>", " ").replace("</br>", " "));
				// a message without "url" is rejected as malformed
				dataJSONObject.getString("url");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder1temp.isNew.setVisibility(View.INVISIBLE);
						item.isRead = "1";
						SharedPreferences sharedPreferences = mContext.getSharedPreferences(MsgCenterActivity.SP_MESSAGE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean(item.id, true);
						// commit writes synchronously, so the read flag is stored before the next
						// activity starts.
						editor.commit();
						// The raw createdTime, not the reformatted one, is split at its first
						// space, and only the part before it is sent as "date".
						String date = item.createdTime.split(" ")[0];
						Intent intent = new Intent(mContext, DailyPhoneActivity.class);
						intent.putExtra("date", date);
						mContext.startActivity(intent);
					}
				});
				break;
			case MSG_TYPE_IMG_2:
				final ViewHolder2 holder2temp = holder2;
				holder2.isNew.setVisibility(hasRead ? View.INVISIBLE : View.VISIBLE);
				holder2.time.setText(createdTime);
				holder2.content.setText(content);
				final String url2 = dataJSONObject.getString("url");
				String picUrl = dataJSONObject.getString("picUrl");
				// While loading or after a failure, the view shows the default_img set when the
				// row was inflated.
				holder2.img.setImageUrl(picUrl, imageLoader);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder2temp.isNew.setVisibility(View.INVISIBLE);
						item.isRead = "1";
						SharedPreferences sharedPreferences = mContext.getSharedPreferences(MsgCenterActivity.SP_MESSAGE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean(item.id, true);
						editor.commit();
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("url", url2);
						mContext.startActivity(intent);
					}
				});
				break;
			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing the listener stops a recycled row from still opening the previous message.
			convertView.setOnClickListener(null);
			if (holder1 != null) {
				holder1.content.setText("");
				holder1.contentDetail.setText("");
				holder1.time.setText("");
			} else if (holder2 != null) {
				holder2.content.setText("");
				holder2.time.setText("");
				// A null url makes NetworkImageView drop any pending request for the reused view.
				holder2.img.setImageUrl(null, imageLoader);
			}
		}
		return convertView;
	}

	/**
	 * Holder for the first layout; all six views are looked up when the row is inflated.
	 */
	class ViewHolder1 {
		ImageView dailyPhone;
		ImageView img;
		TextView content;
		TextView contentDetail;
		TextView time;
		View isNew;
	}

	/**
	 * Holder for the second layout, whose image loads from picUrl through Volley.
	 */
	class ViewHolder2 {
		NetworkImageView img;
		TextView content;
		TextView time;
		View isNew;
	}
}
