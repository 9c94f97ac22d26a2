// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice), a device-and-server push
// service that can't be had here. startWork binds at once: it sends the app's own receiver (the
// PushMessageReceiver that the manifest registers for ACTION_RECEIVE in the app's package) a bind
// broadcast that onReceive hands to onBind(context, 0, appId, userId, channelId, requestId).
// It reports: appId = the api key given; userId and channelId = random numbers made on the first
// bind and kept in the "baidu_push_standin" preferences, so they stay the same across starts, as a
// device's do; requestId = a new random number for each call.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {

    private static final String PREFS = "baidu_push_standin";
    private static final Random random = new Random();

    /** loginType: how the app signs in to the push service (0 by api key). */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = sp.getString("userId", null);
        String channelId = sp.getString("channelId", null);
        if (userId == null || channelId == null) {
            userId = randomDigits(18);
            channelId = randomDigits(19);
            sp.edit().putString("userId", userId).putString("channelId", channelId).commit();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, randomDigits(10));
        context.sendBroadcast(intent);
    }

    private static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder(length);
        sb.append(1 + random.nextInt(9));
        while (sb.length() < length) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
