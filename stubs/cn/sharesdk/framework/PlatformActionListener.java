// Stand-in for ShareSDK's action listener (cn.sharesdk.framework), part of a share service that can't
// be had here. See Platform.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
