/*
 * Hosts five bottom tabs, each a fragment created on its first selection and afterwards only
 * hidden or shown, and keeps the login checked against the server. initView wires the RadioGroup
 * before checking the home button, so the first onCheckedChanged builds the home tab. initView
 * also starts a timer task that posts an event while StarrySky is playing. check() runs on every
 * resume and every tab change. Without both stored tokens it opens LoginActivity; otherwise it
 * posts checkToken, and a 404 error clears the stored login and signs out.
 */
package com.ixsarex.yuanke.ui

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.FragmentTransaction

import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.utils.TimerTaskManager
import com.ixsarex.yuanke.base.BackHandledInterface
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.base.BaseFragment
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.model.DeviceCheckToken
import com.ixsarex.yuanke.model.Login
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.model.VipInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.play.music.StarrySkyHelperInit
import com.ixsarex.yuanke.ui.fragment.CourseFragment
import com.ixsarex.yuanke.ui.fragment.HomeFragment
import com.ixsarex.yuanke.ui.fragment.HomeWebFragment
import com.ixsarex.yuanke.ui.fragment.BuyFragment
import com.ixsarex.yuanke.ui.fragment.MeFragment
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.umeng.analytics.MobclickAgent
import com.renrolin.xingyun.R
import com.zhouyou.http.exception.ApiException

import io.reactivex.disposables.Disposable

import java.util.HashMap

/**
 * The activity is its own RadioGroup listener, and fragments register for back handling through
 * BackHandledInterface.
 */
class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, BackHandledInterface {
    /**
     * 各tab对应的Fragment实例
     */
    private var mHomeFragment: HomeWebFragment? = null
    private var mMsgFragment: HomeFragment? = null
    private var mCourseFragment: CourseFragment? = null
    private var mMeFragment: MeFragment? = null
    private var lcFragment: BuyFragment? = null

    private var currentIndex = 0 // 当前显示的tab

    /**
     * Both requests are cancelled in onDestroy. checkDisposable is also replaced on every check().
     */
    private var disposable: Disposable? = null
    private var checkDisposable: Disposable? = null

    private var mBackHandedFragment: BaseFragment? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * The manager is built lazily, on its first use in initView.
     */
    private val timerTaskManager: TimerTaskManager by lazy {
        TimerTaskManager()
    }

    override fun onResume() {
        super.onResume()
        // The session is re-checked on every return to the foreground.
        check()
    }

    override fun load() {
    }

    override fun getData() {
        if (UserInfo.isLogin) {
            // The request is only sent when logged in. Its result copies redvip into the cached
            // Login, which is then written back whole as JSON under "UserInfo".
            disposable = HttpRes.requestGet("vipInfo", null, object : CustomCallBack<VipInfo>() {
                override fun onSuccess(vipInfo: VipInfo) {
                    val userInfoBean: Login? = UserInfo.userInfo
                    userInfoBean?.redvip = vipInfo.redvip
                    SPUtils.getInstance().put("UserInfo", GsonUtils.toJson(userInfoBean))
                }
            })
        }
    }

    override fun getRegisterEventBus(): Boolean {
        return true
    }

    override fun receiveEvent(event: EventBusEvent) {
        // Only code 999 is handled here; every other event code is ignored.
        if (event.code == 999) {
            startActivity(LoginActivity::class.java)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RadioGroup>(R.id.radio_group)?.setOnCheckedChangeListener(this)
        // Setting this after the listener fires onCheckedChanged, which adds HomeWebFragment.
        findViewById<RadioButton>(R.id.rd_home)?.isChecked = true

        timerTaskManager.setUpdateProgressTask(runnable);
        timerTaskManager.startToUpdateProgress();
        StarrySkyHelperInit(application)
    }

    /**
     * 监听底部Tab点击切换界面
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Each tab switch also reruns check(), which cancels any check still pending.
        check()
        val transaction = supportFragmentManager.beginTransaction()
        // 1. 首先隐藏所有的Fragment
        hideAllFragment(transaction)
        // On the first selection a tab is added; later it is only shown. For example, home, then
        // course, then home adds home, then hides home and adds course, then hides both and shows
        // home.
        when (checkedId) {
            R.id.rd_home ->                 // 2. 处理HomeTab
                if (mHomeFragment == null) {
                    mHomeFragment = HomeWebFragment()
                    transaction.add(R.id.fragment_container, mHomeFragment!!)
                } else {
                    transaction.show(mHomeFragment!!)
                }

            R.id.rd_course -> if (mCourseFragment == null) {
                mCourseFragment = CourseFragment()
                transaction.add(R.id.fragment_container, mCourseFragment!!)
            } else {
                transaction.show(mCourseFragment!!)
            }

            R.id.rd_msg -> if (mMsgFragment == null) {
                mMsgFragment = HomeFragment()
                transaction.add(R.id.fragment_container, mMsgFragment!!)
            } else {
                transaction.show(mMsgFragment!!)
            }

            R.id.rd_lc -> if (lcFragment == null) {
                lcFragment = BuyFragment()
                transaction.add(R.id.fragment_container, lcFragment!!)
            } else {
                transaction.show(lcFragment!!)
            }

            R.id.rd_me -> if (mMeFragment == null) {
                mMeFragment = MeFragment()
                transaction.add(R.id.fragment_container, mMeFragment!!)
            } else {
                transaction.show(mMeFragment!!)
            }

            else -> {}
        }
        // This lets the switch go through even after the state has been saved, but the change may
        // be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 隐藏所有的Fragment
     *
     * @param transaction
     */
    fun hideAllFragment(transaction: FragmentTransaction) {
        // Only tabs created so far are hidden; the others are still null.
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment!!)
        }
        if (mCourseFragment != null) {
            transaction.hide(mCourseFragment!!)
        }
        if (mMsgFragment != null) {
            transaction.hide(mMsgFragment!!)
        }
        if (lcFragment != null) {
            transaction.hide(lcFragment!!)
        }
        if (mMeFragment != null) {
            transaction.hide(mMeFragment!!)
        }
    }

    override fun onLazyClick(v: View) {}

    override fun onDestroy() {
        // The vipInfo request and the latest token check are tracked here.
        HttpRes.cancelSubscription(disposable)
        HttpRes.cancelSubscription(checkDisposable)
        // Stops the periodic runnable so that it no longer posts playback events after
        // destruction.
        timerTaskManager.removeUpdateProgressTask()
        super.onDestroy()
    }

    override fun setSelectedFragment(selectedFragment: BaseFragment) {
        this.mBackHandedFragment = selectedFragment
    }

    override fun onBackPressed() {
        // The registered fragment gets the first chance; true means it consumed the press. With no
        // fragment, or on false, the back stack is popped, or the activity's default back runs if
        // the stack is empty.
        if (mBackHandedFragment == null || mBackHandedFragment != null && !mBackHandedFragment!!.onBackPressed()) {
            if (supportFragmentManager.backStackEntryCount == 0) {
                super.onBackPressed()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * This runs on each timer tick but posts only while StarrySky reports playing.
     */
    private val runnable = Runnable {
        if (StarrySky.with().isPlaying) {
            EventMassage.sendEvent(EventBusEvent(196885))
        }
    }

    private fun check() {
        val loginusertoken = SPUtils.getInstance().getString("loginusertoken")
        val accessToken = SPUtils.getInstance().getString("authentication")
        if (!loginusertoken.isNullOrEmpty() && !accessToken.isNullOrEmpty()) {
            val map: MutableMap<String, Any> =
                HashMap()
            map["access_token"] = accessToken
            map["loginusertoken"] = loginusertoken
            map["clientversion"] = "2.0.1"
            // The previous check is cancelled so that only the latest one can reach its callback.
            HttpRes.cancelSubscription(checkDisposable)
            checkDisposable = HttpRes.requestPost("checkToken", map, object : CustomCallBack<DeviceCheckToken>() {
                override fun onSuccess(deviceCheckToken: DeviceCheckToken) {
                    LogUtils.d(deviceCheckToken.info)
                }

                override fun onError(e: ApiException) {
                    // Only code 404 logs the user out. Every error, 404 included, still goes to
                    // the base onError.
                    if (e.code == 404) {
                        // Every tracked request is cancelled before the stored token and user are
                        // removed and LoginActivity opens.
                        HttpRes.cancelAllSubscription()
                        SPUtils.getInstance().remove("loginusertoken")
                        SPUtils.getInstance().remove("UserInfo")
                        startActivity(LoginActivity::class.java)
                        finish()
                        MobclickAgent.onProfileSignOff()
                    }
                    super.onError(e)
                }
            })
        } else {
            // With either token missing, the activity closes at once. Because check() runs in
            // onResume, this happens whenever the activity returns to the foreground.
            startActivity(LoginActivity::class.java)
            finish()
        }

    }
}
