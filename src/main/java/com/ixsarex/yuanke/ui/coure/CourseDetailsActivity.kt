/*
 * Shows one course's details and takes the user through buying it. getData reads the Course passed
 * in the intent, sets up the two tabs and fills the header and purchase button. load runs on each
 * resume while logged in: it asks the server whether the course is paid, updates the button and
 * broadcasts the result. Tapping the button calls bizorder to get an order; an unpaid order opens
 * a payment dialog that fills payType and hbfqNum, and makePay then hands the order to WeChat or
 * Alipay. Event 19 triggers queryPay, which checks the order and either offers a retry or
 * refreshes the page. The three methods share orderid, so bizorder must succeed before makePay or
 * queryPay send a useful order id.
 */
package com.ixsarex.yuanke.ui.coure

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.flyco.roundview.RoundTextView
import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.expand.GlideApp
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.expand.getNoMoreThanTwoDigits
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.DetailCourse
import com.ixsarex.yuanke.model.Order
import com.ixsarex.yuanke.model.QueryPay
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.model.Wechatpay
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.UIHandler
import com.ixsarex.yuanke.utils.WXUtil
import com.ixsarex.yuanke.utils.pay.AlipayCallBack
import com.ixsarex.yuanke.utils.pay.AlipayUtil
import com.ixsarex.yuanke.utils.pay.PayResult
import com.ixsarex.yuanke.widget.XRadioGroup
import com.ixsarex.yuanke.widget.dialog.fragment.BaseDialogFragment
import com.ixsarex.yuanke.widget.dialog.fragment.CommonDialog
import com.ixsarex.yuanke.widget.dialog.fragment.ViewHolder
import com.renrolin.xingyun.R
import com.zhouyou.http.exception.ApiException
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_coure_details.*

class CourseDetailsActivity : BaseActivity() {

    // Holds the retry prompt built in queryPay when the server still reports the order unpaid.
    var builder: AlertDialog.Builder? = null
    // Shared by bizorder and queryPay: whichever request ran last replaces the handle, and
    // onDestroy cancels only that one.
    private var bizorderDisposable: Disposable? = null
    private var makePayDisposable: Disposable? = null
    private var detailDisposable: Disposable? = null
    // Shown while queryPay waits; both its success and error paths dismiss it.
    var progressDialog: ProgressDialog? = null
    // The Course from the intent; every read is null-safe, falling back to "" for text and 0.0 for
    // the price.
    var pageData: Course? = null
    // Empty until bizorder succeeds; queryPay later overwrites it with the order_id the server
    // returns.
    var orderid = ""
    // Either "alipay" or "wechatpay"; makePay sends it as "type" and also uses it to pick the
    // payment SDK branch.
    var payType = "alipay"        //初始化支付方式为支付宝
    // Instalment count as text: "0" for plain Alipay, "3", "6" or "12" for Huabei, and empty for
    // WeChat, in which case makePay leaves out hb_fq_num.
    var hbfqNum = "0"  //初始化花呗分期数为0

    // The back arrow and the purchase button both use the activity as their click listener;
    // onLazyClick tells them apart by view id.
    override fun initView(savedInstanceState: Bundle?) {
        iv_left.visibility = View.VISIBLE
        iv_left.setOnClickListener(this)
        tv_purchased.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from LoginActivity or from a payment app
        // refreshes the purchase state; logged-out users keep the state taken from the intent.
        if (UserInfo.isLogin) {
            load()
        }
    }

    // Tab titles, in the same order as the fragments added in getData: introduction first, then
    // catalog.
    private val mTitle = arrayOf(
        "课程介绍", "课程目录"
    )

    override fun getData() {
        // The safe cast yields null when the "coure" extra is missing.
        pageData = intent.getSerializableExtra("coure") as Course?
        val mFragments = ArrayList<Fragment>()
        // The introduction tab gets only the course_detail text under "url", or an empty string
        // when there is none.
        mFragments.add(CourseIntroduceFragment().apply {
            arguments = Bundle().apply {
                putString("url", pageData?.course_detail ?: "")
            }
        })
        // The catalog tab receives the whole Course object under the key "pageDate".
        mFragments.add(CourseCatalogFragment().apply {
            arguments = Bundle().apply {
                putSerializable("pageDate", pageData)
            }
        })
        // The URL is trimmed before loading, and the same shape drawable appears both while
        // loading and on failure.
        val url = pageData?.course_imgurl ?: ""
        GlideApp.with(ic_icon.context)
            .load(url.trim())
            .centerCrop()
            .error(R.drawable.shape_err_image)
            .placeholder(R.drawable.shape_err_image)
            .into(ic_icon)
        tv_coure_title.text = pageData?.course_title
        tv_coure_mtitle.text = pageData?.course_subtitle
        tv_coure_count.text = "${pageData?.course_total}" + " 讲"
        tv_coure_update.text = "第${pageData?.course_update}讲"
        tv_coure_people.text = "${pageData?.course_people}" + "人"
        mSlidingTabLayout.setViewPager(mViewPager, mTitle, this, mFragments)
        // First button state, taken from the intent's is_purchased flag; load replaces it with the
        // server's is_pay answer.
        if (pageData?.is_purchased == true) {
            tv_purchased.text = "已购买"
            tv_purchased.isEnabled = false
        } else {
            tv_purchased.isEnabled = true
            tv_purchased.text = "支付" + (pageData?.course_newprice ?: 0.0).getNoMoreThanTwoDigits() + "元"
            // Exact comparison: a price of 0.0 shows the free label, while a price such as 9.9
            // shows "支付" with the formatted amount.
            if (pageData?.course_newprice == 0.0) {
                tv_purchased.text = "免费购买"
            } else {
                tv_purchased.text = "支付" + (pageData?.course_newprice ?: 0.0).getNoMoreThanTwoDigits() + "元"
            }
        }
    }

    override fun load() {
        val params = HashMap<String, String>()
        // toString on the nullable id gives the text "null" when pageData or its course_id is
        // null.
        params["course_id"] = pageData?.course_id.toString()
        // The detail request keeps its own handle, so makePay() does not replace it before
        // onDestroy cancels it.
        detailDisposable = HttpRes.requestGet(
            "detailCourse", params,
            object : CustomCallBack<DetailCourse>() {
                override fun onSuccess(detailCourse: DetailCourse) {
                    // The server's is_pay decides here, overriding whatever the intent's
                    // is_purchased said.
                    if (detailCourse.is_pay) {
                        // Safe calls on the synthetic views, since the response can arrive after
                        // the layout is gone.
                        tv_purchased?.isEnabled = false
                        tv_purchased?.text = "已购买"
                    } else {
                        tv_purchased?.isEnabled = true
                        if (pageData?.course_newprice == 0.0) {
                            tv_purchased?.text = "免费购买"
                        } else {
                            tv_purchased?.text =
                                "支付" + (pageData?.course_newprice ?: 0.0).getNoMoreThanTwoDigits() + "元"
                        }
                    }
                    // Broadcasts the fetched detail under event code 17 to any other subscribers.
                    EventMassage.sendEvent(EventBusEvent(17, detailCourse))
                }
            })
    }

    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.iv_left -> {
                finish()
            }

            R.id.tv_purchased -> {
                // When logged out, the stored token and user info are removed before the login
                // screen opens, so no stale session survives.
                if (UserInfo.isLogin) {
                    bizorder()
                } else {
                    SPUtils.getInstance().remove("loginusertoken")
                    SPUtils.getInstance().remove("UserInfo")
                    startActivity(LoginActivity::class.java)
                }
            }
        }
    }

    // Sends the order from bizorder and the method chosen in the dialog, then hands the server's
    // reply to the matching payment SDK.
    fun makePay() {
        val params = HashMap<String, String>()
        params["order_id"] = orderid
        params["type"] = payType
        // Only WeChat empties hbfqNum, so plain Alipay still sends hb_fq_num as "0".
        if (!TextUtils.isEmpty(hbfqNum)) {
            params["hb_fq_num"] = hbfqNum
        }
        makePayDisposable = HttpRes.requestGet(
            "makePay", params,
            object : CustomCallBack<Wechatpay>() {
                override fun onSuccess(pay: Wechatpay) {
                    // Any payType other than these two values does nothing with the response.
                    when (payType) {
                        "wechatpay" -> {
                            // The WeChat call only starts the payment; nothing in this branch
                            // reports the outcome.
                            WXUtil.invokeWxPay(
                                this@CourseDetailsActivity,
                                pay.partnerid,
                                pay.prepayid,
                                pay.noncestr,
                                pay.sign,
                                pay.timestamp
                            )
                        }

                        "alipay" -> {
                            // For Alipay the server's info string is passed straight on as the
                            // order to pay.
                            var orderInfo: String? = pay.info
                            AlipayUtil.getInstance().pay(
                                this@CourseDetailsActivity,
                                orderInfo,
                                true,
                                object : AlipayCallBack {
                                    override fun callBack(pay: PayResult) {
                                        pay.result
                                        val resultStatus = pay.resultStatus
                                        // "9000" 代表支付成功，"8000" 代表支付结果确认中
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            ToastUtils.show("支付成功")
                                        } else if (TextUtils.equals(resultStatus, "8000")) {
                                            ToastUtils.show("支付结果确认中")
                                        } else {
                                            ToastUtils.show("支付失败")
                                        }
                                    }
                                })
                        }
                    }
                }

            })
    }

    // Asks the server for an order for this course and stores its id; an unpaid order opens the
    // payment dialog, and a paid one just refreshes the page.
    private fun bizorder() {
        val params = HashMap<String, Any>()
        params["biz_type"] = "course"
        // Falls back to an empty biz_id when no course was passed in.
        params["biz_id"] = pageData?.course_id ?: ""
        bizorderDisposable = HttpRes.requestPost(
            "bizorder", params,
            object : CustomCallBack<Order>() {
                override fun onSuccess(order: Order) {
                    orderid = order.order_id
                    if (order.is_pay == 0) {
                        // 显示支付方式弹窗
                        CommonDialog.newInstance()
                            .setLayoutId(R.layout.dialog_pay_type)
                            .setConvertListener(object : CommonDialog.ViewConvertListener {
                                override fun convertView(holder: ViewHolder?, dialog: BaseDialogFragment) {
                                    // Each time the dialog is built the choice resets to plain
                                    // Alipay, so a selection from an earlier dialog does not carry
                                    // over.
                                    payType = "alipay"
                                    hbfqNum = "0"
                                    val tvZf = holder?.getView<TextView>(R.id.tv_zf)
                                    val iv_close = holder?.getView<ImageView>(R.id.iv_close)
                                    iv_close?.clickWithTrigger {
                                        dialog.dismiss()
                                    }
                                    tvZf?.text = "支付：" + (pageData?.course_newprice ?: 0.0).getNoMoreThanTwoDigits() + "元"
                                    val tv_fq3 = holder?.getView<RoundTextView>(R.id.tv_fq_3)
                                    val tv_makepay = holder?.getView<RoundTextView>(R.id.tv_makepay)
                                    val tv_fq6 = holder?.getView<RoundTextView>(R.id.tv_fq_6)
                                    val tv_fq12 = holder?.getView<RoundTextView>(R.id.tv_fq_12)
                                    val rb_hbpay = holder?.getView<RadioButton>(R.id.rb_hbpay)
                                    // 花呗分期每期金额
                                    tv_fq3?.text =
                                        "分3期(0手续费)\n￥" + ((pageData?.course_newprice ?: 0.0) / 3).getNoMoreThanTwoDigits() + "/期"
                                    tv_fq6?.text =
                                        "分6期(0手续费)\n￥" + ((pageData?.course_newprice ?: 0.0) / 6).getNoMoreThanTwoDigits() + "/期"
                                    tv_fq12?.text =
                                        "分12期(0手续费)\n￥" + ((pageData?.course_newprice ?: 0.0) / 12).getNoMoreThanTwoDigits() + "/期"
                                    // All chips start with a grey stroke; blue "#29A3F6" marks the
                                    // chosen instalment count.
                                    tv_fq3?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                    tv_fq6?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                    tv_fq12?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                    // A chip sets the count and checks the Huabei radio; if that
                                    // fires the group listener, its rb_hbpay branch turns tv_fq3
                                    // blue, and the stroke calls after it run later, so the tapped
                                    // chip ends up highlighted.
                                    tv_fq3?.clickWithTrigger {
                                        hbfqNum = "3"
                                        rb_hbpay?.isChecked = true
                                        tv_fq3?.delegate?.setStrokeColor(Color.parseColor("#29A3F6"))
                                        tv_fq6?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                        tv_fq12?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                    }
                                    tv_fq6?.clickWithTrigger {
                                        hbfqNum = "6"
                                        rb_hbpay?.isChecked = true
                                        tv_fq6?.delegate?.setStrokeColor(Color.parseColor("#29A3F6"))
                                        tv_fq3?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                        tv_fq12?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                    }
                                    tv_fq12?.clickWithTrigger {
                                        hbfqNum = "12"
                                        rb_hbpay?.isChecked = true
                                        tv_fq12?.delegate?.setStrokeColor(Color.parseColor("#29A3F6"))
                                        tv_fq3?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                        tv_fq6?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                    }
                                    // Starts the payment, then closes the dialog one second later
                                    // through UIHandler instead of at once.
                                    tv_makepay?.clickWithTrigger {
                                        makePay()
                                        UIHandler.get().postDelayed({
                                            dialog.dismiss()
                                        }, 1000)
                                    }
                                    holder?.getView<XRadioGroup>(R.id.radio)
                                        ?.setOnCheckedChangeListener(object : XRadioGroup.OnCheckedChangeListener {
                                            override fun onCheckedChanged(group: XRadioGroup?, checkedId: Int) {
                                                when (checkedId) {
                                                    // Switching to WeChat clears the instalment count,
                                                    // so makePay leaves out hb_fq_num, and un-highlights
                                                    // every chip.
                                                    R.id.rb_wxpay -> {
                                                        payType = "wechatpay"
                                                        hbfqNum = ""
                                                        tv_fq3?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                                        tv_fq6?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                                        tv_fq12?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                                    }

                                                    // Plain Alipay sets the count back to "0" and
                                                    // un-highlights every chip.
                                                    R.id.rb_alipay -> {
                                                        payType = "alipay"
                                                        hbfqNum = "0"
                                                        tv_fq3?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                                        tv_fq6?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                                        tv_fq12?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                                    }

                                                    // This branch highlights tv_fq3 but leaves hbfqNum
                                                    // as it was; only the chip clicks set the count.
                                                    R.id.rb_hbpay -> {
                                                        payType = "alipay"
                                                        tv_fq3?.delegate?.setStrokeColor(Color.parseColor("#29A3F6"))
                                                        tv_fq6?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                                        tv_fq12?.delegate?.setStrokeColor(Color.parseColor("#eeeeee"))
                                                    }
                                                }
                                            }
                                        })
                                }
                            })
                            .setOutCancel(true)
                            .setDimAmout(0.5f)
                            .setMargin(20)
                            .setGravity(Gravity.CENTER)
                            .show(this@CourseDetailsActivity.supportFragmentManager)
                    } else {
                        // The order is already paid, so reloading just updates the button.
                        load()
                    }
                }
            })
    }

    override fun receiveEvent(event: EventBusEvent) {
        when (event.code) {
            // Code 19 is the only event handled; it starts a payment status check for the current
            // orderid.
            19 -> {
                queryPay()
            }
        }
    }

    // Checks whether the current order is paid, showing a blocking progress dialog until the
    // server answers.
    fun queryPay() {
        progressDialog = ProgressDialog.show(this, "", "加载中...");
        val params = HashMap<String, String>()
        params["order_id"] = orderid
        // Stored in the same handle as bizorder, replacing that request's handle.
        bizorderDisposable = HttpRes.requestGet(
            "queryPay", params,
            object : CustomCallBack<QueryPay>() {
                override fun onSuccess(pay: QueryPay) {
                    progressDialog?.dismiss()
                    orderid = pay.order_id
                    // Unpaid: the prompt's confirm button calls queryPay again, with a new
                    // progress dialog and request each time. Paid: the page reloads and event 20
                    // is broadcast.
                    if (pay.is_pay() == 0) {
                        builder = AlertDialog.Builder(this@CourseDetailsActivity)
                            .setMessage("支付查询失败，再次确定查询或联系客服")
                            .setPositiveButton("确定",
                                DialogInterface.OnClickListener { dialog, id ->
                                    dialog.dismiss()
                                    queryPay()
                                })
                            .setNegativeButton("取消",
                                DialogInterface.OnClickListener { dialog, id ->
                                    dialog.dismiss()
                                })
                        builder?.create()?.show()
                    } else {
                        load()
                        EventMassage.sendEvent(EventBusEvent(20))
                    }
                }

                // Runs the base error handling first, then dismisses the progress dialog so it
                // does not stay on screen.
                override fun onError(e: ApiException) {
                    super.onError(e)
                    progressDialog?.dismiss()
                }
            })
    }

    override fun onDestroy() {
        // The pending requests are cancelled before the activity is torn down, so their callbacks
        // do not touch released views.
        HttpRes.cancelSubscription(bizorderDisposable)
        HttpRes.cancelSubscription(makePayDisposable)
        HttpRes.cancelSubscription(detailDisposable)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_coure_details
    }

    override fun getRegisterEventBus(): Boolean {
        return true
    }

}
