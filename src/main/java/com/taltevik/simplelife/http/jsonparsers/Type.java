/*
 * Marker interface with no members; it bounds what parsers may produce.
 */
package com.taltevik.simplelife.http.jsonparsers;

public interface Type {
}
