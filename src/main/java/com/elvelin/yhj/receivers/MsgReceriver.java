/*
 * Broadcast receiver that takes the PushEntity from the newPushEntity extra of each received
 * intent and hands it to the listener given at construction.
 */
package com.elvelin.yhj.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvelin.yhj.entity.PushEntity;

/**
 * 接收 PushReceiver 发出的 "com.elvelin.yhj.newPushEntity" 广播，把其中的推送消息交给监听
 */
public class MsgReceriver extends BroadcastReceiver {

    private OnReceiveNewPushEntityListener listener;

    public MsgReceriver(OnReceiveNewPushEntityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields null, which the check below skips; a present extra of another
        // type would fail this cast.
        PushEntity pushEntity = (PushEntity) intent.getSerializableExtra("newPushEntity");
        if (pushEntity != null && listener != null) {
            listener.onReceiveNewPushEntity(pushEntity);
        }
    }

    public interface OnReceiveNewPushEntityListener {
        public void onReceiveNewPushEntity(PushEntity pushEntity);
    }
}
