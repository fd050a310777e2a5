/*
 * Hosts a web page in a WVJBWebView and exposes native features to its JavaScript through named
 * bridge handlers. Intent extras pick the URL and decide whether the title bar shows. A WeChat
 * purchase runs as a chain: iapBuyClick calls bizorder, which creates an order and stores orderid;
 * makePay then fetches payment parameters and launches WeChat; later, verifyIAP or an EventBus
 * event with code 19 calls queryPay with that stored orderid and tells the page the outcome. For
 * image picking, chooseImage keeps the page's callback and starts the picker, and onActivityResult
 * answers that stored callback with Base64 image data. Network requests keep Disposable handles,
 * and onDestroy cancels them.
 */
package com.ixsarex.yuanke.base

import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventCode
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.expand.ImagePickerLoader
import com.ixsarex.yuanke.model.InfoData
import com.ixsarex.yuanke.model.Order
import com.ixsarex.yuanke.model.QueryPay
import com.ixsarex.yuanke.model.User
import com.ixsarex.yuanke.model.Wechatpay
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.coure.CourseActivity
import com.ixsarex.yuanke.ui.coure.LocalvideoActivity
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.ui.search.SearchActivity
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.utils.WXUtil
import com.ixsarex.yuanke.utils.pay.AlipayCallBack
import com.ixsarex.yuanke.utils.pay.AlipayUtil
import com.renrolin.xingyun.R
import com.zhouyou.http.exception.ApiException
import io.reactivex.disposables.Disposable
import java.io.FileInputStream
import java.io.IOException
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.base_webview.*
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Every page feature reaches native code through a handler name registered in register(); the page
 * calls these by name, and a handler answers only if it invokes its callback.
 */
class BaseWebviewActivity : BaseActivity() {

    /**
     * Shared by vipinfo and fullArticle, so it holds whichever of their requests started last;
     * onDestroy cancels that one.
     */
    private var disposable: Disposable? = null
    private var likeDisposable: Disposable? = null
    /**
     * Also reassigned by queryPay, so it refers to the order request or the later pay query,
     * whichever started last.
     */
    private var bizorderDisposable: Disposable? = null
    private var makePayDisposable: Disposable? = null
    /**
     * Used only by queryPay; each of its outcomes dismisses it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Spans the whole order chain: bizorder shows it, and it is dismissed on either request's
     * error, on an empty order id in makePay, or after WeChat is launched.
     */
    private var wxprogressDialog: ProgressDialog? = null
    /**
     * Empty until bizorder succeeds; makePay and queryPay both return early while it is empty, and
     * queryPay replaces it with the order_id the server reports.
     */
    private var orderid: String = ""

    /**
     * A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs to
     * an external browser.
     */
    private val webClient = object : WebViewClient() {}
    /**
     * Pending response for the latest chooseImage call; a second call before a result arrives
     * replaces it, and only onActivityResult reads it.
     */
    private var callback: WVJBWebView.WVJBResponseCallback<JSONObject>? = null
    /**
     * Request code passed to startActivityForResult so onActivityResult can tell the picker's
     * result apart from others.
     */
    private val REQUEST_CODE_SELECT = 17

    /**
     * Any code other than 19 is ignored; queryPay itself does nothing if no order has been created
     * yet.
     */
    override fun receiveEvent(event: EventBusEvent) {
        if (event.code == 19) {
            queryPay()
        }
    }

    /**
     * openNewWebView supplies the same three keys, so a page opened from the bridge is configured
     * here too; a missing url loads an empty string and a missing showTitle hides the bar.
     */
    override fun getData() {
        val show = intent.getBooleanExtra("showTitle", false)
        val title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        LogUtils.d("webview接收->title:$title ,url:$url")

        if (show) {
            status_bar.visibility = View.VISIBLE
            tv_title.text = title
        } else {
            status_bar.visibility = View.GONE
        }

        mWebview.loadUrl(url ?: "")
    }

    fun initWebView() {
        val webSettings = mWebview.settings
        //允许使用js
        webSettings.javaScriptEnabled = true
        //允许JS弹窗
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //允许访问文件
        webSettings.allowFileAccess = true
        //支持缩放
        webSettings.setSupportZoom(true)
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.blockNetworkImage = false
        // The check is strictly greater, so this runs from API 22 upward; on those devices an
        // HTTPS page will not load HTTP subresources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        //背景色支持
        mWebview.setBackgroundColor(Color.WHITE)
        mWebview.setWebViewClient(webClient)
        // Renders the WebView on a hardware layer.
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mWebview.isVerticalScrollBarEnabled = false
    }

    /**
     * Wires the back arrow to onLazyClick, then configures the WebView and registers every bridge
     * handler.
     */
    override fun initView(savedInstanceState: Bundle?) {
        iv_left.setOnClickListener(this)
        iv_left.visibility = View.VISIBLE
        initWebView()
        register()
    }

    private fun register() {
        mWebview.registerHandler("wxPay", object : WVJBWebView.WVJBHandler<JSONObject, JSONObject> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<JSONObject>) {
                LogUtils.d("wxPay", data.toString())
                val json = data.toString()
                // Empty or malformed JSON yields a null Wechatpay, and then every argument below
                // is passed as null.
                val wechatpay: Wechatpay? = if (!TextUtils.isEmpty(json)) {
                    try {
                        GsonUtils.gson.fromJson(json, Wechatpay::class.java)
                    } catch (e: Exception) {
                        Log.e("GsonUtils", e.message ?: "")
                        null
                    }
                } else {
                    null
                }

                WXUtil.invokeWxPay(this@BaseWebviewActivity,
                        wechatpay?.partnerid,
                        wechatpay?.prepayid,
                        wechatpay?.noncestr,
                        wechatpay?.sign,
                        wechatpay?.timestamp)
            }
        })

        // h5旧课程页
        mWebview.registerHandler("openOldCourse", object : WVJBWebView.WVJBHandler<JSONObject, Any> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>?) {
                startActivity(CourseActivity::class.java)
            }
        })

        // Only logs the payload; the page gets no response.
        mWebview.registerHandler("appInfo", WVJBWebView.WVJBHandler<Any, Any> { data, _ ->
            LogUtils.d("appInfo", data.toString())
        })

        // Ignores its payload and never answers; it re-checks payment for the stored orderid,
        // whose result reaches the page through callHandler calls in queryPay.
        mWebview.registerHandler("verifyIAP", object : WVJBWebView.WVJBHandler<Any, String> {
            override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<String>) {
                LogUtils.d("verifyIAP", data.toString())
                queryPay()
            }
        })

        // Starts the order chain; the page's callback is answered only when makePay succeeds,
        // echoing this same data.
        mWebview.registerHandler("iapBuyClick", object : WVJBWebView.WVJBHandler<JSONObject, JSONObject> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<JSONObject>) {
                LogUtils.d("iapBuyClick", data.toString())
                bizorder(data, callback)
            }
        })

        // Passes the payload as a string; likeArticle parses it back to read aid and full and
        // echoes the string on success.
        mWebview.registerHandler("copyText", object : WVJBWebView.WVJBHandler<JSONObject, String> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<String>) {
                LogUtils.d("copyText", data.toString())
                likeArticle(data.toString(), callback)
            }
        })

        mWebview.registerHandler("fullText", object : WVJBWebView.WVJBHandler<JSONObject, Any> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                LogUtils.d("fullText", data.toString())
                fullArticle(data, callback)
            }
        })

        // Ignores its payload and answers with an empty string after the user info request
        // succeeds.
        mWebview.registerHandler("vipInfo", object : WVJBWebView.WVJBHandler<String, String> {
            override fun handler(data: String, callback: WVJBWebView.WVJBResponseCallback<String>) {
                LogUtils.d("vipInfo", data.toString())
                vipinfo(callback)
            }
        })

        // Only logs the payload; the page gets no response.
        mWebview.registerHandler("userInfo", WVJBWebView.WVJBHandler<Any, Any> { data, _ ->
            LogUtils.d("userInfo", data.toString())
        })

        mWebview.registerHandler("showLogin", object : WVJBWebView.WVJBHandler<Any, JSONObject> {
            override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<JSONObject>) {
                LogUtils.d("showLogin", data.toString())
                startActivity(LoginActivity::class.java)
            }
        })

        // count becomes the picker's selection limit, so a missing count is read as 0; album
        // defaults to true and controls whether the camera button shows.
        mWebview.registerHandler("chooseImage", object : WVJBWebView.WVJBHandler<JSONObject, JSONObject> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<JSONObject>) {
                this@BaseWebviewActivity.callback = callback
                val count = data.optInt("count")
                val album = data.optBoolean("album", true)
                data.optString("title")
                initImagePicker(count, album)
                val intent = Intent(this@BaseWebviewActivity, ImageGridActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
        })

        // Opens another instance of this activity; showNav maps to the showTitle extra, and when
        // isfinish is true the current page closes right after launching the new one, so back
        // skips it.
        mWebview.registerHandler("openNewWebView", object : WVJBWebView.WVJBHandler<JSONObject, Any> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>?) {
                val url = data.optString("url")
                val isfinish = data.optBoolean("isfinish")
                val showNav = data.optBoolean("showNav")
                val title = data.optString("title")
                val bundle = Bundle()
                bundle.putString("url", url)
                bundle.putString("title", title)
                bundle.putBoolean("showTitle", showNav)
                startActivity(BaseWebviewActivity::class.java, bundle)
                if (isfinish) {
                    finish()
                }
            }
        })

        // Hands the page-supplied URL to LocalvideoActivity under the same "url" key.
        mWebview.registerHandler("startVideo", object : WVJBWebView.WVJBHandler<JSONObject, Any> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>?) {
                val url = data.optString("url")
                val bundle = Bundle()
                bundle.putString("url", url)
                startActivity(LocalvideoActivity::class.java, bundle)

            }
        })

        // Passes the page's info string to AlipayUtil; the AlipayCallBack object overrides nothing
        // and the page's callback is never called, so the page gets no payment result from this
        // handler.
        mWebview?.registerHandler("aliPay", object : WVJBWebView.WVJBHandler<JSONObject, Any> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>?) {
                val info = data.optString("info")
                AlipayUtil.getInstance().pay(this@BaseWebviewActivity, info, true, object : AlipayCallBack {})
            }
        })

        // Closes this activity whatever the payload is.
        mWebview.registerHandler("closeWebView", object : WVJBWebView.WVJBHandler<Any, JSONObject> {
            override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<JSONObject>) {
                LogUtils.d("closeWebView", "closeWebView-->" + data.toString())
              finish()
            }
        })

        mWebview.registerHandler("openSearchArticle", object : WVJBWebView.WVJBHandler<Any, JSONObject> {
            override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<JSONObject>) {
                startActivity(SearchActivity::class.java)
            }
        })
    }

    /**
     * On success the fetched User is broadcast as SYNCUSERINFOEVENT so other screens can refresh,
     * then the page gets an empty string; only onSuccess answers the page.
     */
    private fun vipinfo(callback: WVJBWebView.WVJBResponseCallback<String>) {
        disposable = HttpRes.requestGet("vipInfo", null, object : CustomCallBack<User>() {
            override fun onSuccess(user: User) {
                LogUtils.d("onSuccessonSuccessonSuccess: ${user.toString()}")
                EventMassage.sendEvent(EventBusEvent(EventCode.SYNCUSERINFOEVENT, user))
                callback.onResult("")
            }
        })
    }

    /**
     * The page's aid becomes article_id; the InfoData result is turned into JSON with Gson and
     * parsed into a JSONObject so the bridge can send it as an object.
     */
    private fun fullArticle(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val aid = data.optString("aid")
        val paramsMap = HashMap<String, String>()
        paramsMap["article_id"] = aid
        disposable = HttpRes.requestGet("fullArticle", paramsMap, object : CustomCallBack<InfoData>() {
            override fun onSuccess(t: InfoData) {
                callback.onResult(JSONObject(GsonUtils.toJson(t)))
            }
        })
    }

    /**
     * The clipboard is written only after the likeArticle request succeeds, and the page gets back
     * exactly the JSON it sent.
     */
    private fun likeArticle(json: String, callback: WVJBWebView.WVJBResponseCallback<String>) {
        val data = JSONObject(json)
        val aid = data.optString("aid")
        val full = data.optString("full")
        val paramsMap = HashMap<String, String>()
        paramsMap["article_id"] = aid
        likeDisposable = HttpRes.requestGet("likeArticle", paramsMap, object : CustomCallBack<InfoData>() {
            override fun onSuccess(t: InfoData) {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.text = full
                callback.onResult(json)
            }
        })
    }

    /**
     * The order is always typed "redvip", and the page's "buy" value is its biz_id; on success the
     * new order_id is stored before makePay, because makePay and queryPay both read it from the
     * field.
     */
    private fun bizorder(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<JSONObject>) {

        wxprogressDialog = ProgressDialog.show(this, "", "加载中...")
        val buyproductId = data.optString("buy")
        val paramsMap = HashMap<String, String>()
        paramsMap["biz_type"] = "redvip"
        paramsMap["biz_id"] = buyproductId
        bizorderDisposable = HttpRes.requestPost("bizorder", paramsMap, object : CustomCallBack<Order>() {
            override fun onError(e: ApiException) {
                super.onError(e)
                wxprogressDialog?.dismiss()
            }
            override fun onSuccess(t: Order) {
                orderid = t.order_id
                makePay(data, callback)
            }
        })
    }

    /**
     * Guards against a server reply with an empty order_id, which would otherwise request payment
     * without an order; the dialog is closed so it does not stay on screen.
     */
    private fun makePay(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<JSONObject>) {
        if (orderid.isNullOrEmpty()) {
            wxprogressDialog?.dismiss()
            return
        }
        val paramsMap = HashMap<String, String>()
        paramsMap["order_id"] = orderid
        paramsMap["type"] = "wechatpay"
        makePayDisposable = HttpRes.requestGet("makePay", paramsMap, object : CustomCallBack<Wechatpay>() {
            override fun onError(e: ApiException) {
                super.onError(e)
                wxprogressDialog?.dismiss()
            }

            // WeChat is launched before the dialog is dismissed and the page is answered; whether
            // payment finished is learned later through queryPay.
            override fun onSuccess(t: Wechatpay) {
                WXUtil.invokeWxPay(this@BaseWebviewActivity,
                        t.partnerid,
                        t.prepayid,
                        t.noncestr,
                        t.sign,
                        t.timestamp)
                wxprogressDialog?.dismiss()
                callback.onResult(data)
            }
        })
    }

    /**
     * The is_pay() result picks the page handler: for example, 0 calls showAlert, while any other
     * value posts event 20, sets loginState to "login" and calls showDone.
     */
    private fun queryPay() {
        if (orderid.isNullOrEmpty()) {
            return
        }
        // Shown only after the empty-order guard, so a check with no order shows nothing.
        progressDialog = ProgressDialog.show(this, "", "查询中...")
        val paramsMap = HashMap<String, String>()
        paramsMap["order_id"] = orderid
        bizorderDisposable = HttpRes.requestGet("queryPay", paramsMap, object : CustomCallBack<QueryPay>() {
            override fun onError(e: ApiException) {
                super.onError(e)
                progressDialog?.dismiss()
            }

            override fun onSuccess(t: QueryPay) {
                progressDialog?.dismiss()
                orderid = t.order_id
                if (t.is_pay() == 0) {
                    mWebview.callHandler("showAlert")
                } else {
                    EventMassage.sendEvent(EventBusEvent(20))
                    mWebview.callHandler("loginState", "login")
                    mWebview.callHandler("showDone")
                }
            }
        })
    }

    /**
     * ImagePicker is a shared singleton, so these settings persist for later pickers until they
     * are set again; crop and save sizes are fixed at 800 by 800 pixels.
     */
    private fun initImagePicker(count: Int, album: Boolean) {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = ImagePickerLoader()   //设置图片加载器
        imagePicker.isShowCamera = album    //显示拍照按钮
        // According to its comment, cropping only applies when a single image is selected, for
        // example when count is 1.
        imagePicker.isCrop = true        //允许裁剪（单选才有效）
        imagePicker.isSaveRectangle = true   //是否按矩形区域保存
        imagePicker.selectLimit = count      //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE    //裁剪框的形状
        imagePicker.focusWidth = 800         //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800        //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 800            //保存文件的宽度。单位像素
        imagePicker.outPutY = 800            //保存文件的高度。单位像素
    }

    /**
     * Walks back through the page's own history first and leaves the activity only when none is
     * left.
     */
    override fun onBackPressed() {
        if (mWebview.canGoBack()) {
            mWebview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only the top-left arrow is handled; it behaves the same as the system back key.
     */
    override fun onLazyClick(v: View) {
        if (v.id == R.id.iv_left) {
            onBackPressed()
        }
    }

    /**
     * Registers this activity with EventBus so receiveEvent gets the code 19 event.
     */
    override fun getRegisterEventBus() = true

    override fun getLayoutId(): Int {
        return R.layout.base_webview
    }

    override fun load() {

    }

    /**
     * Pending requests are cancelled so their callbacks do not call into a WebView that has been
     * destroyed.
     */
    override fun onDestroy() {
        mWebview?.destroy()
        HttpRes.cancelSubscription(disposable)
        HttpRes.cancelSubscription(likeDisposable)
        HttpRes.cancelSubscription(bizorderDisposable)
        HttpRes.cancelSubscription(makePayDisposable)
        mWebview.removeAllViews()
        mWebview.destroy()
        super.onDestroy()
    }

    /**
     * A cancelled picker or any other result code does nothing, so the stored chooseImage callback
     * is left unanswered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val jsonStr = ArrayList<String>()
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                // read and Base64-encode the picked images off the main thread
                thread {
                    // Each image is read and encoded on its own; if one fails, it is skipped, so
                    // picking 3 with 1 unreadable gives the page 2 strings.
                    images.forEach {
                        val path = it.path
                        LogUtils.d("图片地址：" + path)
                        var fileInputStream: FileInputStream? = null
                        try {
                            fileInputStream = FileInputStream(path)
                            val buffer = ByteArray(fileInputStream.available())
                            fileInputStream.read(buffer)
                            // Base64.DEFAULT adds line breaks every 76 characters, so each string
                            // contains newlines.
                            val base64 = Base64.encodeToString(buffer, Base64.DEFAULT)
                            jsonStr.add(base64)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            try {
                                fileInputStream?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    LogUtils.d("jsonStr:" + jsonStr.size)
                    val resultMap = HashMap<String, Any>()
                    // The page receives one object whose "base64" key holds the list of encoded
                    // images.
                    resultMap.put("base64", jsonStr)
                    // The safe call skips the reply when no chooseImage callback has been stored.
                    callback?.onResult(JSONObject(GsonUtils.toJson(resultMap)))
                }
            }
        }
    }
}
