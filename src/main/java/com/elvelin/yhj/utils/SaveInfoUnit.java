/*
 * Persists the login state and a per-install device id in private SharedPreferences. Login info is
 * Java-serialized, Base64-encoded and stored as one string, under a key that also names its
 * preferences file. saveLoginInfo writes that string and readIsLogin decodes it. clearLoginInfo
 * overwrites it with an empty string, which readIsLogin reads back as no login. The device id
 * lives in a separate preferences file and is created the first time it is requested.
 */
package com.elvelin.yhj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.elvelin.yhj.entity.LoginInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * 保存信息的类
 * @ClassName: SaveInfoUnit
 */
public class SaveInfoUnit {
	
	/**
	 * INFO names the file that holds the device id; ISLOGIN is both the file name and the key of
	 * the login string.
	 */
	private static final String INFO="info",ISLOGIN="islogin";
	private static final String INFO_DEVICE_UUID="deviceUUID";

	/**
	 * 从指定存储中取对应信息
	 * @Title: readIsLogin
	 * @param context
	 * @return 登录信息，没有时为null
	 */
	public static LoginInfo readIsLogin(Context context){
		LoginInfo loginInfo=null;
		SharedPreferences mySharedPreferences = context.getSharedPreferences(ISLOGIN,Activity.MODE_PRIVATE);
		String loginInfoJson=mySharedPreferences.getString(ISLOGIN, "");
		try {
			// An empty string covers both a value that was never saved and one blanked by
			// clearLoginInfo; either way the result is null.
			if(!android.text.TextUtils.isEmpty(loginInfoJson)){
				byte[] base64Bytes = Base64.decode(loginInfoJson, Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				loginInfo=(LoginInfo) ois.readObject();
			}else{
				loginInfo=null;
			}
		} catch (Exception e) {
			// Any decode or deserialization failure, such as a corrupt string or an incompatible
			// LoginInfo class, leaves loginInfo null and is only printed.
			e.printStackTrace();
		}
		return loginInfo;
	}
	/**
	 * 保存信息
	 * @Title: saveLoginInfo
	 * @param context
	 * @param loginInfo
	 */
	public static void saveLoginInfo(Context context, LoginInfo loginInfo) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(ISLOGIN, Activity.MODE_PRIVATE);
		ByteArrayOutputStream toByte=new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(toByte);
			// LoginInfo must be serializable; otherwise writeObject throws an IOException, which
			// is caught below, and nothing is stored.
			oos.writeObject(loginInfo);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			String listString =new String(Base64.encode(toByte.toByteArray(), Base64.DEFAULT));
			editor.putString(ISLOGIN, listString);
			// commit writes synchronously, so a readIsLogin right after this sees the new value.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 退出登录的时候的一次性清除信息
	 * @Title: clearLoginInfo
	 * @param context
	 */
	public static void clearLoginInfo(Context context){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(ISLOGIN, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(ISLOGIN, "");
		editor.commit();
	}
	
	public static String getDeviceUUID(Context context) {
		SharedPreferences infoSharedPreferences = context.getSharedPreferences(INFO, Activity.MODE_PRIVATE);
		String uuid = infoSharedPreferences.getString(INFO_DEVICE_UUID, null);
		
		// The first call generates a random UUID and commits it; every later call returns that
		// stored value.
		if(uuid == null) {
			uuid = UUID.randomUUID().toString();
			infoSharedPreferences.edit().putString(INFO_DEVICE_UUID, uuid).commit();
		}
		
		return uuid;
	}
}
