/*
 * HttpException subtype that sets no extra string, so getExtra returns null.
 */
package com.taltevik.simplelife.http.error;

public class HttpParserException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpParserException(String detailMessage) {
        super(detailMessage);
    }

}
