// Stand-in for ShareSDK's WeChat friends platform (cn.sharesdk.wechat.friends), part of a share
// service that can't be had here. It hands a share to the WeChat app (see Platform).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";
    public static final String CLIENT_PACKAGE = "com.tencent.mm";

    public Wechat(Context context) {
        super(context, NAME, CLIENT_PACKAGE);
    }
}
