/*
 * Lets the user point the app at another server, either through a text field with address
 * suggestions or through preset buttons. Every path ends in updateIp, which writes the shared
 * NetWorkConfig.IP, calls updateUrls, closes this screen and starts WelcomeActivity so the app
 * starts over with the new base. Cancel only resets the text field and does not close the screen.
 */
package com.elvelin.yhj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.network.NetWorkConfig;

public class IPConfigActivity extends Activity implements View.OnClickListener {
    private AutoCompleteTextView et;
    private View changeIpOk;
    private View changeIpNo;
    private ArrayAdapter<String> adapter;
    private View ip_120_24_101_105;
    private View ip_www_welvenex_com_cn;
    private View ip_172_18_3_77;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_config);
        initView();
        initListener();
    }

    private void initListener() {
        changeIpOk.setOnClickListener(this);
        changeIpNo.setOnClickListener(this);
        ip_120_24_101_105.setOnClickListener(this);
        ip_www_welvenex_com_cn.setOnClickListener(this);
        ip_172_18_3_77.setOnClickListener(this);
    }

    private void initView() {
        et = (AutoCompleteTextView) findViewById(R.id.changeIpEt);
        changeIpOk = findViewById(R.id.changeIpOk);
        changeIpNo = findViewById(R.id.changeIpNo);
        ip_120_24_101_105 = findViewById(R.id.ip_120_24_101_105);
        ip_www_welvenex_com_cn = findViewById(R.id.ip_www_welvenex_com_cn);
        ip_172_18_3_77 = findViewById(R.id.ip_172_18_3_77);
        et.setText(NetWorkConfig.IP.replace("http://", "").replace("/", ""));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{"172.18.3.77","203.0.113.105:8080","www.mall-cn.example"});
        et.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == changeIpOk) {
            String ip = et.getText().toString().trim();
            if (!TextUtils.isEmpty(ip)) {
                updateIp("http://"+ip + "/");
            } else {
                // Blank input leaves the configuration unchanged and keeps the screen open.
                Toast.makeText(this, "请输入ip", Toast.LENGTH_SHORT).show();
            }
        } else if (v == changeIpNo) {
            // Cancel only restores the field to the saved address; nothing is written.
            et.setText(NetWorkConfig.IP.replace("http://", "").replace("/", ""));
        }else if (v==ip_120_24_101_105) {
            updateIp("http://203.0.113.105:8080/");
        }else if (v==ip_www_welvenex_com_cn) {
            updateIp("http://www.mall-cn.example/");
        }else if (v==ip_172_18_3_77) {
            updateIp("http://172.18.3.77/");
        }
    }

    private void updateIp(String ip) {
        NetWorkConfig.IP = ip;
        // updateUrls must follow the assignment so derived URLs use the new base before
        // WelcomeActivity starts.
        NetWorkConfig.updateUrls();
        finish();
        startActivity(new Intent(this, WelcomeActivity.class));
    }

}
