/*
 * Parses URLs: it reads query parameters into a map, picks a path segment by index, and recognizes
 * command URLs by a fixed prefix, wrapping those in CmdUrl.
 */
package com.elvelin.yhj.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

	private final static String CMD_PRE = "http://cmd.vendor.example";
	
	/**
	 * 获取URL参数
	 * @param url
	 * @return 参数表，url为空时为null
	 */
	public static Map<String, String> getParams(String url) {
		if(android.text.TextUtils.isEmpty(url))
			return null;
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Everything after the first "?" is split; with no "?" indexOf gives -1, so the whole url
		// is parsed as the query.
		String[] paramsArray = url.substring(url.indexOf("?") + 1).split("&");
		for(String ele : paramsArray) {
			String[] param = ele.split("=");
			// For "a=1&b&c=2=3", a maps to "1", b maps to "", and c is dropped because it splits
			// into three parts; a later duplicate key overwrites an earlier one.
			if(param.length == 2) {
				paramsMap.put(param[0], param[1]);
			} else if(param.length == 1){
				paramsMap.put(param[0], "");
			}
		}
		
		return paramsMap;
	}
	
	/**
	 * 判断是否是有效的指令URL
	 * @param url 待判断的URL
	 * @return 有效为true，无效为false
	 */
	public static boolean isCmd(String url) {
		if(android.text.TextUtils.isEmpty(url))
			return false;
		
		if(url.startsWith(CMD_PRE))
			return true;
		return false;
	}
	
	/**
	 * 获取URL路径
	 * @param url
	 * @param level 路径的待取的层次,从0开始
	 * @return url为空时返回null，否则返回level级子路径
	 */
	public static String getPath(String url, int level) {
		if(android.text.TextUtils.isEmpty(url))
			return null;
		
		// The path runs from the first "/" after "://" up to the "?" or the end; for a host
		// followed by "/list/item?id=1" the segments are "list" and "item", so level 1 gives
		// "item"; level must be below the segment count or the array access throws.
		String paramsString = url.substring(url.indexOf("/", url.indexOf("://") + 3) + 1,
				url.indexOf("?") == -1 ? url.length() : url.indexOf("?"));
		String[] paths = paramsString.split("/");
		
		return paths[level];
	}
	
	/**
	 * 创建CmdUrl
	 * @param cmdUrl 指令URL
	 * @param context
	 * @return 不是指令URL时为null
	 */
	public static CmdUrl createCmdUrl(String cmdUrl, Context context) {
		if(isCmd(cmdUrl)) {
			return new CmdUrl(cmdUrl, context);
		}
		return null;
		
	}
}
