/*
 * A plain bean for the API's common reply fields, filled through its setters; fields that are
 * never set stay 0 or null. Because it is a Type, a Parser can return it, as the tests' use of
 * DomBaseParser shows.
 */
package com.taltevik.simplelife.http.jsonparsers;

/**
 * The common reply of the API: its code, message, count and attachment.
 */
public class DomBase implements Type {

    private int code;
    private String msg;
    private int count;
    private String attach;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }
}
