package com.taltevik.simplelife.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HttpApi that sends requests as they are, with no encryption of their params.
 */
public class HttpApiWithoutEncryption extends AbstractHttpApi {

    public HttpApiWithoutEncryption(Context context, DefaultHttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }
}
