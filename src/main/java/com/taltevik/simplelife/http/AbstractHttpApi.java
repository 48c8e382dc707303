/*
 * Builds Apache HttpClient requests and HttpURLConnection POSTs, and runs the HttpClient ones on
 * one shared client. The HttpClient requests are GETs with a query string or POSTs with a form or
 * JSON body. doHttpRequest sets the client version as User-Agent on each request, reads the whole
 * body and rejects any status other than 200. It then gives the text to a parser as a JSON object
 * or array. doHttpPost is the plain-text shortcut: a form POST with no parser.
 */
package com.taltevik.simplelife.http;

import com.taltevik.simplelife.http.error.HttpException;
import com.taltevik.simplelife.http.error.HttpParserException;
import com.taltevik.simplelife.http.jsonparsers.Parser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractHttpApi implements HttpApi {

    /**
     * The same charset serves query strings, form bodies, JSON bodies and reply decoding, so
     * non-ASCII text round-trips as UTF-8.
     */
    private static final String CHARSET = "UTF-8";

    private final DefaultHttpClient mHttpClient;
    private final String mClientVersion;

    public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
        mClientVersion = clientVersion;
    }

    /**
     * A client that goes through the proxy that http.proxyHost and http.proxyPort name, as the
     * JVM and the device set them, and directly when there is none. A page's requests run on
     * threads of their own and share the client, so its connections are pooled.
     */
    public static DefaultHttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
        // The properties are read only once, here, so a client made before they are set or changed
        // keeps its old route.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0) {
            // A proxy host with no port gives 80, and a port that is not a number throws
            // NumberFormatException.
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
        }
        return client;
    }

    @Override
    public HttpGet createHttpGet(String url, List<NameValuePair> nameValueParams) {
        if (nameValueParams != null && !nameValueParams.isEmpty()) {
            // Params follow "&" when the URL already has a query and "?" otherwise. For example,
            // "list" with page=2 becomes "list?page=2", and "list?a=1" becomes "list?a=1&page=2".
            url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(nameValueParams, CHARSET);
        }
        return new HttpGet(url);
    }

    @Override
    public HttpPost createHttpPost(String url, List<NameValuePair> nameValueParams) {
        return createHttpPostFormEntity(url, nameValueParams);
    }

    @Override
    public HttpPost createHttpPostFormEntity(String url, List<NameValuePair> params) {
        HttpPost post = new HttpPost(url);
        try {
            // The charset failure this can raise is an IOException subtype, and it is rethrown
            // unchecked so the method needs no throws clause.
            post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return post;
    }

    @Override
    public HttpPost createHttpPostJsonEntity(String url, JSONObject json) {
        HttpPost post = new HttpPost(url);
        StringEntity entity = new StringEntity(json.toString(), CHARSET);
        entity.setContentType("application/json");
        post.setEntity(entity);
        return post;
    }

    @Override
    public HttpURLConnection createHttpURLConnectionPost(URL url, String token) throws IOException {
        // The connection is only configured here; the caller writes the body and reads the reply.
        // It follows the JVM proxy properties itself, not the shared client's route.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", mClientVersion);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        return connection;
    }

    @Override
    public String doHttpPost(String url, List<NameValuePair> params) throws HttpParserException, HttpException, IOException {
        // With no parser, doHttpRequest returns the body string, which makes this cast hold.
        return (String) doHttpRequest(createHttpPost(url, params), null);
    }

    /**
     * The body of a 200 reply as text, or what the parser makes of it; any other status is an
     * HttpException, and a body the parser can't read an HttpParserException.
     */
    @Override
    public Object doHttpRequest(HttpRequestBase request, Parser<?> paraser) throws HttpParserException, HttpException, IOException {
        request.setHeader("User-Agent", mClientVersion);
        HttpResponse response = mHttpClient.execute(request);
        int status = response.getStatusLine().getStatusCode();
        // The body is read before the status check so that an HttpException can carry it. Reading
        // it to the end also frees the pooled connection for the next request. A reply without an
        // entity counts as an empty body.
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), CHARSET);
        if (status != 200) {
            throw new HttpException("HTTP " + status + " from " + request.getURI(), body);
        }
        if (paraser == null) {
            return body;
        }
        try {
            // The trimmed text picks the parse. For example, " [1]" starts with "[" and becomes a
            // JSONArray, and anything else must be a JSON object. Malformed JSON becomes an
            // HttpParserException.
            String text = body.trim();
            return text.startsWith("[") ? paraser.parse(new JSONArray(text)) : paraser.parse(new JSONObject(text));
        } catch (JSONException e) {
            throw new HttpParserException(e.getMessage());
        }
    }
}
