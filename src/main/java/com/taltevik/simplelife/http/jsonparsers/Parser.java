/*
 * Contract for turning a JSON object into a Type, or a JSON array into a Group.
 */
package com.taltevik.simplelife.http.jsonparsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T extends Type> {

    T parse(JSONObject json) throws JSONException;
    
    Group<?> parse(JSONArray json) throws JSONException;
}
