// Stand-in for ShareSDK's entry point (cn.sharesdk.framework), a share service that can't be had here.
// initSDK keeps the application context; getPlatform gives the platform of a name ("Wechat",
// "WechatMoments" or "ShortMessage"), or null for another name. See Platform.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat(appContext);
        } else if ("WechatMoments".equals(name)) {
            return new Platform(appContext, name, Wechat.CLIENT_PACKAGE);
        } else if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage(appContext);
        }
        return null;
    }
}
