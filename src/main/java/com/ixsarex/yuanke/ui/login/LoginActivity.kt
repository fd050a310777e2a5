/*
 * Drives a phone login screen with two modes, password login and SMS code login, switched by
 * isCodeLogin and by which input groups are visible. Tapping the login button first makes sure an
 * "authentication" value is stored. If it is missing, one is fetched with signed common params.
 * Then the button calls load for password login or sendCodeLoad for SMS login. SMS login needs
 * sendCode to have run first, because the serial number kept in logic is sent back with the code.
 * Both paths end in login, which stores the session, posts an event and opens MainActivity.
 */
package com.ixsarex.yuanke.ui.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.model.Login
import com.ixsarex.yuanke.model.ServerLogic
import com.ixsarex.yuanke.model.Token
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.MD5
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.SystemUtil
import com.ixsarex.yuanke.utils.TimeCount
import com.umeng.analytics.MobclickAgent
import com.renrolin.xingyun.R
import io.reactivex.disposables.Disposable

class LoginActivity : BaseActivity() {
    private var phone: String = ""
    private var code: String = ""
    private var psw: String = ""
    /**
     * True while the SMS code form is shown; it decides which request the login button sends and
     * what the back button does.
     */
    private var isCodeLogin: Boolean = false
    private var timeCount: TimeCount? = null
    /**
     * Reply to the last send-code request; its seria_no must be non-empty before checkCode lets
     * SMS login go ahead.
     */
    private var logic: ServerLogic? = null
    private var sendCodeDisposable: Disposable? = null
    private var codeDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.acttivity_login
    }
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.login_psw_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send_code_login).setOnClickListener(this)
        findViewById<TextView>(R.id.login_psw_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.send_msg_code).setOnClickListener(this)
    }

    /**
     * Reads and trims the phone field into phone as a side effect, so later requests use the value
     * checked here; input made only of spaces counts as empty.
     */
    private fun checkPhone(): Boolean {
        phone = findViewById<EditText>(R.id.edit_phone).text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.show("请输入手机号")
            return false
        }
        return true
    }

    private fun checkCode(): Boolean {
        code = findViewById<EditText>(R.id.edt_msg_code).text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.show("请输入验证码")
            return false
        }
        // A code typed before any send-code reply has no serial number to pair with, so it is
        // rejected here.
        if (null == logic || logic!!.seria_no.isNullOrEmpty()) {
            ToastUtils.show("请先获取验证码")
            return false
        }
        return true
    }

    private fun checkPsw(): Boolean {
        psw = findViewById<EditText>(R.id.edit_psw).text.toString().trim()
        if (psw.isEmpty()) {
            ToastUtils.show("请输入密码")
            return false
        }
        return true
    }

    override fun load() {
        // Short-circuits: when the phone is empty, checkPsw is not run, so only one toast appears.
        if (!checkPhone() || !checkPsw()) {
            return
        }
        var params = HashMap<String, String>()
        params["mobile"] = phone
        // Only the MD5 of the trimmed password is sent.
        params["password"] = MD5.encryptMD5(psw)
        params["captcha"] = ""
        codeDisposable = HttpRes.requestPost("login", params, object : CustomCallBack<Login>() {

            override fun onSuccess(logn: Login) {
                login(logn)
            }
        })
    }

    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.iv_left -> onBackPressed()
            R.id.send_msg_code -> sendCode()
            R.id.tv_login -> {
                // With no stored authentication value, a token is fetched and saved before the
                // login request runs; otherwise the login request goes out directly.
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("authentication", ""))) {
                    codeDisposable = HttpRes.requestGet("token", getCommonParams(), object : CustomCallBack<Token>() {
                        override fun onSuccess(token: Token) {
                            SPUtils.getInstance().put("authentication", token.access_token)
                            if (isCodeLogin) sendCodeLoad()
                            else load()
                        }
                    })
                } else {
                    if (isCodeLogin) sendCodeLoad()
                    else load()
                }
            }
            R.id.login_psw_register -> startActivity(RegisterActivity::class.java)
            // Switches the form to SMS mode by hiding the password inputs and showing the code
            // input; loginCode reverses each of these changes.
            R.id.tv_send_code_login -> {
                isCodeLogin = true
                findViewById<TextView>(R.id.tv_tit).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_psw_login).visibility = View.GONE
                findViewById<EditText>(R.id.edit_psw).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.input_code_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_login_title).text = "短信快捷登录"
            }
            R.id.login_psw_reset -> startActivity(PswResetActivity::class.java)
        }
    }

    private fun sendCode() {
        if (!checkPhone()) {
            return
        }
        var params = HashMap<String, String>()
        params["mobile"] = phone
        params["type"] = "2"
        sendCodeDisposable = HttpRes.requestPost("mobile", params, object : CustomCallBack<ServerLogic>() {

            override fun onSuccess(serverLogic: ServerLogic) {
                logic = serverLogic
                // The countdown on the send button starts only when the reply carries a serial
                // number; an empty one still replaces logic, and checkCode will then refuse the
                // code.
                if (!logic?.seria_no.isNullOrEmpty()) {
                    timeCount = TimeCount(60 * 1000, 1000, findViewById(R.id.send_msg_code))
                    timeCount!!.start()
                }
            }
        })
    }
    /**
     * Cancels the countdown when the screen stops; a new one is only created by another successful
     * send.
     */
    override fun onStop() {
        super.onStop()
        timeCount?.cancel()
    }

    private fun sendCodeLoad() {
        if (!checkPhone() || !checkCode()) {
            return
        }
        var params = HashMap<String, String>()
        params["mobile"] = phone
        params["code"] = code
        // checkCode has already ensured that logic and its seria_no are present, so the assertion
        // holds on this path.
        params["seria_no"] = logic?.seria_no!!
        codeDisposable = HttpRes.requestPost("loginSms", params, object : CustomCallBack<Login>() {

            override fun onSuccess(logn: Login) {
                login(logn)
            }
        })
    }

    /**
     * Shared success path: stores the user token and the whole Login object as JSON, posts event
     * 18, then opens MainActivity and finishes so back does not return here.
     */
    private fun login(logn: Login) {
        MobclickAgent.onProfileSignIn(phone)
        SPUtils.getInstance().put("loginusertoken", logn.lguser_token)
        SPUtils.getInstance().put("UserInfo", GsonUtils.toJson(logn))
        EventMassage.sendEvent(EventBusEvent(18))
        startActivity(MainActivity::class.java)
        finish()
    }

    /**
     * Builds the params for the token request: a UUID nonce, the current time in whole seconds
     * (for example, 12345678 ms becomes "12345"), and a sign that is the lowercase MD5 of appid,
     * appsercet, nonce and timestamp joined in that order; the appsercet pair goes only into the
     * signed string, never into params.
     */
    private fun getCommonParams(): java.util.HashMap<String, String> {
        val nonce = SystemUtil.getUUID()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val params = java.util.HashMap<String, String>()
        params["appid"] = "APP_ID"
        params["nonce"] = nonce
        params["timestamp"] = timestamp
        var sign = "appid=APP_ID&appsercet=APP_SECRET&nonce=$nonce&timestamp=$timestamp"
        sign = MD5.encryptMD5(sign).lowercase()
        params["sign"] = sign
        return params
    }

    /**
     * In SMS mode, back returns to the password form instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (!isCodeLogin) {
            super.onBackPressed()
        } else {
            loginCode()
        }
    }


    /**
     * Passes both request handles to HttpRes.cancelSubscription before teardown; codeDisposable
     * holds only the latest of the token and login requests, since each of them assigns it.
     */
    override fun onDestroy() {
        HttpRes.cancelSubscription(sendCodeDisposable)
        HttpRes.cancelSubscription(codeDisposable)
        super.onDestroy()
    }

    /**
     * 短信登录页面回到密码登录页
     */
    private fun loginCode() {
        isCodeLogin = false
        findViewById<TextView>(R.id.tv_tit).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_psw_login).visibility = View.VISIBLE
        findViewById<EditText>(R.id.edit_psw).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.input_code_layout).visibility = View.GONE
        findViewById<TextView>(R.id.tv_login_title).text = getString(R.string.app_name)
    }
}
