/*
 * Sends GET and POST calls to one fixed API host and turns their JSON replies into typed results.
 * The constructor builds a client, a base URL and an HttpApiWithoutEncryption that carries a
 * "package:versionCode" string. Each request prefixes its relative path with the base URL and
 * turns a string map into name-value pairs. It then hands the built request and a parser to
 * doHttpRequest and casts the result to T.
 */
package com.taltevik.simplelife.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taltevik.simplelife.http.error.HttpException;
import com.taltevik.simplelife.http.error.HttpParserException;
import com.taltevik.simplelife.http.jsonparsers.AbstractJsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest<T> {

    private static final boolean USESSL = false;
	
	public static String getScheme(){
		return USESSL ? "https://" : "http://";
	}
	private static final boolean DEBUG = false;

    private final DefaultHttpClient mHttpClient;
    private final String mApiBaseUrl;
    private HttpApi mHttpApi;

    public HttpRequest(Context context) {
        mHttpClient = AbstractHttpApi.createHttpClient();
        mApiBaseUrl = getScheme() + "api.service.example/";
        mHttpApi = new HttpApiWithoutEncryption(context, mHttpClient, getVersionString(context));
    }

    /**
     * For package com.x with versionCode 42 this yields "com.x:42". A NameNotFoundException is
     * rethrown unchecked, which makes the constructor fail.
     */
    private String getVersionString(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return context.getPackageName() + ":" + String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null or empty map gives an empty list. A null value becomes an empty string so its key is
     * still sent, e.g. {a=null} sends a=.
     */
    private List<NameValuePair> assemblyRequestParams(Map<String, String> params) {
        List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                nameValueParams.add(new BasicNameValuePair(item.getKey(), item.getValue() == null ? "" : item.getValue()));
            }
        }
        return nameValueParams;
    }

    private String fullUrl(String url) {
        return mApiBaseUrl + url;
    }

    public T doGetRequest(String url, Map<String, String> params, AbstractJsonParser<?> paraser) throws HttpParserException, HttpException, IOException {
        HttpGet httpGet = mHttpApi.createHttpGet(fullUrl(url), assemblyRequestParams(params));
        // The cast is unchecked, so a mismatch between T and the parser's result only fails where
        // the caller uses the value.
        @SuppressWarnings("unchecked")
		T t = (T) mHttpApi.doHttpRequest(httpGet, paraser);
        return t;
    }

    public T doPostRequest(String url, Map<String, String> params, AbstractJsonParser<?> paraser) throws HttpParserException, HttpException, IOException {
        HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(url), assemblyRequestParams(params));
        @SuppressWarnings("unchecked")
		T t = (T) mHttpApi.doHttpRequest(httpPost, paraser);
        return t;
    }
}
