/*
 * Unpacks a JSON response into desc, status and one of dataArray, dataObj or data, chosen by the
 * runtime type of the data value.
 */
package com.elvelin.yhj.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEntity {

	public String desc;
	public int status;
	public String data;
	public JSONArray dataArray;
	public JSONObject dataObj;
	public Object extraTag;
	public String tag;
	public JSONObject jsonObject;

	public void getResponseEntity(JSONObject response) {
		try {
			jsonObject = response;
			desc = response.optString("desc");
			status = response.getInt("status");

			// The array check runs before the object check, and any other value goes to data
			// through getString. A missing data key throws, which leaves all three unset.
			if (response.get("data") instanceof JSONArray) {
				dataArray = response.getJSONArray("data");
			} else if (response.get("data") instanceof JSONObject) {
				dataObj = response.getJSONObject("data");
			} else {
				data = response.getString("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
