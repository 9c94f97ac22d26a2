package com.elvelin.yhj.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.utils.VersionChecker;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingActivity extends BaseActivity {

	/**
	 * Compared with the exact dialog text, with no trimming.
	 */
	private static final String IP_SETTING_PWD = "<INTERNAL_SETTING_PASSWORD>";
	private VersionChecker vc;
	private TextView oldVersion;
	public static final int SAHRE = 0;
	public static final int COPYRIGHT = 1;
	public static final int VERSION = 2;
	private View backSetting,addressNsafe,share,copyright,version,logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		backSetting = findViewById(R.id.backSetting);
		addressNsafe = findViewById(R.id.addressNsafe);
		share = findViewById(R.id.share);
		copyright = findViewById(R.id.copyright);
		version = findViewById(R.id.version);
		oldVersion = (TextView)findViewById(R.id.oldVersion);
		logout = findViewById(R.id.logout);
		View internalSetting = findViewById(R.id.internalSetting);
		internalSetting.setOnClickListener(new OnClickListener() {
			// Belongs to this one listener and lasts as long as the activity; it is never reset
			// after the dialog opens.
			int count = 0;
			@Override
			public void onClick(View v) {
				count++;
				// For example, taps 10, 20 and 30 open the dialog, while tap 11 does nothing.
				if(count % 10 != 0)return;//每点击10次弹出一次
				View dialog = getLayoutInflater().inflate(R.layout.dialog_internal_confirm, null);
				final AlertDialog dialog2 = new AlertDialog.Builder(SettingActivity.this).create();
				// Zero spacing lets the inflated layout fill the dialog.
				dialog2.setView(dialog,0,0,0,0);
				final EditText internalConfirmPWD = (EditText)dialog.findViewById(R.id.internalConfirmPWD);
				View internalConfirmOk = dialog.findViewById(R.id.internalConfirmOk);
				View internalConfirmNo = dialog.findViewById(R.id.internalConfirmNo);
				internalConfirmOk.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						if(internalConfirmPWD.getText().toString().equals(IP_SETTING_PWD)){
							Intent changeIP = new Intent(SettingActivity.this,ChangeIpActivity.class);
							startActivity(changeIP);
							// The dialog closes only on a match; a wrong password shows a message
							// and leaves it open for another try.
							dialog2.dismiss();
						}else{
							show("密码错误");
						}
					}
				});
				internalConfirmNo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog2.dismiss();
					}
				});
				dialog2.show();
			}
		});
		backSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogValue dialogValue=new DialogValue(getSupportFragmentManager());
				dialogValue.addButton(getString(R.string.ok), new DialogListener() {
					@Override
					public void listener(DialogFragment dialog) {
						dialog.dismiss();
						// Clears both the saved login and the cached YHJApplication.loginInfo, so
						// neither can restore the session. It then detaches the user from crash
						// reports and announces ".logout" to receivers registered with
						// LocalBroadcastManager.
						SaveInfoUnit.clearLoginInfo(SettingActivity.this);
						YHJApplication.loginInfo = null;
						CrashReport.setUserId(null);
						LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent(".logout"));
						finish();
					}
				});
				dialogValue.addButton(getString(R.string.cancle), new DialogListener() {
					@Override
					public void listener(DialogFragment dialog) {
						dialog.dismiss();
					}
				});
				dialogValue.setMessage("确定要退出吗？");
				dialogValue.show();
			}
		});
		vc = new VersionChecker(this);
		String currentVersion = "";
		// If the version can't be read, the label is left blank.
		try {
			currentVersion = vc.getCurrentVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		oldVersion.setText(currentVersion);
		addressNsafe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,AccountManagerActivity.class);
				startActivity(intent);
			}
		});
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SettingActivity.this,ShareActivity.class));
			}
		});

		copyright.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,CopyrightActivity.class);
				startActivity(intent);
			}
		});

		version.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show(R.string.version_update_checking);
				checkUpdate();
			}

			private void checkUpdate(){
				// Allows the check on any network and turns off the automatic popup, so the
				// listener below decides what to show.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);

				//设置版本更新监听器
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
						// Any status other than 0, 1 or 3 passes without a message.
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
							break;
						case 1: // has no update
							show("当前已经是最新版本");
							break;
						case 3: // time out
							show("版本检查超时");
							break;
						}
					}
				});
				UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
					
					@Override
					public void onClick(int status) {
						// Statuses 5 and 6 from the update dialog both close the settings screen;
						// any other status leaves it open.
						switch (status) {
						case 5:
						    finish();
						    break;
						case 6:
						    finish();
						    break;
						}
						
					}
				});
				
				UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
					@Override
					public void OnDownloadStart() {

					}
					@Override
					public void OnDownloadUpdate(int progress) {

					}
					@Override
					public void OnDownloadEnd(int result, String file) {
						// Installs only when the download reports result 1, using the path it
						// gives.
						if(result == 1){
							UmengUpdateAgent.startInstall(getApplicationContext(), new File(file));
						}
					}
				});

				// All three listeners are registered above before the check starts, so its outcome
				// reaches them.
				UmengUpdateAgent.forceUpdate(SettingActivity.this);
			}
		});
	}
}
