/*
 * Makes GET requests expect the server's ApiResult envelope. Each execute overload wraps its type,
 * class or callback in a proxy typed ApiResult<T>, so the envelope is parsed and only T reaches
 * the caller.
 */
package com.ixsarex.yuanke.net

import com.zhouyou.http.callback.CallBack
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.CallClazzProxy
import com.zhouyou.http.request.GetRequest
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type

class CustomGetRequest(url: String) : GetRequest(url) {
    override fun <T : Any?> execute(type: Type): Observable<T> {
        // The empty object body creates an anonymous subclass, so ApiResult<T> stays readable from
        // its generic superclass at runtime.
        return super.execute(object : CallClazzProxy<ApiResult<T>?, T>(type) {})
    }

    override fun <T : Any?> execute(clazz: Class<T>): Observable<T> {
        return super.execute(object : CallClazzProxy<ApiResult<T>?, T>(clazz) {})
    }

    override fun <T : Any?> execute(callBack: CallBack<T>): Disposable {
        return super.execute(object : CallBackProxy<ApiResult<T>?, T>(callBack) {})
    }
}
