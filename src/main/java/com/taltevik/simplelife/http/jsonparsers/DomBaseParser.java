/*
 * Fills a DomBase from code, msg and count whenever a code key exists. It copies attach only when
 * that value is a string or an integer, so object or array attaches stay unset. Without a code key
 * it returns an empty DomBase, never null.
 */
package com.taltevik.simplelife.http.jsonparsers;

import com.zenvaro.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DomBaseParser extends AbstractJsonParser<DomBase> {

    @Override
    public DomBase parse(JSONObject json) throws JSONException {
        DomBase dom = new DomBase();
        if (json != null && json.has("code")){
            dom.setCode(JsonUtil.getInt("code", json));
            dom.setMsg(JsonUtil.getRawString("msg", json));
            dom.setCount(JsonUtil.getInt("count", json));
            if (json.opt("attach") instanceof String || json.opt("attach") instanceof Integer)
                dom.setAttach(JsonUtil.getRawString("attach", json));
        }
        return dom;
    }
}
