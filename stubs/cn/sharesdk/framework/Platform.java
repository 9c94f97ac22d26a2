// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), a share service that can't be had here.
// A plain stand-in: share() hands the title, text and url on to the app that serves the platform (an
// ACTION_SEND intent to its client package) and then calls the listener back: onComplete once the
// intent is started, onError if no app takes it. isClientValid() asks the PackageManager whether the
// client app is installed.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    protected final Context context;
    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    protected Platform(Context context, String name, String clientPackage) {
        this.context = context;
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether the app that serves this platform is installed. */
    public boolean isClientValid() {
        if (clientPackage == null) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        Intent intent = shareIntent(params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** The intent that hands the share to the platform's app. */
    protected Intent shareIntent(ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (clientPackage != null) {
            intent.setPackage(clientPackage);
        }
        if (params.title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        }
        String text = params.text == null ? "" : params.text;
        if (params.url != null && !params.url.isEmpty()) {
            text = text.isEmpty() ? params.url : text + " " + params.url;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static class ShareParams {

        public String title;
        public String text;
        public String url;
        public int shareType;
        /** Kept with the params; the intent carries text only. */
        public Bitmap imageData;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
