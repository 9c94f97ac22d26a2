// Stand-in for Umeng's update dialog listener (com.umeng.update), part of an update service that
// can't be had here. See UmengUpdateAgent.
package com.umeng.update;

public interface UmengDialogButtonListener {

    /** status: the button pressed in the update dialog (5 ignore, 6 later). */
    void onClick(int status);
}
