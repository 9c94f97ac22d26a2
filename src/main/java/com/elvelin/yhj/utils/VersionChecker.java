/*
 * Asks a server whether a newer app version exists and prompts the user to update.
 * checkVersionTask stores the installed version name and sends it in a Volley request. On reply it
 * broadcasts a connection intent, parses the JSON with getUpdataInfo, and then shows the update
 * dialog, shows a "no new version" dialog, or calls the AfterCheckWithoutUpdating listener.
 * Request failures become toasts chosen by Volley error type. The showNoNewVersionDialog flag
 * marks a user-started check: in that case closing the update prompt just dismisses it, while an
 * automatic check offers exit instead and finishes the activity.
 */
package com.elvelin.yhj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.UpdateInfoEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {

	private String currentVersion;

	private Context context;

	private RequestQueue requestQueue;

	/**
	 * Set only when the context is a FragmentActivity; the dialogs use its fragment manager and
	 * finish it, so those paths need such a context.
	 */
	private FragmentActivity activity;

	/**
	 * Called when an automatic check finds no update; it may stay null.
	 */
	private AfterCheckWithoutUpdating onAfterCheckWithoutUpdatingListener;

	private LocalBroadcastManager localBroadcastManager;

	public VersionChecker(Context context) {
		this.context = context;
		if (context instanceof FragmentActivity) {
			this.activity = (FragmentActivity) context;
		}

		this.requestQueue = VolleySingleton.getInstance(context)
				.getRequestQueue();

		this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * 检查当前版本
	 * 
	 * @return 当前版本
	 * @throws NameNotFoundException
	 */
	public String getCurrentVersion() throws Exception {
		// Throws NameNotFoundException if the package can't be found; checkVersionTask catches
		// that and sends no request.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		return packInfo.versionName;

	}

	/**
	 * 解析更新信息
	 * 
	 * @param json
	 *            更新信息
	 * @return 没有新版本或解析失败时为null
	 */
	private UpdateInfoEntity getUpdataInfo(String json) {
		UpdateInfoEntity updateInfo = null;
		try {
			JSONObject container = new JSONObject(json);
			// An update exists only if status is the string "200" and data holds versionUrl; any
			// other reply, or a missing data, versionSize or version, gives null.
			if (container.getString("status").equals("200")) {
				JSONObject data = container.getJSONObject("data");
				if (data.has("versionUrl")) {
					updateInfo = new UpdateInfoEntity();
					updateInfo.versionUrl = data.getString("versionUrl");
					updateInfo.versionSize = data.getString("versionSize");
					updateInfo.version = data.getString("version");
					// Relies on checkVersionTask having set currentVersion before the request was
					// sent.
					updateInfo.currentVersion = currentVersion;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return updateInfo;
	}

	/**
	 * 检查更新任务
	 * 
	 * @param showNoNewVersionDialog
	 */
	public void checkVersionTask(final boolean showNoNewVersionDialog) {
		try {
			// Must come before the request, because the version goes into the query and is later
			// copied into the parsed result.
			currentVersion = getCurrentVersion();
			// With this constructor Volley sends a GET; the version parameter is appended directly
			// after versionInfo with no separator added here.
			StringRequest versionRequest = new StringRequest(
					NetWorkConfig.versionInfo + "version=" + currentVersion,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String json) {

							// Every successful reply, even one without an update, announces
							// connectivity through a local broadcast before parsing.
							localBroadcastManager.sendBroadcast(new Intent(
									".network.connection"));

							UpdateInfoEntity updateInfo = getUpdataInfo(json);

							if (updateInfo != null) {
								showUpdateDialog(updateInfo,
										showNoNewVersionDialog);
							} else {
								// 提示版本不用升级
								if (showNoNewVersionDialog) {
									showNoNewVersionDialog();
								} else if (onAfterCheckWithoutUpdatingListener != null) {
									// Only automatic checks notify the listener; a manual check
									// with no update ends at the dialog instead.
									onAfterCheckWithoutUpdatingListener
											.afterCheckWithoutUpdating();
								}
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// In Volley NoConnectionError is a subclass of NetworkError, so it
							// must be tested first, or its toast and no-connection broadcast would
							// never be reached.
							if (error instanceof NoConnectionError) {
								show(R.string.noConnectionError);

								localBroadcastManager.sendBroadcast(new Intent(
										".network.no_connection"));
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
					});
			requestQueue.add(versionRequest);
		} catch (Exception e) {
			// Reached when the installed version can't be read; nothing is sent and no callback
			// fires.
			Log.e("版本检查", "查询不到本地版本，请检查AndroidManifest.xml中android:versionName是否设置正确");
		}

	}

	public void show(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 版本不用升级，提示用户
	 */
	private void showNoNewVersionDialog() {
		DialogValue dialogValue = new DialogValue(
				activity.getSupportFragmentManager());
		dialogValue.addButton(context.getString(R.string.ok),
				new DialogListener() {

					@Override
					public void listener(DialogFragment dialog) {
						dialog.dismiss();
					}
				});
		dialogValue.setMessage(context.getString(R.string.version_update_no));
		dialogValue.show();
	}

	/**
	 * 显示升级提示
	 * 
	 * @param updateInfo
	 *            升级信息
	 * @param showNoNewVersionDialog
	 */
	private void showUpdateDialog(final UpdateInfoEntity updateInfo,
			final boolean showNoNewVersionDialog) {
		// OK opens NetWorkConfig.apkUrl with a view intent in whatever app handles it; the second
		// button depends on the check type.
		final DialogValue dialogValue = new DialogValue(
				activity.getSupportFragmentManager());
		dialogValue.addButton(context.getString(R.string.ok),
				new DialogListener() {

					@Override
					public void listener(DialogFragment dialog) {
						Uri uri = Uri.parse(NetWorkConfig.apkUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						PackageManager packageManager = context
								.getPackageManager();
						ComponentName cn = intent
								.resolveActivity(packageManager);
						// resolveActivity returns null when no installed app handles the address,
						// so a toast asks the user to contact support instead of calling
						// startActivity.
						if (cn == null) {
							Toast.makeText(context, "抱歉，由于您的手机不能访问下载地址，请您联系客服",
									Toast.LENGTH_LONG).show();
						} else {
							context.startActivity(intent);
						}
					}
				});
		// The label and the click action read the same flag, so they always match: cancel
		// dismisses, exit finishes the activity.
		dialogValue.addButton(
				context.getString(showNoNewVersionDialog ? R.string.cancle
						: R.string.exit), new DialogListener() {

					@Override
					public void listener(DialogFragment dialog) {
						if (showNoNewVersionDialog) {
							dialog.dismiss();
						} else {
							activity.finish();
						}
					}
				});
		// versionSize is read as bytes and shown in megabytes with two decimals, so "5242880"
		// becomes "5.00"; it must parse as a number.
		String versionSize = (new DecimalFormat("0.00")).format(Double
				.parseDouble(updateInfo.versionSize) / 1024 / 1024);
		dialogValue.setTitle(context.getString(R.string.version_update_title));
		// The format arguments are passed in the order new version, size, installed version.
		dialogValue.setMessage(context.getString(
				R.string.version_update_msg, updateInfo.version, versionSize,
				updateInfo.currentVersion));
		OnKeyListener l = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keycode, KeyEvent event) {
				switch (keycode) {
				case KeyEvent.KEYCODE_BACK:
					// Acts once per press, on key down, and mirrors the second button; returning
					// false leaves the event unconsumed.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (showNoNewVersionDialog) {
							arg0.dismiss();
						} else {
							activity.finish();
						}
					}

					break;
				}
				return false;
			}
			
		};
		dialogValue.showNotbeClosed(l);
	}

	/**
	 * 显示升级提示（2版本，不需要）
	 * 
	 * @param updateInfo
	 */
	private void showUpdateDialog2(final UpdateInfoEntity updateInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_version_update, null);

		View updateNotNow = (View) view.findViewById(R.id.updateNotNow);
		View updateNow = (View) view.findViewById(R.id.updateNow);

		TextView updateText = (TextView) view.findViewById(R.id.updateText);
		TextView updateSize = (TextView) view.findViewById(R.id.updateSize);

		String versionSize = (new DecimalFormat("0.00")).format(Double
				.parseDouble(updateInfo.versionSize) / 1024 / 1024);
		updateSize.setText("更新包的大小为:" + versionSize + "M");

		updateNotNow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.finish();
				}

			}
		});

		updateNow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse(NetWorkConfig.apkUrl);

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");

				// 优先用系统浏览器打开，不可用时交给任意能处理该地址的应用
				PackageManager packageManager = context.getPackageManager();
				ComponentName cn = intent
						.resolveActivity(packageManager);
				if (cn == null) {
					intent = new Intent(Intent.ACTION_VIEW, uri);
					cn = intent.resolveActivity(packageManager);
					if (cn == null) {
						Toast.makeText(context, "抱歉，由于您的手机不能访问下载地址，请您联系客服",
								Toast.LENGTH_LONG).show();
						return;
					}
				}

				context.startActivity(intent);
			}
		});
		builder.setCancelable(false);
		builder.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keycode, KeyEvent event) {
				switch (keycode) {
				case KeyEvent.KEYCODE_BACK:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (context instanceof Activity) {
							Activity activity = (Activity) context;
							activity.finish();
						}
					}

					break;
				}
				return false;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * The listener is read when the reply arrives, not when the request is sent, so setting it
	 * while a check is pending still takes effect.
	 */
	public void setOnAfterCheckWithoutUpdatingListener(
			AfterCheckWithoutUpdating onAfterCheckWithoutUpdatingListener) {
		this.onAfterCheckWithoutUpdatingListener = onAfterCheckWithoutUpdatingListener;
	}

	/**
	 * Callback for a finished automatic check that found no newer version.
	 */
	public interface AfterCheckWithoutUpdating {
		void afterCheckWithoutUpdating();
	}
}
