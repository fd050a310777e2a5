/* Stand-in for WebViewJavascriptBridge for Android (wendu.webviewjavascriptbridge): a WebView whose page calls
   registered Java handlers through a @JavascriptInterface (WVJBInterface.call) and gets replies and messages
   through evaluateJavascript; a small JS object window.WebViewJavascriptBridge is injected when a page loads. */
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {
    public interface WVJBResponseCallback<T> { void onResult(T data); }

    public interface WVJBHandler<T, R> { void handler(T data, WVJBResponseCallback<R> callback); }

    private static final String JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0,"
            + "B=window.WebViewJavascriptBridge={registerHandler:function(k,f){h[k]=f},"
            + "callHandler:function(k,d,f){if(typeof d=='function'){f=d;d=null}var id=f?'cb'+(++n):'';if(f)c[id]=f;"
            + "WVJBInterface.call(k,d==null?null:JSON.stringify(d),id)},"
            + "_reply:function(id,d){var f=c[id];delete c[id];if(f)f(d)},"
            + "_handle:function(k,d){if(h[k])h[k](d,function(){})}};"
            + "(window.WVJBCallbacks||[]).forEach(function(f){f(B)});delete window.WVJBCallbacks;"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'))})()";

    private final Map<String, WVJBHandler<?, ?>> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebViewClient client = new WebViewClient();

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, "WVJBInterface");
        super.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) { return client.shouldOverrideUrlLoading(v, r); }
            @Override public void onPageStarted(WebView v, String url, Bitmap icon) { client.onPageStarted(v, url, icon); }
            @Override public void onPageFinished(WebView v, String url) {
                evaluateJavascript(JS, null);
                client.onPageFinished(v, url);
            }
        });
    }

    /** The app's client gets the page events; the bridge keeps its own in front of it. */
    @Override
    public void setWebViewClient(WebViewClient c) { client = c != null ? c : new WebViewClient(); }

    public <T, R> void registerHandler(String name, WVJBHandler<T, R> handler) { handlers.put(name, handler); }

    public void callHandler(String name) { callHandler(name, null); }

    public void callHandler(String name, Object data) {
        // The page handler gets an empty reply function, so any reply it sends is dropped; the
        // library's callHandler also takes a response callback that receives that reply.
        js("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handle(" + JSONObject.quote(name) + "," + value(data) + ")");
    }

    /** Called by the page (and usable from Java): runs handler {@code name} with the JSON data, replies to callbackId. */
    @JavascriptInterface
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void call(String name, String dataJson, String callbackId) {
        onMain(() -> {
            WVJBHandler h = handlers.get(name);
            if (h == null) { Log.w("WVJBWebView", "no handler " + name); return; }
            h.handler(convert(h, dataJson), d -> {
                if (callbackId != null && !callbackId.isEmpty())
                    js("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId) + "," + value(d) + ")");
            });
        });
    }

    /** JSON objects arrive as JSONObject, strings as String; absent data fits the handler's declared data type. */
    private static Object convert(Object h, String json) {
        Object v = null;
        if (json != null && !json.trim().isEmpty()) try { v = new JSONTokener(json).nextValue(); } catch (JSONException e) { v = json; }
        Type t = Object.class;
        for (Type i : h.getClass().getGenericInterfaces())
            if (i instanceof ParameterizedType && ((ParameterizedType) i).getRawType() == WVJBHandler.class)
                t = ((ParameterizedType) i).getActualTypeArguments()[0];
        boolean none = v == null || v == JSONObject.NULL;
        if (t == String.class && !(v instanceof String)) return none ? "" : json;
        if (t == JSONObject.class && none) return new JSONObject();
        return v == null ? JSONObject.NULL : v;
    }

    private static String value(Object d) { return new JSONArray().put(d) + "[0]"; }

    private void js(String s) { onMain(() -> evaluateJavascript(s, null)); }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else main.post(r);
    }
}
