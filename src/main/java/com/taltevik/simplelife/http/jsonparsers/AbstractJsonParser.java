/*
 * Base for parsers that accept only JSON objects. The array overload always throws JSONException,
 * and subclasses supply the object overload.
 */
package com.taltevik.simplelife.http.jsonparsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJsonParser<T extends Type> implements Parser<T> {

   @Override
    public Group<?> parse(JSONArray json) throws JSONException {
        throw new JSONException("Unexpected JSONArray parse type encountered.");
    }
    
    @Override
    public abstract T parse(JSONObject json) throws JSONException;

}
