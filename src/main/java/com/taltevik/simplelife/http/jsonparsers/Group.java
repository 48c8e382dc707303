package com.taltevik.simplelife.http.jsonparsers;

import java.util.ArrayList;

/**
 * A list of parsed Types, as Parser.parse(JSONArray) returns it.
 */
public class Group<T extends Type> extends ArrayList<T> implements Type {

    private static final long serialVersionUID = 1L;
}
