/*
 * Declares the HTTP operations a request helper relies on. These build GET and POST requests from
 * name-value pairs or from a JSON or form body, open a POST connection with a token, and execute a
 * request whose reply a Parser turns into an object.
 */
package com.taltevik.simplelife.http;

import com.taltevik.simplelife.http.error.HttpException;
import com.taltevik.simplelife.http.error.HttpParserException;
import com.taltevik.simplelife.http.jsonparsers.Parser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public interface HttpApi {

    HttpGet createHttpGet(String url, List<NameValuePair> nameValueParams);

    HttpPost createHttpPost(String url, List<NameValuePair> nameValueParams);

    HttpURLConnection createHttpURLConnectionPost(URL url, String token) throws IOException;

    String doHttpPost(String url, List<NameValuePair> params) throws HttpParserException, HttpException, IOException;

    HttpPost createHttpPostJsonEntity(String url, JSONObject json);

    HttpPost createHttpPostFormEntity(String url, List<NameValuePair> params);
    
    /**
     * Returns Object, so callers cast it to whatever type the given parser produces.
     */
    Object doHttpRequest(HttpRequestBase request, Parser<?> paraser) throws HttpParserException, HttpException, IOException;
}
