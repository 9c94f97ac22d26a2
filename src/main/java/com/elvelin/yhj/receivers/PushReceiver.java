/*
 * Handles Baidu push callbacks: a successful bind stores an "ok" bind flag and the channel id in
 * default shared preferences, an unbind sets the flag to "not", and hasBind reads the flag back.
 * Each incoming message is parsed into a PushEntity. Type 100 clears the stored login and sends a
 * local ".logout" broadcast. Other messages post a system notification and broadcast the entity
 * inside the app package, but only when a login is stored or the type is 1 or 3. The
 * notification's tap opens a screen built with a TaskStackBuilder, and the remaining callbacks do
 * nothing.
 */
package com.elvelin.yhj.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.DailyPhoneActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.MessagesActivity;
import com.elvelin.yhj.activity.MsgCenterActivity;
import com.elvelin.yhj.activity.WebActivity;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.PushEntity;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

public class PushReceiver extends PushMessageReceiver {

	/**
	 * Re-read from saved storage at the start of each onMessage; null means no stored login, which
	 * limits which message types reach the user.
	 */
	private LoginInfo loginInfo;

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.e("百度云推送", responseString);
		// Only a bind with error code 0 and a non-null channel id is recorded; a failed bind
		// leaves the stored flag and channel id as they were.
		if (errorCode == 0 && channelId != null) {
			setBind(context, true);
			{
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("channelId", channelId);
				// commit writes synchronously, so the channel id is stored before onBind returns.
				editor.commit();
			}
		}
	}


	/**
	 * Indexed directly by the message type: 0 orders, 1 daily phone, 2 account status, 3 activity.
	 */
	private static final String[] NOTIFICATION_TITLES = { "订单消息",
			"每日一机", "账户状态消息", "活动消息" };

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {



		loginInfo = SaveInfoUnit.readIsLogin(context);
		PushEntity pushEntity = new PushEntity();
		pushEntity.getPushEntity(message);
		// type 100: the account was logged in on another device
		if(100 == pushEntity.type){
			SaveInfoUnit.clearLoginInfo(context);
			YHJApplication.loginInfo = null;
			Intent intent = new Intent(".logout");
			intent.putExtra("extra", "showDialogLoginOtherDevice");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}else if(loginInfo != null||(1 == pushEntity.type) ||(3 == pushEntity.type)){
			makeNotification(context, pushEntity);
			makeNotificationWhenScreenOff(context, pushEntity);
			sendBroadCast(context,pushEntity);
		}

		
		
	}

	private void makeNotificationWhenScreenOff(Context context, PushEntity pushEntity){
	}

	private void sendBroadCast(Context context, PushEntity pushEntity) {
		Intent intent=new Intent("com.elvelin.yhj.newPushEntity");
		// setPackage limits delivery to receivers inside this app; the entity travels as the
		// "newPushEntity" extra.
		intent.setPackage(context.getPackageName());
		intent.putExtra("newPushEntity",pushEntity);
		context.sendBroadcast(intent);

	}
	


	private void makeNotification(Context context, PushEntity pushEntity) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.icon);
		// The title comes from the type, so type 1 uses the second entry of NOTIFICATION_TITLES.
		mBuilder.setContentTitle(NOTIFICATION_TITLES[pushEntity.type]);
		mBuilder.setContentText(pushEntity.content);


		PendingIntent pendingIntent;

			if (pushEntity.type == 0) {

					Intent intent = new Intent(context, AllOrdersActivity.class);

					// Maps the order state to the tab index passed to AllOrdersActivity: state 1
					// gives 1, 3 gives 2, 4 gives 3, and any other state (for example 2) keeps 0.
					int num=0;
					switch (pushEntity.orderState){
						case 1:
							num=1;
							break;
						case 3:
							num=2;
							break;
						case 4:
							num=3;
							break;
					}
					intent.putExtra("position", num);
					intent.putExtra("id", pushEntity.id);
					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(context);

					// addParentStack inserts the manifest-declared parent chain of
					// MsgCenterActivity beneath the target intent, so Back from the opened screen
					// returns through those activities instead of leaving the app.
					stackBuilder.addParentStack(MsgCenterActivity.class);

					stackBuilder.addNextIntent(intent);

					// FLAG_UPDATE_CURRENT makes a matching existing pending intent take the new
					// extras rather than keep old ones.
					pendingIntent = stackBuilder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);

			} else if (pushEntity.type == 2) {

					Intent intent = new Intent(context, MessagesActivity.class);
					intent.putExtra("positionType", 2);

					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(context);

					stackBuilder.addParentStack(MsgCenterActivity.class);

					stackBuilder.addNextIntent(intent);

					pendingIntent = stackBuilder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);

			} else if (pushEntity.type == 1) {

					Intent intent = new Intent(context, DailyPhoneActivity.class);

					intent.putExtra("setHasRead", true);
					intent.putExtra("id", pushEntity.id);

					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(context);

					stackBuilder.addParentStack(MainActivity.class);

					stackBuilder.addNextIntent(intent);

					pendingIntent = stackBuilder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);

			} else {

					// Every type other than 0, 1 and 2 lands here and opens the message URL in
					// WebActivity.
					Intent intent = new Intent(context, WebActivity.class);

					intent.putExtra("url", pushEntity.url);
					intent.putExtra("setHasRead", true);
					intent.putExtra("id", pushEntity.id);
					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(context);

					stackBuilder.addParentStack(MainActivity.class);

					stackBuilder.addNextIntent(intent);

					pendingIntent = stackBuilder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);

			}
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mBuilder.setAutoCancel(true);
		// The notification id is the message type, so a second message of the same type replaces
		// the first notification instead of adding another; two order messages leave one visible.
		notificationManager.notify(pushEntity.type, mBuilder.build());

	}



	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {


	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {


	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
	

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;

		Log.e(TAG, responseString);

		// The flag is cleared only when the unbind succeeded.
		if (errorCode == 0) {
			setBind(context, false);
		}

	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {


	}

	/**
	 * Writes "ok" when bind is true and "not" otherwise under bind_flag, which hasBind reads.
	 */
	public static void setBind(Context context, boolean bind) {
		String flag = "not";
		if (bind)
			flag = "ok";
		{
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("bind_flag", flag);
			editor.commit();
		}
	}

	public static boolean hasBind(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key reads as "", which is not "ok", so a device that never bound counts as
		// unbound.
		String flag = sp.getString("bind_flag", "");
		if ("ok".equalsIgnoreCase(flag)) {
			return true;
		}
		return false;
	}

}
