// Stand-in for Umeng's update listener (com.umeng.update), part of an update service that can't be
// had here. See UmengUpdateAgent.
package com.umeng.update;

public interface UmengUpdateListener {

    /** updateStatus: 0 an update, 1 no update, 3 time out. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
