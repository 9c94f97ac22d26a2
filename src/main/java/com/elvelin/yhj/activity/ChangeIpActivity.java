/*
 * Lets the user switch the server base address at runtime, either by choosing one of several
 * preset radio options or by typing one. The OK handler turns the selection into a string, writes
 * it to the shared static NetWorkConfig.IP with a trailing slash, and then calls
 * NetWorkConfig.updateUrls. Both buttons close the screen whether or not anything changed.
 */
package com.elvelin.yhj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.network.NetWorkConfig;

public class ChangeIpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_ip);
		//动态改变ip
		final RadioGroup changeIpRg = (RadioGroup) findViewById(R.id.changeIpRg);
		final TextView changeIpCurrentIp = (TextView) findViewById(R.id.changeIpCurrentIp);
		final View changeIpOk = findViewById(R.id.changeIpOk);
		final View changeIpNo = findViewById(R.id.changeIpNo);
		final EditText changeIpEt = (EditText) findViewById(R.id.changeIpEt);
		// Reads NetWorkConfig.IP once at creation, so the label shows the address that was in
		// effect before any change made here.
		changeIpCurrentIp.setText("当前的ip为:"+NetWorkConfig.IP);
		//确定按钮 点击事件
		changeIpOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取选中的RadioButton的id
				int checkedId = changeIpRg.getCheckedRadioButtonId();
				
				// ip stays null if no radio button is checked, because the checked id then matches
				// no case and falls to default; that leads to the error toast.
				String ip = null;
				switch (checkedId) {
				case R.id.ip_202_104_127_216:
					ip = "http://203.0.113.216";
					break;
				case R.id.ip_www_welvenex_com:
					ip = "http://www.mall.example";
					break;
				case R.id.ip_172_18_3_32:
					ip = "http://172.18.3.32:8000";
					break;
				case R.id.ip_172_18_3_77:
					ip = "http://172.18.3.77";
					break;
				case R.id.changeIpFromEt:
					ip = changeIpEt.getText().toString();
					// Whitespace-only input counts as no choice, but non-blank input is kept
					// exactly as typed, without trimming.
					if (ip.trim().length() == 0) {
						ip = null;
					}
					break;

				default:
					break;
				}
				// The slash is appended here, which is why the presets leave it off; updateUrls
				// has to run after the assignment so derived URLs pick up the new base.
				if (ip!=null) {
					//设置IP向后台发送数据时需要
					NetWorkConfig.IP = ip+"/";
					
					NetWorkConfig.updateUrls();
					Toast.makeText(ChangeIpActivity.this, "ip修改成功:"+ip, Toast.LENGTH_LONG).show();
					finish();
				}else {
					// A null choice leaves NetWorkConfig untouched, but the screen still closes.
					Toast.makeText(ChangeIpActivity.this, "ip错误，未修改", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		//取消按钮 点击事件
		changeIpNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
