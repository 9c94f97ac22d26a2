/*
 * Parses a push message JSON string into public fields: type is read first, then data.id and
 * data.content, then extra data keys chosen by type. Type 0 adds orderId and orderState, type 1
 * adds title, url and date, and type 3 adds url; any other type, 2 and 100 included, reads nothing
 * more.
 */
package com.elvelin.yhj.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushEntity implements Serializable {

	public static final int TYPE_ORDER = 0;
	public static final int TYPE_SALE = 1;
	public static final int TYPE_PERSONAL = 2;
	public static final int TYPE_SALE2 = 3;
	public static final int TYPE_LOGOUT = 100;

	public int type;
	public String id;
	public String orderId;
	public int orderState;
	public String content;
	public String url;
	public String title;
	public String date;
	public String tag;

	/**
	 * A missing key or wrong value type throws a JSONException, which is caught and printed.
	 * Fields read before the failure keep their new values and the rest stay as they were; for
	 * example, a type-0 message with no orderState sets orderId but not orderState.
	 */
	public void getPushEntity(String pushstr) {

		try {
			JSONObject jsonObject = new JSONObject(pushstr);
			type = jsonObject.getInt("type");
			JSONObject dataObj = jsonObject.getJSONObject("data");
			id = dataObj.getString("id");
			content = dataObj.getString("content");

			switch (type) {
			case TYPE_ORDER:
				orderId = dataObj.getString("orderId");
				orderState = dataObj.getInt("orderState");
				break;
			case TYPE_SALE:
				title = dataObj.getString("title");
				url = dataObj.getString("url");
				date = dataObj.getString("date");
				break;
			case TYPE_SALE2:
				url = dataObj.getString("url");
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
