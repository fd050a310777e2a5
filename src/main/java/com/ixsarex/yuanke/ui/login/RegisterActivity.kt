/*
 * Handles sign-up with a phone number, an SMS code and a password. Tapping send_msg_code calls
 * sendcode, which posts the phone to "mobile" with type 1 and keeps the returned ServerLogic. Its
 * seria_no is required by checkCode and is sent back with the register request. load runs the
 * checks for phone, code, password and agreement, then posts to "register". On success it clears
 * any stored session and opens LoginActivity. Both requests are cancelled in onDestroy.
 */
package com.ixsarex.yuanke.ui.login

import android.os.Bundle
import android.view.View
import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.base.BaseWebviewActivity
import com.ixsarex.yuanke.model.Config
import com.ixsarex.yuanke.model.Login
import com.ixsarex.yuanke.model.ServerLogic
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.utils.MD5
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.TimeCount
import com.renrolin.xingyun.R
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    private var phone: String = ""
    private var code: String = ""
    private var psw: String = ""
    // Reply from the most recent code request. Sending a new code replaces it, so registration
    // always uses the latest serial number.
    private var logic: ServerLogic? = null
    // Read from UserInfo on first access (the agreement tap) and kept from then on.
    private val config:Config? by lazy { UserInfo.config }
    private var timeCount: TimeCount? = null
    private var sendCodeDisposable: Disposable? = null
    private var registerDisposable: Disposable? = null

    override fun initView(savedInstanceState: Bundle?) {
        iv_left.visibility = View.VISIBLE
        iv_left.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        send_msg_code.setOnClickListener(this)
        tv_xy.setOnClickListener(this)
    }


    /**
     * 检测手机号
     */
    private fun checkPhone(): Boolean {
        phone = edit_phone.text.toString().trim()
        return if (phone.isEmpty()) {
            ToastUtils.show("请输入手机号")
            false
        } else
            true
    }

    /**
     * 验证验证码
     */
    private fun checkCode(): Boolean {
        code = edt_msg_code.text.toString().trim()
        return if (code.isEmpty()) {
            ToastUtils.show("请输入验证码")
            false
        } else if (logic?.seria_no.isNullOrEmpty()) {
            ToastUtils.show("请先获取验证码")
            false
        } else
            true

    }

    /**
     * 检测密码
     */
    private fun checkPsw(): Boolean {
        psw = edit_psw.text.toString().trim()
        return if (psw.isEmpty()) {
            ToastUtils.show("请输入密码")
            false
        } else if (psw.length < 6) {
            ToastUtils.show("密码长度不能小于6位")
            false
        } else
            true
    }

   override  fun onLazyClick(v: View) {
        when (v.id) {
            R.id.iv_left -> finish()
            R.id.tv_register -> load()
            R.id.send_msg_code -> sendcode()
            R.id.tv_xy -> {
                // Opening the agreement also ticks the checkbox, so checkXy passes after the user
                // has viewed it.
                ck_xy.isChecked = true
                val bundle = Bundle()
                bundle.putString("url", config?.url_user)
                bundle.putString("title", "注册协议")
                bundle.putBoolean("showTitle", true)
                startActivity(BaseWebviewActivity::class.java, bundle)
            }
        }
    }

    /**
     * 发送验证码
     */
    private fun sendcode() {
        if (checkPhone()) {
            val map = HashMap<String, String>()
            map["mobile"] = phone
            map["type"] = "1"
            sendCodeDisposable = HttpRes.requestPost("mobile", map, object : CustomCallBack<ServerLogic>() {
                override fun onSuccess(serverLogic: ServerLogic) {
                    logic = serverLogic
                    // The timer on the send button is created and started only when the reply
                    // carries a serial number. A reply without one leaves the button untouched.
                    if (!logic?.seria_no.isNullOrEmpty()) {
                        timeCount = TimeCount(60000, 1000, send_msg_code)
                        timeCount?.start()
                    }
                }

            })
        }


    }

    private fun checkXy(): Boolean {
        return if (!ck_xy.isChecked) {
            ToastUtils.show("您必须同意注册协议")
            false
        } else
            true
    }

    override fun load() {
        // && stops at the first failed check, so only one toast appears. The checks also refresh
        // phone, code and psw, which the map below reads.
        if (checkPhone() && checkCode() && checkPsw() && checkXy()) {
            val map = HashMap<String, String>()
            map["mobile"] = phone
            map["code"] = code
            // The password is sent as its MD5.encryptMD5 digest, not as typed text.
            map["password"] = MD5.encryptMD5(psw)
            // checkCode has already required a non-empty seria_no, so the empty fallback only
            // satisfies the nullable type.
            map["seria_no"] = logic?.seria_no ?: ""
            map["captcha"] = ""
            registerDisposable = HttpRes.requestPost("register", map,
                    object : CustomCallBack<Login>() {
                        override fun onSuccess(login: Login) {
                            // The old token and user info are removed before going to login, so no
                            // earlier session carries over.
                            SPUtils.getInstance().remove("loginusertoken")
                            SPUtils.getInstance().remove("UserInfo")
                            startActivity(LoginActivity::class.java)
                            finish()
                        }
                    })


        }
    }

    override fun onStop() {
        super.onStop()
        // The send-button timer is cancelled whenever the screen stops being visible.
        timeCount?.cancel()
    }

    override fun onDestroy() {
        // Pending requests are cancelled so their callbacks do not reach this destroyed screen's
        // views.
        HttpRes.cancelSubscription(sendCodeDisposable)
        HttpRes.cancelSubscription(registerDisposable)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }


}
