/*
 * Checked exception for HTTP failures. It can carry an optional extra string, which stays null
 * when the one-argument constructor is used.
 */
package com.taltevik.simplelife.http.error;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;
    private String mExtra;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, String extra) {
        super(detailMessage);
        this.mExtra = extra;
    }

    public String getExtra(){
    	return mExtra;
    }
}
