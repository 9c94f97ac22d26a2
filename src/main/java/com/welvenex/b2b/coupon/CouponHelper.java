/*
 * Builds a coupon-use result from a JSON object with Gson, and picks the target class from its
 * IdOfUseCouponRule field.
 */
package com.welvenex.b2b.coupon;

import com.elvelin.yhj.entity.ManJianUseCouponResult;
import com.elvelin.yhj.entity.UseCouponResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class CouponHelper {
	public static UseCouponResult getUseCouponResult(JSONObject jsonObj,Gson gson){
		Type type;
		// optInt returns 0 when the key is missing or not numeric, so such input takes the
		// ManJianUseCouponResult branch.
		int IdOfUseCouponRule = jsonObj.optInt("IdOfUseCouponRule");
		switch (IdOfUseCouponRule) {
		case 12:
			type = new TypeToken<UseCouponResult>(){}.getType();
			break;
			default:
				type = new TypeToken<ManJianUseCouponResult>(){}.getType();
				break;
		}
		return gson.fromJson(jsonObj.toString(), type);
	}
}
