/*
 * Configures the EasyHttp client once and hands out request builders that unwrap ApiResult
 * responses. initHttp must run before any request, since it sets timeouts, retries, cache, base
 * URL, a JSON Content-Type header and a hostname check tied to that URL. mCompositeDisposable is
 * where HttpRes tracks running requests so they can be cancelled together.
 */
package com.ixsarex.yuanke.net

import android.app.Application
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.converter.SerializableDiskConverter
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.request.GetRequest
import com.zhouyou.http.request.PostRequest
import com.zhouyou.http.utils.HttpLog
import io.reactivex.disposables.CompositeDisposable
import java.net.URI
import java.net.URISyntaxException
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

object HttpManager {
    /**
     * HttpRes adds each request's Disposable here, and HttpRes.cancelAllSubscription disposes them
     * all at once.
     */
    val mCompositeDisposable = CompositeDisposable()

    fun initHttp(application: Application) {
        EasyHttp.init(application)
        // Backend address; the JVM property yuanke.baseUrl points the app at another server (e.g. the stand-in).
        val baseUrl = System.getProperty("yuanke.baseUrl", "https://api.example/api/v1/")
        val httpHeaders = HttpHeaders()
        httpHeaders.put("Content-Type", "application/json")
        EasyHttp.getInstance()
            .debug("RxEasyHttp", false)
            .setReadTimeOut(10000)
            .setWriteTimeOut(10000)
            .setConnectTimeout(10000)
            .setRetryCount(3)//默认网络不好自动重试3次
            .setRetryDelay(5000)//每次延时5s重试
            .setRetryIncreaseDelay(1000)//每次延时叠加1s
            .setBaseUrl(baseUrl)
            .setCacheDiskConverter(SerializableDiskConverter())//默认缓存使用序列化转化
            .setCacheMaxSize(50 * 1024 * 1024)//缓存大小为50M
            .setCacheVersion(1)//缓存版本为1
            .setHostnameVerifier(BaseUrlHostnameVerifier(baseUrl))
            .addCommonHeaders(httpHeaders) //设置全局公共头
    }

    fun post(url: String): PostRequest {
        return CustomPostRequest(url)
    }

    fun get(url: String): GetRequest {
        return CustomGetRequest(url)
    }


    fun cancelAll() {

    }

    class BaseUrlHostnameVerifier(host: String) :
        HostnameVerifier {
        private var host = ""

        init {
            HttpLog.i("###############　BaseUrlHostnameVerifier $host")
            this.host = host
        }

        override fun verify(hostname: String, session: SSLSession): Boolean {
            HttpLog.i("############### verify $hostname $host")
            val expectedHost = try {
                URI(this.host).host
            } catch (e: URISyntaxException) {
                null
            }
            return expectedHost != null && expectedHost.equals(hostname, ignoreCase = true) &&
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }

    }
}
