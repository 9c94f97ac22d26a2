// Stand-in for Umeng's update info (com.umeng.update), part of an update service that can't be had
// here. With no newer version published, no update info is ever made; the type is kept for the
// listener's signature.
package com.umeng.update;

public class UpdateResponse {
}
