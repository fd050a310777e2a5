/*
 * Builds and starts the app's API requests. Each method attaches headers built fresh from stored
 * values, sends through HttpManager or EasyHttp, and adds the returned Disposable to the shared
 * HttpManager set. That lets cancelAllSubscription stop all of them at once, while the
 * CustomCallBack receives the result and handles errors.
 */
package com.ixsarex.yuanke.net

import android.text.TextUtils
import android.util.Base64
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.model.HttpHeaders
import io.reactivex.disposables.Disposable
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

object HttpRes {
    fun <T> requestPost(
        apiPath: String,
        map: Map<String, Any>?,
        callBack: CustomCallBack<T>
    ): Disposable {
        // The whole map goes out as a single JSON body, not as form params.
        val param = GsonUtils.toJson(map)
        val body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param)
        val api = HttpManager.post(apiPath)
            .headers(gethttpHeaders())
            .requestBody(body)

        val disposable =
            api.execute(callBack)
        HttpManager.mCompositeDisposable.add(disposable)
        return disposable
    }

    fun <T> requestGet(
        apiPath: String,
        map: Map<String, String>?,
        callBack: CustomCallBack<T>,
        syncRequest: Boolean = false
    ): Disposable {
        val api = HttpManager.get(apiPath)
            .headers(gethttpHeaders())
            .params(map ?: HashMap())
            .syncRequest(syncRequest)
        //开始请求
        val disposable = api.execute(callBack)
        HttpManager.mCompositeDisposable.add(disposable)
        return disposable
    }

    fun <T> updataFile(
        apiPath: String,
        file: File,
        callBack: CustomCallBack<T>,
        syncRequest: Boolean = false
    ): Disposable {
        val params: HttpHeaders = gethttpHeaders()
        // This replaces the global JSON Content-Type for this upload only.
        params.put("Content-Type", "multipart/form-data")
        // This calls EasyHttp.post directly, so unlike requestPost the response does not go
        // through CustomPostRequest's ApiResult proxy.
        val api = EasyHttp.post(apiPath)
            .headers(params)
            .params("file", file, file.name, null)
            .syncRequest(syncRequest)
        val disposable =
            api.execute(callBack)
        HttpManager.mCompositeDisposable.add(disposable)
        return disposable
    }


    private fun gethttpHeaders(): HttpHeaders {
        val httpHeaders = HttpHeaders()
        httpHeaders.put("clientVersion", "a-202208080")
        // The token is read on every call, so one saved by the 402 refresh applies to later
        // requests; an empty or missing value leaves the header out.
        val authentication = SPUtils.getInstance().getString("authentication")
        if (!TextUtils.isEmpty(authentication)) {
            // Example: stored token abc becomes TOKEN dGVzdDphYmM=, and NO_WRAP keeps the Base64
            // on one line, as a header value needs.
            val credential =
                "TOKEN " + Base64.encodeToString(
                    "test:$authentication".toByteArray(),
                    Base64.NO_WRAP
                )
            httpHeaders.put("authentication", credential)
        }
        val loginusertoken = SPUtils.getInstance().getString("loginusertoken")
        if (!TextUtils.isEmpty(loginusertoken)) {
            httpHeaders.put("loginusertoken", loginusertoken)
        }
        return httpHeaders
    }

    fun cancelSubscription(disposable: Disposable?) {
        if (null != disposable) {
            // remove also disposes the request, while a null or already disposed one is left as it
            // is.
            if (!disposable.isDisposed) {
                HttpManager.mCompositeDisposable.remove(disposable)
            }
        }
    }

    fun cancelAllSubscription() {
        // clear disposes every tracked request and keeps the set usable for new ones.
        HttpManager.mCompositeDisposable.clear()
    }
}
