/*
 * Holds one AsyncHttpClient for the whole app, built once when the class loads, and sends every
 * GET and POST through it while logging only the URL.
 */
package com.quarebex.jinmi.net;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarebex.jinmi.utils.Logs;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 通过loopj的请求封装类
 */

public class HttpManager {
    /**
     * Initialised before the static block below runs, so the block configures this same client.
     */
    private static AsyncHttpClient client = getNewHttpClient();

    static {
    	Logs.v("robin", "-----HttpManager-------");
        // Sets a 30-second timeout, at most 20 connections, and followed redirects; these settings
        // apply only to this static client, not to other clients that getNewHttpClient returns.
        client.setTimeout(30 * 1000);
        client.setMaxConnections(20); 
        client.setEnableRedirects(true);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    //重新定义一个允许https的请求类
    public static AsyncHttpClient getNewHttpClient() {
    	// Registers plain HTTP on port 80 and HTTPS on 443 with the default SSL factory and
    	// browser-compatible hostname checking; if building that fails, a default client is used
    	// instead.
    	AsyncHttpClient client = null;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            client = new AsyncHttpClient(registry);
        } catch (Exception e) {
        	Logs.v("robin", "getNewHttpClient--e:"+e.toString());
            client = new AsyncHttpClient();
        }
        return client;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	// 参数中含有会话密钥和密码，不写入日志
    	Log.v("robin", "get--url="+url);
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	// 参数中含有会话密钥和密码，不写入日志
    	Log.v("robin", "post--url="+url);
        client.post(url, params, responseHandler);
    }
}
