/*
 * Turns a sign-in response JSON string into a SignResponseMessage. The code is stored first. Some
 * error codes end parsing there. Otherwise the shape of "data" depends on whether oldOrNewServer
 * is empty: it is either an object with four fields or a single value that is kept as currency.
 */
package viva.ch.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignResponseParse {

	
	
	public static SignResponseMessage signResponseParse(String response,String oldOrNewServer) {
		
		SignResponseMessage signMessage=new SignResponseMessage();
		JSONObject responseObject;
		try {
			// Any JSONException from here on is caught below, so the caller gets whatever fields
			// were set before the failure; for example, a missing "lvl" still leaves the sign-in
			// count, currency and experience filled.
			responseObject = new JSONObject(response);
			String code=responseObject.getString("code");
			signMessage.setmCode(code);
			
			// 这些错误码只返回 code
			if (code.contains("-6201") || code.contains("-7401") || code.contains("-7402")) {
				return signMessage;
			}
			
			// A null or empty oldOrNewServer selects the object form of "data"; any other value
			// reads "data" as a string.
			if (TextUtils.isEmpty(oldOrNewServer)) {
				JSONObject dataObject=responseObject.getJSONObject("data");
				// 签到数
				signMessage.setmSignNum(dataObject.getString("signin"));
				
				// 金币数
				signMessage.setmCurrency(dataObject.getString("currency"));
				
				// 经验值
				signMessage.setmExperence(dataObject.getString("experience"));
				
				// 等级
				signMessage.setmLevel(dataObject.getString("lvl"));	
			} else {
				// In this form only the currency is filled, and sign-in count, experience and
				// level stay null.
				signMessage.setmCurrency(responseObject.getString("data"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return signMessage;
	}
}
