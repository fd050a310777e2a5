/* Stand-in for RxEasyHttp (com.zhouyou.http): shared request base; runs the call on OkHttp 3, parses the envelope with Gson, delivers through RxJava 2. */
package com.zhouyou.http.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.CallClazzProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.utils.HttpLog;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    static final int UNKNOWN = 1000, PARSE_ERROR = 1001, NETWORK_ERROR = 1002, HTTP_ERROR = 1003;
    private static final Gson GSON = new Gson();
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final HttpHeaders headers = new HttpHeaders();
    private boolean sync;

    public BaseRequest(String url) { this.url = url; }

    @SuppressWarnings("unchecked")
    private R self() { return (R) this; }

    public R headers(HttpHeaders h) { headers.headersMap.putAll(h.headersMap); return self(); }
    public R params(Map<String, String> p) { params.putAll(p); return self(); }
    public R syncRequest(boolean syncRequest) { sync = syncRequest; return self(); }

    /** The method and body part of the request, for the full URL (GET adds its params to it). */
    protected abstract Request.Builder newBuilder(HttpUrl url);

    public <T> Observable<T> execute(Type type) { return execute(new CallClazzProxy<ApiResult<T>, T>(type) { }); }
    public <T> Observable<T> execute(Class<T> clazz) { return execute(new CallClazzProxy<ApiResult<T>, T>(clazz) { }); }
    public <T> Disposable execute(CallBack<T> callBack) { return execute(new CallBackProxy<ApiResult<T>, T>(callBack) { }); }

    public <T> Observable<T> execute(CallClazzProxy<? extends ApiResult<T>, T> proxy) {
        Type data = proxy.getCallType();
        return call(envelope(proxy.getClass(), data), data);
    }

    public <T> Disposable execute(CallBackProxy<? extends ApiResult<T>, T> proxy) {
        final CallBack<T> cb = proxy.getCallBack();
        Type data = callBackType(cb.getClass());
        return this.<T>call(envelope(proxy.getClass(), data), data).subscribeWith(new DisposableObserver<T>() {
            @Override protected void onStart() { cb.onStart(); }
            @Override public void onNext(T t) { cb.onSuccess(t); }
            @Override public void onError(Throwable e) { cb.onError(toApi(e)); }
            @Override public void onComplete() { cb.onCompleted(); }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> Observable<T> call(final Type envType, final Type dataType) {
        final EasyHttp h = EasyHttp.getInstance();
        Function<Throwable, Observable<T>> toError = e -> Observable.error(toApi(e));
        Observable<T> o = Observable.<String>create(em -> fetch(h, em))
                .map(body -> (T) parse(body, envType, dataType))
                .onErrorResumeNext(toError);
        return sync ? o : o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Request request(EasyHttp h) {
        String base = h.getBaseUrl();
        String full = url.startsWith("http://") || url.startsWith("https://") ? url
                : base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
        HttpUrl u = HttpUrl.parse(full);
        if (u == null) throw new IllegalArgumentException("Bad URL: " + full);
        Request.Builder b = newBuilder(u);
        for (Map.Entry<String, String> e : h.getCommonHeaders().headersMap.entrySet()) b.header(e.getKey(), e.getValue());
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) b.header(e.getKey(), e.getValue());
        return b.build();
    }

    /** Runs the call, retrying I/O failures retryCount times after retryDelay + n * retryIncreaseDelay ms. */
    private void fetch(EasyHttp h, ObservableEmitter<String> em) {
        Request req = request(h);
        for (int i = 0; ; i++) {
            Call call = h.getOkHttpClient().newCall(req);
            em.setCancellable(call::cancel);
            int code;
            String body, message;
            HttpLog.i("--> " + req.method() + " " + req.url());
            try (Response r = call.execute()) {
                code = r.code();
                message = r.message();
                ResponseBody rb = r.body();
                body = rb == null ? "" : rb.string();
            } catch (IOException e) {
                if (em.isDisposed()) return;
                if (i >= h.getRetryCount()) { em.tryOnError(e); return; }
                HttpLog.i("retry " + (i + 1) + " after " + e);
                try {
                    Thread.sleep(h.getRetryDelay() + (long) i * h.getRetryIncreaseDelay());
                } catch (InterruptedException ie) {
                    return;
                }
                continue;
            }
            HttpLog.i("<-- " + code + " " + req.url() + " " + body);
            if (code < 200 || code >= 300) em.tryOnError(new ApiException(HTTP_ERROR, "HTTP " + code + " " + message));
            else { em.onNext(body); em.onComplete(); }
            return;
        }
    }

    private static Object parse(String body, Type envType, Type dataType) throws ApiException {
        JsonObject o = GSON.fromJson(body, JsonObject.class);
        if (o == null) throw new JsonParseException("Empty reply");
        Class<?> raw = TypeToken.get(dataType).getRawType();
        JsonElement d = o.get("data");
        // A String callback takes any JSON data as its text.
        if (raw == String.class && d != null && !d.isJsonNull() && !d.isJsonPrimitive()) o.addProperty("data", d.toString());
        ApiResult<?> r = GSON.fromJson(o, envType);
        if (!r.isOk()) throw new ApiException(r.getCode(), r.getMsg());
        Object data = r.getData();
        if (data != null) return data;
        // No data: an empty value of the expected type, since onSuccess takes no null.
        if (raw == String.class) return "";
        return GSON.fromJson(Collection.class.isAssignableFrom(raw) || raw.isArray() ? "[]" : "{}", dataType);
    }

    static ApiException toApi(Throwable e) {
        if (e instanceof ApiException) return (ApiException) e;
        if (e instanceof IOException) return new ApiException(NETWORK_ERROR, "Network error: " + e.getMessage());
        if (e instanceof JsonParseException) return new ApiException(PARSE_ERROR, "Parse error: " + e.getMessage());
        return new ApiException(UNKNOWN, String.valueOf(e));
    }

    /** The proxy subclass's first type argument (the envelope class) applied to the data type; default ApiResult. */
    private static Type envelope(Class<?> proxyClass, Type dataType) {
        Class<?> raw = ApiResult.class;
        try {
            Type s = proxyClass.getGenericSuperclass();
            if (s instanceof ParameterizedType) {
                Class<?> c = TypeToken.get(((ParameterizedType) s).getActualTypeArguments()[0]).getRawType();
                if (ApiResult.class.isAssignableFrom(c)) raw = c;
            }
        } catch (RuntimeException ignored) {
            // unreadable generic signature: keep the default envelope
        }
        return raw.getTypeParameters().length == 1 ? TypeToken.getParameterized(raw, dataType).getType() : raw;
    }

    /** CallBack's type argument as bound by the callback's class hierarchy (Object if left open). */
    private static Type callBackType(Class<?> c) {
        Map<TypeVariable<?>, Type> env = new HashMap<>();
        for (Type t = c; t != null; ) {
            Class<?> raw = TypeToken.get(t).getRawType();
            if (t instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) t).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    Type bound = env.get(args[i]);
                    env.put(vars[i], bound != null ? bound : args[i]);
                }
            }
            if (raw == CallBack.class) {
                Type r = env.get(raw.getTypeParameters()[0]);
                return r == null || r instanceof TypeVariable ? Object.class : r;
            }
            t = raw.getGenericSuperclass();
        }
        return Object.class;
    }
}
