/*
 * Shows the signed-in user's profile and account actions. The fragment fills the header, name and
 * VIP-expiry views from the "vipInfo" request, or from fixed placeholders when nobody is logged
 * in. Clicks on the registered rows are dispatched by view id in onLazyClick, which opens screens,
 * clears the cache, signs out, removes the account, edits the nickname or picks an avatar. The
 * avatar flow runs from a permission request to ImageGridActivity, then onActivityResult, then
 * updateHeader's upload, then load(), and it relies on initImagePicker having configured the
 * picker first. Each network request keeps its Disposable in a field so that onDestroyView can
 * cancel it.
 */
package com.ixsarex.yuanke.ui.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView

import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.makeramen.roundedimageview.RoundedImageView
import com.ixsarex.yuanke.base.BaseFragment
import com.ixsarex.yuanke.base.BaseWebviewActivity
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.expand.GlideApp
import com.ixsarex.yuanke.expand.ImagePickerLoader
import com.ixsarex.yuanke.expand.glidImage
import com.ixsarex.yuanke.model.Config
import com.ixsarex.yuanke.model.InfoData
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.model.VipInfo
import com.ixsarex.yuanke.model.VipUrl
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.coure.CourseActivity
import com.ixsarex.yuanke.ui.coure.MyDownloadActivity
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.ui.login.PswResetActivity
import com.ixsarex.yuanke.ui.mine.MinePayCoureActivity
import com.ixsarex.yuanke.utils.DataCleanManager
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.UIHandler
import com.ixsarex.yuanke.widget.dialog.fragment.CommonDialog
import com.flyco.roundview.RoundTextView
import com.hjq.toast.ToastUtils
import com.tencent.bugly.beta.Beta
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.renrolin.xingyun.R
import com.zhouyou.http.exception.ApiException

import io.reactivex.disposables.Disposable

import java.io.File

import kotlin.concurrent.thread

class MeFragment : BaseFragment() {

    /**
     * Runtime permissions requested before the picker opens; the camera permission is included
     * because the picker is configured to show a camera button.
     */
    private val permissions =
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )

    /**
     * Request code that onActivityResult checks; a result with any other request code is ignored
     * even when it carries picked images.
     */
    val REQUEST_CODE_SELECT = 100

    /**
     * Read from UserInfo once, on first access, and not refreshed afterwards.
     */
    private val config: Config? by lazy { UserInfo.config }

    /**
     * Configures the shared ImagePicker singleton, so these settings apply to every later use of
     * the picker in the process: one image, a rectangular 800x800 crop frame, saved as a 1000x1000
     * file.
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = ImagePickerLoader() //设置图像加载器
        imagePicker.isShowCamera = true  //显示拍照按钮
        imagePicker.isCrop = true        //允许裁剪
        imagePicker.isSaveRectangle = true //是否按矩形区域保存
        imagePicker.selectLimit = 1    //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE  //裁剪框的形状
        imagePicker.focusWidth = 800   //裁剪框的宽度。单位像素
        imagePicker.focusHeight = 800  //裁剪框的高度。单位像素
        imagePicker.outPutX = 1000//保存文件的宽度。单位像素
        imagePicker.outPutY = 1000//保存文件的高度。单位像素
    }

    override fun getLayoutId(): Int= R.layout.fragment_me

    override fun getRegisterEventBus(): Boolean = true

    /**
     * Event codes 18 and 20 both reload the profile; any other code is ignored.
     */
    override fun receiveEvent(event: EventBusEvent) {
        when (event.code) {
            18 -> {
                load()
            }
            20 -> load()
        }
    }

    /**
     * The ids registered here are the ones onLazyClick switches on, so a new clickable row needs
     * both a registration here and a branch there.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // The cache size text comes from DataCleanManager; the ll_cache branch later overwrites it
        // with "0M" once clearing finishes.
        view!!.findViewById<TextView>(R.id.tv_cache)?.text =
            DataCleanManager.getTotalCacheSize(activity)
        view!!.findViewById<TextView>(R.id.tv_versionName)?.text = "2.0.1"
        view!!.findViewById<LinearLayout>(R.id.ll_about)?.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_respasswod)?.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_downlode)?.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_cache)?.setOnClickListener(this)
        view!!.findViewById<AppCompatImageView>(R.id.ll_vip)?.setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_signOut)?.setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_removeSign)?.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_me_top)?.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_update)?.setOnClickListener(this)
        view!!.findViewById<RoundedImageView>(R.id.user_header)?.setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_userName)?.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_pr)?.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_old_coure)?.setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_me_pay)?.setOnClickListener(this)
        // Configured here so the picker is ready before the first avatar tap can open
        // ImageGridActivity.
        initImagePicker()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

    }

    /**
     * Reloads on every visibility change, both when hidden and when shown, because the hidden flag
     * is not checked.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        load()

    }


    override fun load() {
        // The logged-in branch fills the views asynchronously from the server; the logged-out
        // branch resets them synchronously with no request.
        if (UserInfo.isLogin) {
            view!!.findViewById<TextView>(R.id.tv_signOut)?.visibility = View.VISIBLE
            // Kept in a field so onDestroyView can cancel it; each call to load() cancels the
            // previous request and replaces its handle.
            HttpRes.cancelSubscription(ldisposable)
            ldisposable = HttpRes.requestGet("vipInfo",
                null,
                object : CustomCallBack<VipInfo>() {
                    override fun onSuccess(vipInfo: VipInfo) {
                        vipInfo.let {
                            // The avatar URL is trimmed before loading; the placeholder is shown
                            // while loading and the default head image is shown if loading fails.
                            view!!.findViewById<RoundedImageView>(R.id.user_header)?.let { rui ->
                                GlideApp.with(rui.context)
                                    .load(it.avatar.trim())
                                    .centerCrop()
                                    .error(R.mipmap.me_head_default)
                                    .placeholder(R.drawable.shape_err_image)
                                    .into(rui)

                            }
                            view!!.findViewById<TextView>(R.id.tv_userName)?.text =
                                it.nickname
                            view!!.findViewById<TextView>(R.id.tv_vip_time)?.text =
                                it.redvipExpireDate
                            // Copies nickname, avatar and redvip into the in-memory user object,
                            // then persists it as JSON under "UserInfo" so the stored copy matches
                            // the server.
                            val userInfo = UserInfo.userInfo
                            userInfo?.let { u ->
                                u.lguser_nickname = it.nickname
                                u.lguser_avatar = it.avatar
                                u.redvip = it.redvip
                            }
                            SPUtils.getInstance().put(
                                "UserInfo", GsonUtils.toJson(userInfo)
                            )
                        }
                    }
                })
        } else {
            // Logged-out placeholders; the same name text is also set by sign-out and account
            // removal.
            view!!.findViewById<TextView>(R.id.tv_vip_time)?.setText("开通会员")
            view!!.findViewById<TextView>(R.id.tv_userName)?.setText("请登录")
            view!!.findViewById<RoundedImageView>(R.id.user_header)?.glidImage(R.mipmap.me_head_default)
            view!!.findViewById<TextView>(R.id.tv_signOut)?.visibility = View.GONE
        }
    }

    /**
     * Most entries that need an account check UserInfo.isLogin and open LoginActivity instead when
     * nobody is logged in.
     */
    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.ll_update -> {//版本更新
                Beta.checkUpgrade()
            }
            R.id.ll_downlode -> {
                startActivity(MyDownloadActivity::class.java)
            }
            R.id.ll_old_coure -> {
                if (UserInfo.isLogin) {
                    startActivity(CourseActivity::class.java)
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.ll_about -> {
                // The current time in the query makes the URL differ on every tap.
                var url =
                    "http://home.sample.example?v=${System.currentTimeMillis()}&jump=yes&course_id=my&course_title=已购买"
                var bundle: Bundle = Bundle()
                bundle.putString("url", url)
                bundle.putString("title", "已购新版课程")
                // This page opens with showTitle false, while the privacy page below passes true.
                bundle.putBoolean("showTitle", false)
                startActivity(BaseWebviewActivity::class.java, bundle)
            }
            R.id.ll_pr -> {
                var url = "http://api.sample.example/static/privacy220518.html"
                var bundle: Bundle = Bundle()
                bundle.putString("url", url)
                bundle.putString("title", "隐私条款")
                bundle.putBoolean("showTitle", true)
                startActivity(BaseWebviewActivity::class.java, bundle)
            }

            R.id.ll_cache -> {
                // Clearing runs on a background thread, and the label update is posted back
                // through UIHandler; it uses view? because the view may already be destroyed when
                // the post runs.
                thread {
                    DataCleanManager.clearAllCache(activity)
                    UIHandler.get().post {
                        view?.findViewById<TextView>(R.id.tv_cache)
                            ?.setText("0M")
                    }
                }
            }

            R.id.ll_vip -> {
                getVipurl()
            }

            R.id.tv_removeSign -> {
                // Shows a confirmation dialog whose typed text must equal the exact phrase; empty
                // input and wrong input show different toasts, and only an exact match reaches
                // removeSign.
                CommonDialog.newInstance()
                    .setLayoutId(R.layout.layout_remove_user)
                    .setConvertListener { holder, fragment ->
                        val edText = holder.getView<EditText>(R.id.ed_text)
                        // The agree button reads edText at tap time, so whatever the user has
                        // typed so far is what gets compared.
                        holder.getView<RoundTextView>(R.id.tv_tongyi)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val s = edText.text.toString()
                                    if (s.isEmpty()) {
                                        ToastUtils.show("请输入确认文本")
                                        return
                                    }
                                    if (s != "确认永久删除"){
                                        ToastUtils.show("请输入'确认永久删除'")
                                        return
                                    }
                                    removeSign()
                                }
                            })
                        holder.getView<RoundTextView>(R.id.tv_cancle)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // The cancel button dismisses the dialog fragment passed into
                                    // the convert listener.
                                    fragment.dismiss()
                                }
                            })
                    }.setOutCancel(false).setDimAmout(0.5f).setMargin(20).setGravity(Gravity.CENTER).show(childFragmentManager)

            }
            R.id.ll_respasswod -> {
                if (UserInfo.isLogin) {
                    startActivity(PswResetActivity::class.java)
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }

            R.id.tv_signOut -> {//退出登录
                // Sign-out is local only: it hides the button, resets the name, removes the stored
                // token and user info, notifies analytics, opens login and finishes the host
                // activity.
                view!!.findViewById<TextView>(R.id.tv_signOut)?.visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_userName)?.text = "请登录"
                //登录的用户信息、配置
                SPUtils.getInstance().remove("loginusertoken")
                SPUtils.getInstance().remove("UserInfo")
                MobclickAgent.onProfileSignOff()
                startActivity(LoginActivity::class.java)
                activity?.finish()
            }
            R.id.user_header -> {
                if (UserInfo.isLogin) {
                    // Opens the picker grid only when every listed permission is granted; no
                    // denial action is registered, so a refusal leaves the screen unchanged.
                    AndPermission.with(this).runtime().permission(permissions)
                        .onGranted(object : Action<List<String>> {
                            override fun onAction(data: List<String>?) {
                                var intent: Intent =
                                    Intent(activity, ImageGridActivity::class.java)
                                // Started through the fragment, not the activity, so the result is
                                // delivered to this fragment's onActivityResult with
                                // REQUEST_CODE_SELECT.
                                this@MeFragment.startActivityForResult(intent, REQUEST_CODE_SELECT)
                            }
                        }).start()
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.ll_me_top -> {
                // When logged in, a tap on the top area does nothing.
                if (!UserInfo.isLogin) {
                    startActivity(LoginActivity::class.java)
                }
            }

            R.id.tv_userName -> {
                if (UserInfo.isLogin) {
                    activity?.let {
                        val editText = EditText(it)
                        // The dialog is built around a new empty EditText; confirm sends whatever
                        // was typed, an empty string included, to updateNick.
                        this.builder = AlertDialog.Builder(it)
                            .setTitle("请输入昵称")
                            .setView(editText)
                            .setPositiveButton("确认",
                                DialogInterface.OnClickListener { dialog, which ->
                                    var nickName = editText.text.toString()
                                    updateNick(nickName)
                                    dialog.dismiss()
                                })
                            .setNegativeButton("取消",
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                })
                        this.builder?.create()?.show()
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }

            R.id.ll_me_pay -> {
                if (UserInfo.isLogin) {
                    startActivity(MinePayCoureActivity::class.java)
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
        }
    }

    /**
     * On success it clears the same stored keys as sign-out and opens login, but unlike sign-out
     * it does not finish the host activity; the handle is kept for onDestroyView.
     */
    internal fun removeSign(){
        removeDisposable = HttpRes.requestGet("memberRemove",
            null,
            object : CustomCallBack<String>() {
                override fun onSuccess(res: String) {
                    view!!.findViewById<TextView>(R.id.tv_signOut)?.visibility =
                        View.GONE
                    view!!.findViewById<TextView>(R.id.tv_userName)?.text = "请登录"
                    //登录的用户信息、配置
                    SPUtils.getInstance().remove("loginusertoken")
                    SPUtils.getInstance().remove("UserInfo")
                    startActivity(LoginActivity::class.java)
                    MobclickAgent.onProfileSignOff()
                }
            })
    }

    /**
     * Sends the nickname as the "nickname" field of a POST to "profile".
     */
    internal fun updateNick(nickname: String) {
        var map = HashMap<String, Any>()
        map["nickname"] = nickname
        nickdisposable = HttpRes.requestPost("profile",
            map,
            object : CustomCallBack<InfoData>() {
                override fun onSuccess(res: InfoData) {
                    // Sets the label directly from the argument instead of reloading, then updates
                    // the cached user object and persists it like load() does.
                    view!!.findViewById<TextView>(R.id.tv_userName).setText(nickname)
                    val userInfo = UserInfo.userInfo
                    userInfo?.let { u ->
                        u.lguser_nickname = nickname
                    }
                    SPUtils.getInstance().put(
                        "UserInfo", GsonUtils.toJson(userInfo)
                    )
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass: the picker's items result code and this fragment's request code,
        // with non-null data.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // The picker returns its selection as a serializable list of ImageItem; since
                // selectLimit is 1, only the first entry is used.
                var images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem?>
                if (images.isNotEmpty()) {
                    var imageItem = images[0]
                    var path = "";
                    imageItem?.let {
                        // A null path becomes an empty string, which is still passed to
                        // updateHeader.
                        path = it.path ?: ""
                    }
                    updateHeader(path)
                }
            }
        }
    }

    /**
     * Uploads the picked file under the "avatar" field; load() runs on both success and error, so
     * the header shows what the server holds either way.
     */
    private fun updateHeader(path: String) {
        disposable =
            HttpRes.updataFile(
                "avatar",
                File(path),
                object : CustomCallBack<InfoData>() {
                    override fun onSuccess(info: InfoData) {
                        // The new avatar URL is not read from the response; load() fetches it
                        // again through "vipInfo".
                        load()
                    }

                    override fun onError(e: ApiException) {
                        super.onError(e)
                        load()
                    }
                })
    }

    /**
     * Cancels the avatar upload, profile load, nickname, account removal and VIP page requests
     * stored in the fields, so their callbacks do not touch views after they are gone.
     */
    override fun onDestroyView() {
        // Every request handle is cancelled before super.onDestroyView(), while the fields still
        // hold them.
        HttpRes.cancelSubscription(disposable)
        HttpRes.cancelSubscription(ldisposable)
        HttpRes.cancelSubscription(nickdisposable)
        HttpRes.cancelSubscription(removeDisposable)
        HttpRes.cancelSubscription(vipDisposable)
        super.onDestroyView()
    }

    /**
     * The VIP page URL is fetched from the server on every tap and opened from the response's info
     * field, without a title bar.
     */
    private fun getVipurl(){
        vipDisposable = HttpRes.requestGet("vipUrl",
            null,
            object : CustomCallBack<VipUrl>() {
                override fun onSuccess(vipUrl: VipUrl) {
                    var bundle = Bundle()
                    bundle.putString("url", vipUrl.info)
                    bundle.putString("title", "会员中心")
                    bundle.putBoolean("showTitle", false)
                    // The page only opens when the request succeeds; a failure leaves the user on
                    // this screen.
                    startActivity(BaseWebviewActivity::class.java, bundle)
                }
            })
    }

    /**
     * Each field holds only the latest request of its kind; a new request overwrites its field,
     * and only load() cancels the previous one before doing so.
     */
    private var ldisposable: Disposable? = null
    private var disposable: Disposable? = null
    private var nickdisposable: Disposable? = null
    private var removeDisposable: Disposable? = null
    private var vipDisposable: Disposable? = null
    /**
     * Holds the last nickname dialog builder; a new one replaces it on each tap.
     */
    private var builder: AlertDialog.Builder? = null
}
