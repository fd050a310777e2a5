/* Stand-in for RxEasyHttp (com.zhouyou.http): carries the data type; an anonymous subclass's first type argument names the envelope type. */
package com.zhouyou.http.callback;

import com.zhouyou.http.model.ApiResult;
import java.lang.reflect.Type;

public abstract class CallClazzProxy<T extends ApiResult<R>, R> {
    private final Type type;

    public CallClazzProxy(Type type) { this.type = type; }

    public Type getCallType() { return type; }
}
