// Stand-in for Umeng's download listener (com.umeng.update), part of an update service that can't be
// had here. See UmengUpdateAgent; with no update there is never a download.
package com.umeng.update;

public interface UmengDownloadListener {

    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    /** result 1: the package at file is downloaded and can be installed. */
    void OnDownloadEnd(int result, String file);
}
