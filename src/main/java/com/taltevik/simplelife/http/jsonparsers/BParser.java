/*
 * Turns a reply into a DomBase only when its code is 0, copying the code and the raw attach value,
 * which it stores as msg. Any other code, or a missing or null code, gives null.
 */
package com.taltevik.simplelife.http.jsonparsers;

import android.util.Log;

import com.zenvaro.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BParser extends AbstractJsonParser<DomBase>{
		
	@Override
	public DomBase parse(JSONObject json) throws JSONException{
		Log.e("GAO BParser",json.toString());
		DomBase base = new DomBase();
		if (json != null  && !json.isNull("code")){
				if (json.getInt("code") == 0){
					base.setCode(JsonUtil.getInt("code", json));
					String msg = JsonUtil.getRawString("attach", json);
					Log.e("GAO BParser",msg);
					base.setMsg(msg);
				}else{
					base = null;
				}
		}else{
			base = null;
		}
		return base;
	}
}
