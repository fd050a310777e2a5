/*
 * Sets up the app process when it starts. It keeps this Application in a static field, then
 * initialises HttpManager, ToastUtils, FileDownloader, Bugly, UmPush and DaoManager in a fixed
 * order. Last, it asks the server for the app config.
 */
package com.ixsarex.yuanke

import android.app.Application
import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.model.Config
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpManager
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.net.data.ApiService
import com.ixsarex.yuanke.play.music.download.DaoManager
import com.ixsarex.yuanke.push.UmPush
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.bugly.Bugly

class YKApplication : Application() {
    companion object {
        private lateinit var instance: YKApplication
        fun get(): YKApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any helper starts, so get() works from any of them. Because instance is
        // lateinit, calling get() before onCreate throws.
        instance = this
        HttpManager.initHttp(this)
        ToastUtils.init(this)
        FileDownloader.setup(this)
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false)
        UmPush.preInit(this)
        // This call only stores the application context. The database file is opened later, on the
        // first getDaoSession call.
        DaoManager.getInstance().init(this)
        // The reply comes back through a callback. Until a request succeeds, the "config"
        // preference keeps whatever an earlier run stored, or nothing.
        fetchConfig()
    }

    /** Stored under "config", where UserInfo.config reads it. */
    private fun fetchConfig() {
        HttpRes.requestGet(ApiService.config, null, object : CustomCallBack<Config>() {
            override fun onSuccess(config: Config) {
                SPUtils.getInstance().put("config", GsonUtils.toJson(config))
            }
        })
    }
}
