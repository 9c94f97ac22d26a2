// Stand-in for ShareSDK's SMS platform (cn.sharesdk.system.text), part of a share service that can't
// be had here. share() hands the text to the device's SMS app (ACTION_SENDTO "smsto:" with
// sms_body), then calls the listener back (see Platform).
package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    public ShortMessage(Context context) {
        super(context, NAME, null);
    }

    @Override
    protected Intent shareIntent(Platform.ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", params.text);
        return intent;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
