/* Stand-in for RxEasyHttp (com.zhouyou.http): wraps a CallBack; an anonymous subclass's first type argument names the envelope type. */
package com.zhouyou.http.callback;

import com.zhouyou.http.model.ApiResult;

public abstract class CallBackProxy<T extends ApiResult<R>, R> {
    private final CallBack<R> callBack;

    public CallBackProxy(CallBack<R> callBack) { this.callBack = callBack; }

    public CallBack<R> getCallBack() { return callBack; }
}
