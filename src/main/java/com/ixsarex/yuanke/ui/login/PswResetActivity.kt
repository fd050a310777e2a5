/*
 * Resets the password by SMS. sendcode requests a code for the phone and keeps the reply in logic.
 * load then checks the phone, code and password before posting the new password. The serial number
 * from the send-code reply must be present, so a code must be requested on this screen before
 * submitting. On success, the stored user token and user info are removed and LoginActivity opens,
 * so the user signs in again.
 */
package com.ixsarex.yuanke.ui.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.model.Login
import com.ixsarex.yuanke.model.ServerLogic
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.utils.MD5
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.TimeCount
import com.renrolin.xingyun.R
import io.reactivex.disposables.Disposable

/**
 * 重置密码页面
 */
class PswResetActivity : BaseActivity() {

    private var phone: String = ""
    private var code: String = ""
    private var psw: String = ""
    /**
     * Second password entry, compared against psw in checkPsw.
     */
    private var npsw: String = ""

    private var timeCount: TimeCount? = null

    private var logic: ServerLogic? = null
    private var sendCodeDisposable: Disposable? = null
    private var registerDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_psw_reset
    }
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.send_msg_code).setOnClickListener(this)
    }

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
        // Rejects a code when no send-code reply with a serial number has arrived yet.
        if (null == logic || logic!!.seria_no.isNullOrEmpty()) {
            ToastUtils.show("请先获取验证码")
            return false
        }
        return true
    }

    /**
     * Length is checked after trimming, so "abc12 " (5 characters once trimmed) fails the
     * 6-character minimum; the two entries must then match exactly.
     */
    private fun checkPsw(): Boolean {
        psw = findViewById<EditText>(R.id.edit_psw).text.toString().trim()
        npsw = findViewById<EditText>(R.id.next_edit_psw).text.toString().trim()
        if (psw.isEmpty()) {
            ToastUtils.show("请输入密码")
            return false
        }
        if (psw.length < 6) {
            ToastUtils.show("密码长度不能小于6位")
            return false
        }
        if (psw != npsw) {
            ToastUtils.show("两次输入的不一致")
            return false
        }
        return true
    }

    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.iv_left -> finish()
            R.id.send_msg_code -> sendcode()
            R.id.tv_submit -> load()
        }
    }

    private fun sendcode() {
        if (!checkPhone()) {
            return
        }
        var params = HashMap<String, String>()
        params["mobile"] = phone
        // Sends type "3", where the login screen's send-code request sends "2".
        params["type"] = "3"
        sendCodeDisposable = HttpRes.requestPost("mobile", params, object : CustomCallBack<ServerLogic>() {

            override fun onSuccess(serverLogic: ServerLogic) {
                logic = serverLogic
                // The countdown starts only when the reply holds a non-empty serial number.
                if (!logic?.seria_no.isNullOrEmpty()) {
                    timeCount = TimeCount(60 * 1000, 1000, findViewById(R.id.send_msg_code))
                    timeCount!!.start()
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
        timeCount?.cancel()
    }

    override fun load() {
        // The checks stop at the first failure, so only its toast shows and the later fields are
        // not read.
        if (!checkPhone() || !checkCode() || !checkPsw()) {
            return
        }
        var params = HashMap<String, String>()
        params["mobile"] = phone
        params["code"] = code
        // The new password is sent as its MD5, and old_pwd holds the fixed value "sms" rather than
        // a previous password.
        params["new_pwd"] = MD5.encryptMD5(psw)
        params["old_pwd"] = "sms"
        // checkCode already guarantees a non-empty serial number, so the empty fallback is not
        // reached on this path.
        params["seria_no"] = logic?.seria_no ?: ""
        params["captcha"] = ""
        registerDisposable = HttpRes.requestPost("password", params, object : CustomCallBack<Login>() {

            // Clears the stored session so the next screen starts signed out, then opens the login
            // screen and closes this one.
            override fun onSuccess(login: Login) {
                SPUtils.getInstance().remove("loginusertoken")
                SPUtils.getInstance().remove("UserInfo")
                startActivity(LoginActivity::class.java)
                finish()
            }
        })
    }

    /**
     * Passes both request handles to HttpRes.cancelSubscription before the activity is torn down.
     */
    override fun onDestroy() {
        HttpRes.cancelSubscription(sendCodeDisposable)
        HttpRes.cancelSubscription(registerDisposable)
        super.onDestroy()
    }
}
