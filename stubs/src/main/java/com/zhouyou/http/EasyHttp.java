/* Stand-in for RxEasyHttp (com.zhouyou.http): global settings and the OkHttp 3 client the requests use. */
package com.zhouyou.http;

import android.app.Application;
import com.zhouyou.http.cache.converter.IDiskConverter;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.utils.HttpLog;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HostnameVerifier;
import okhttp3.OkHttpClient;

public final class EasyHttp {
    private static final EasyHttp INSTANCE = new EasyHttp();
    private long readTimeOut = 60000, writeTimeOut = 60000, connectTimeout = 60000;
    private int retryCount, retryDelay, retryIncreaseDelay;
    private String baseUrl = "";
    private HostnameVerifier hostnameVerifier;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private OkHttpClient client;

    /**
     * init ignores the Application here, while RxEasyHttp keeps it as the context that its
     * requests and disk cache use.
     */
    public static void init(Application application) { }
    public static EasyHttp getInstance() { return INSTANCE; }
    public static PostRequest post(String url) { return new PostRequest(url); }

    public EasyHttp debug(String tag, boolean isDebug) { HttpLog.tag = tag; HttpLog.enabled = isDebug; return this; }
    public synchronized EasyHttp setReadTimeOut(long ms) { readTimeOut = ms; client = null; return this; }
    public synchronized EasyHttp setWriteTimeOut(long ms) { writeTimeOut = ms; client = null; return this; }
    public synchronized EasyHttp setConnectTimeout(long ms) { connectTimeout = ms; client = null; return this; }
    public synchronized EasyHttp setHostnameVerifier(HostnameVerifier v) { hostnameVerifier = v; client = null; return this; }
    public EasyHttp setRetryCount(int n) { retryCount = n; return this; }
    public EasyHttp setRetryDelay(int ms) { retryDelay = ms; return this; }
    public EasyHttp setRetryIncreaseDelay(int ms) { retryIncreaseDelay = ms; return this; }
    public EasyHttp setBaseUrl(String url) { baseUrl = url; return this; }
    // No request here picks a cache mode, so nothing is cached: the cache settings are accepted as given.
    public EasyHttp setCacheDiskConverter(IDiskConverter converter) { return this; }
    public EasyHttp setCacheMaxSize(long bytes) { return this; }
    public EasyHttp setCacheVersion(int version) { return this; }
    public EasyHttp addCommonHeaders(HttpHeaders headers) { commonHeaders.headersMap.putAll(headers.headersMap); return this; }

    public String getBaseUrl() { return baseUrl; }
    public HttpHeaders getCommonHeaders() { return commonHeaders; }
    public int getRetryCount() { return retryCount; }
    public int getRetryDelay() { return retryDelay; }
    public int getRetryIncreaseDelay() { return retryIncreaseDelay; }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder()
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            if (hostnameVerifier != null) b.hostnameVerifier(hostnameVerifier);
            client = b.build();
        }
        return client;
    }
}
