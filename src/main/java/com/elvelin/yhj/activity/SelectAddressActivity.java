/*
 * Address picker for the logged-in buyer: it lists saved addresses, opens NewAddressActivity to
 * add one, and returns a tapped address to the caller. onResume posts the buyer id to the address
 * URL each time the screen becomes visible, so an address added elsewhere shows up on return.
 * onResponse overrides the base activity's callback and receives replies tagged with their request
 * URL. It passes the address array to resolveAddress, which fills the adapter or shows the empty
 * view.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.SelectAddressAdatper;
import com.elvelin.yhj.entity.AddressInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SelectAddressActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_left,btn_add_new_addr;
    private TextView tv_title;

    private ListView lv;
    private SelectAddressAdatper adatper;
    private RelativeLayout rl_no_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_main_activity);

        // Views must be bound before listeners are attached and before initData sets the title and
        // adapter.
        initView();
        setListener();
        initData();

    }
    public void initView(){
        tv_title=(TextView)findViewById(R.id.tv_title);
        btn_left=(Button)findViewById(R.id.btn_left);
        lv=(ListView)findViewById(R.id.lv);
        btn_add_new_addr=(Button)findViewById(R.id.btn_add_new_addr);
        rl_no_address=(RelativeLayout)findViewById(R.id.rl_no_address);

    }
    public void setListener(){
        btn_left.setOnClickListener(this);
        btn_add_new_addr.setOnClickListener(this);
    }
    public void initData(){
        tv_title.setText(getString(R.string.address_management));

        adatper=new SelectAddressAdatper(this);

        // Tapping an address puts it, as a Serializable under "result", into the launching intent.
        // It then returns that intent with RESULT_OK and closes.
        adatper.setAdatperAction(new SelectAddressAdatper.AdatperAction() {
            @Override
            public void onClick(AddressInfo addressInfo) {

                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", addressInfo);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        lv.setAdapter(adatper);
    }
    @Override
    protected void onResume() {
        super.onResume();

        Map<String, String> params = new HashMap<String, String>();
        // The buyer id comes from the saved login info read through SaveInfoUnit.
        params.put("buyerId", SaveInfoUnit.readIsLogin(this).buyerId);
        requestHelp.submitPost(false, NetWorkConfig.addressUrl,
                params);

        // The loader is closed in onResponse when a reply arrives.
        showLoading();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_add_new_addr:
                Intent intent=new Intent(this,NewAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_left:
                finish();
                break;
        }
    }


    @Override
    public void onResponse(ResponseEntity responseEntity) {
        stopLoading();

        String tag = responseEntity.tag;

        // Replies with any status other than 200 leave the list as it was. The three handled tags,
        // list, delete and set-default, all carry an address array and are treated the same way.
        if (responseEntity.status == 200) {
            if (tag.equals(NetWorkConfig.addressUrl)) {
                resolveAddress(responseEntity.dataArray);
                // 删除地址
            } else if (tag.equals(NetWorkConfig.delAddrUrl)) {
                resolveAddress(responseEntity.dataArray);

                // 设置首要地址
            } else if (tag.equals(NetWorkConfig.setDefalutAddressUri)) {
                resolveAddress(responseEntity.dataArray);
            }
        }
    }
    /**
     * Gson needs the TypeToken to produce ArrayList<AddressInfo> rather than raw maps. A non-empty
     * list is shown and handed to the adapter. Otherwise the list is hidden and rl_no_address is
     * shown.
     */
    public void resolveAddress(JSONArray jsonArray){


        Gson gson=new Gson();
        TypeToken<ArrayList<AddressInfo>> typeToken=new TypeToken<ArrayList<AddressInfo>>(){};
        ArrayList<AddressInfo> addressInfos=gson.fromJson(jsonArray.toString(),typeToken.getType());

        if(addressInfos!=null&&addressInfos.size()>0){
            lv.setVisibility(View.VISIBLE);
            rl_no_address.setVisibility(View.GONE);

            adatper.setData(addressInfos);

        }else{
            lv.setVisibility(View.GONE);
            rl_no_address.setVisibility(View.VISIBLE);
        }


    }



}
