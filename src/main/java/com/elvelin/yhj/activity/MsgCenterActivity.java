package com.elvelin.yhj.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.MessageEntity;
import com.elvelin.yhj.entity.MsgCenterItemEntity;
import com.elvelin.yhj.entity.PushEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.receivers.MsgReceriver;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterActivity extends BaseActivity {


    public static final int SALE2 = 3;
    public static final int SALE = 1;
    public static final int ORDER_PAYMENT = 1;
    public static final int ORDER_RECEIVING = 3;
    public static final int ORDER_EVALUATE = 4;
    public static final int PERSONAL = 2;
    public static final int ORDER = 0;
    public static String SP_MESSAGE = "messageHasRead";

    private LoginInfo loginInfo;

    private List<MsgCenterItemEntity> data = new ArrayList<>();
    private static String ORDER_TITLE = "订单通知";
    private static String SALE_TITLE = "促销活动";
    private static String PERSONAL_TITLE = "账户信息";
    private ListView lv;
    private BroadcastReceiver receiver;
    private MsgCenterAdapter adapter;
    private int orderState;
    private String orderId;
    private String saleUrl;
    private View backMsgCenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);

        lv = (ListView) findViewById(R.id.lvMsgCenter);
        backMsgCenter = findViewById(R.id.backMsgCenter);

        adapter = new MsgCenterAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(MsgCenterActivity.this,MessagesActivity.class);
                intent.putExtra("positionType",loginInfo == null ? PushEntity.TYPE_SALE : position); // 未登录时唯一的一行是促销
                startActivity(intent);

            }
        });

        backMsgCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.receiver = new MsgReceriver(new MsgReceriver.OnReceiveNewPushEntityListener() {
            @Override
            public void onReceiveNewPushEntity(PushEntity pushEntity) {
                updateByPushEntity(pushEntity);
            }
        });
        registerReceiver(receiver, new IntentFilter("com.elvelin.yhj.newPushEntity"));
    }


    @Override
    public void onResponse(ResponseEntity entity) {
        if (entity.status == 200) {
            if (entity.tag.equals(NetWorkConfig.qryMsgPushList))
                resolveResult(entity);
            else if (entity.tag.equals(NetWorkConfig.saleRequest))
                updateSaleByJson(entity);
            else if (entity.tag.equals(NetWorkConfig.hasNewMsgPush))
                updateNewsStatus(entity);

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        loginInfo = SaveInfoUnit.readIsLogin(this);
        initData();
        resumeData();
    }

    private void resolveResult(ResponseEntity entity) {


        int type = Integer.valueOf((String) entity.extraTag);

        if(entity.dataArray.length() != 0){
            Gson gson = new Gson();
            TypeToken<List<MessageEntity>> token = new TypeToken<List<MessageEntity>>() {
            };

            List<MessageEntity> messageEntities = gson.fromJson(entity.dataArray.toString(), token.getType());

            MessageEntity messageEntity = messageEntities.get(0);

            try {
                String s = URLDecoder.decode(messageEntity.content,"gbk");
                resolveContentJson(type,s);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    private void updateNewsStatus(ResponseEntity entity) {
        //hasNew
        try {
            int messageNum = entity.dataObj.getInt("hasNew");

            if (loginInfo != null) {
                if (messageNum == 0) {

                    if(entity.extraTag.equals("0")){
                        data.get(0).hasNew = false;
                    }else if(entity.extraTag.equals("1")){
                        data.get(1).hasNew = false;
                    }else if(entity.extraTag.equals("2")){
                        data.get(2).hasNew = false;
                    }

                } else {


                    if(entity.extraTag.equals("0")){
                        data.get(0).hasNew = true;
                        data.get(0).countNew = messageNum;
                    }else if(entity.extraTag.equals("1")){

                        SharedPreferences sp = getSharedPreferences(SP_MESSAGE, 0);

                        int size = sp.getAll().size();

                        int i = messageNum - size;
                        if(i <= 0){
                            data.get(1).hasNew = false;

                        }else{
                            data.get(1).hasNew = true;
                            data.get(1).countNew = i;

                        }

                    }else if(entity.extraTag.equals("2")){
                        data.get(2).hasNew = true;
                        data.get(2).countNew = messageNum;
                    }

                }
            } else {
                if (messageNum == 0) {
                    if(entity.extraTag.equals("1")){
                        data.get(0).hasNew = false;
                    }
                } else {

                    if(entity.extraTag.equals("1")){
                        SharedPreferences sp = getSharedPreferences(SP_MESSAGE, 0);

                        int size = sp.getAll().size();

                        int i = messageNum - size;
                        if(i <= 0){
                            data.get(0).hasNew = false;

                        }else{
                            data.get(0).hasNew = true;
                            data.get(0).countNew = i;


                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void resolveContentJson(int type, String s) throws JSONException {
        JSONObject json = new JSONObject(s);
        JSONObject data = json.getJSONObject("data");


        MsgCenterItemEntity entity = null;

        if (loginInfo != null) {
            entity = this.data.get(type);
        } else {
            if (type == 1) {       //无账号登录
                entity = this.data.get(0);
            }
        }


        if(entity != null){
            entity.content = data.getString("content");
            entity.content = entity.content.replace("<br />"," ");
            entity.content = entity.content.replace("<br/>"," ");
            entity.content = entity.content.replace("<br>"," ");
            entity.content = entity.content.replace("</br>"," ");

            adapter.notifyDataSetChanged();
        }

    }

    private void resumeData() {
        if (loginInfo != null) {
            int i = 0;
            Map<String, String> p = new HashMap<>();
            p.put("buyerId", loginInfo.buyerId);
            p.put("msgType", "" + i);
            p.put("pageIndex", "1");
            p.put("pageSize", "1");

            requestHelp.submitPost(false, NetWorkConfig.qryMsgPushList, p, "" + i);

            Map<String, String> p1 = new HashMap<>();
            p1.put("buyerId", loginInfo.buyerId);
            p1.put("msgType", "" + i);

            requestHelp.submitPost(false, NetWorkConfig.hasNewMsgPush, p1, "" + i);


        }
        int i = 1;
        Map<String, String> p = new HashMap<>();
        p.put("buyerId", loginInfo == null ? "123" : loginInfo.buyerId);
        p.put("msgType", "" + i);
        p.put("pageIndex", "1");
        p.put("pageSize", "1");

        requestHelp.submitPost(false, NetWorkConfig.qryMsgPushList, p, "" + i);

        Map<String, String> p1 = new HashMap<>();
        p1.put("buyerId",loginInfo == null ? "123" : loginInfo.buyerId);
        p1.put("msgType", "" + i);

        requestHelp.submitPost(false, NetWorkConfig.hasNewMsgPush, p1, "" + i);

        if (loginInfo != null) {
            i = 2;
            Map<String, String> p2 = new HashMap<>();
            p2.put("buyerId", loginInfo.buyerId);
            p2.put("msgType", "" + i);
            p2.put("pageIndex", "1");
            p2.put("pageSize", "1");

            requestHelp.submitPost(false, NetWorkConfig.qryMsgPushList, p2, "" + i);


            Map<String, String> p3 = new HashMap<>();
            p3.put("buyerId", loginInfo.buyerId);
            p3.put("msgType", "" + i);

            requestHelp.submitPost(false, NetWorkConfig.hasNewMsgPush, p3, "" + i);

        }
    }

    private void updateByPushEntity(PushEntity pushEntity) {
        MsgCenterItemEntity entity = null;
        int type = pushEntity.type == PushEntity.TYPE_SALE2 ? PushEntity.TYPE_SALE : pushEntity.type; // 活动消息(3)在促销一行

        if (loginInfo != null) {
            entity = this.data.get(type);
        } else {
            if (type == 1) {       //无账号登录
                entity = this.data.get(0);
            }
        }


        if (entity != null) {
            entity.content = pushEntity.content;
            entity.hasNew = true;
            adapter.notifyDataSetChanged();
        }

        switch (pushEntity.type) {
            case 0:
                orderState = pushEntity.orderState;
                orderId = pushEntity.orderId;
                break;
            case 1:
                saleUrl = pushEntity.url;
                break;
        }

    }

    private void updateSaleByJson(ResponseEntity entity) {

        try {
            MsgCenterItemEntity msgCenterItemEntity;
            if (loginInfo != null) {
                msgCenterItemEntity = this.data.get(1);
            } else {
                msgCenterItemEntity = this.data.get(0);
            }
            String title = entity.dataObj.getString("title");
            this.saleUrl = entity.dataObj.getString("URL");

            msgCenterItemEntity.content = title;
            msgCenterItemEntity.hasNew = false;
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void initData() {

        data.clear();

        if (loginInfo != null)
            data.add(new MsgCenterItemEntity(R.drawable.transport, ORDER_TITLE, null, false, 0));

        data.add(new MsgCenterItemEntity(R.drawable.sale, SALE_TITLE, null, false, 0));

        if (loginInfo != null)
            data.add(new MsgCenterItemEntity(R.drawable.personal, PERSONAL_TITLE, null, false, 0));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }


    class MsgCenterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public MsgCenterItemEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderMsgCenter holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_msg_center, parent, false);
                holder = new HolderMsgCenter();

                holder.icon = (ImageView) convertView.findViewById(R.id.IconItemMsgCenter);
                holder.hasNew = (TextView) convertView.findViewById(R.id.hasNewItemMsgCenter);
                holder.title = (TextView) convertView.findViewById(R.id.titleItemMsgCenter);
                holder.content = (TextView) convertView.findViewById(R.id.contentItemMsgCenter);


                convertView.setTag(holder);
            } else
                holder = (HolderMsgCenter) convertView.getTag();

            MsgCenterItemEntity entity = getItem(position);
            holder.icon.setImageResource(entity.IconResId);

            if (entity.hasNew) {
                holder.hasNew.setText(entity.countNew + "");
                holder.hasNew.setVisibility(View.VISIBLE);
            } else {
                holder.hasNew.setVisibility(View.GONE);
            }

            holder.title.setText(entity.title);

            if (entity.content != null)
                holder.content.setText(entity.content);
            else
                holder.content.setText("");

            return convertView;
        }

        class HolderMsgCenter {
            ImageView icon;
            TextView hasNew;
            TextView title;
            TextView content;
        }

    }

}
