/*
 * Configures and starts the StarrySky audio player for the whole application. The notification
 * config is built first and passed into the settings chain near its end. The chain turns on an
 * on-disk audio cache and leaves audio focus to the app. It also adds a global playback listener
 * and enables the notification. It ends with apply(). Notification artwork is loaded through
 * Glide, and each Bitmap result or failure is reported back through the StarrySky image-loader
 * callback.
 */
package com.ixsarex.yuanke.play.music

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.notification.NotificationConfig
import com.lzx.starrysky.notification.imageloader.ImageLoaderCallBack
import com.lzx.starrysky.notification.imageloader.ImageLoaderStrategy
import com.lzx.starrysky.utils.toSdcardPath
import com.renrolin.xingyun.R

fun StarrySkyHelperInit(application: Application){
    //配置通知栏的一些属性
    val config = NotificationConfig.create {
        //设置通知跳转的类，注意不需要跳转时不要设置
        targetClass { "com.ixsarex.yuanke.play.music.NotificationReceiver" }
        //设置通知跳转类时需要的参数
        targetClassBundle {
            // The lambda's last expression, bundle, is its result, so removing the final bundle
            // line would leave targetClassBundle without the Bundle.
            val bundle = Bundle()
            bundle.putInt("smallIconRes", R.drawable.ic_launcher_small)
            bundle.putString("targetClass", "com.ixsarex.yuanke.ui.coure.PlayVideoCourseActivity")
            bundle
        }
        //设置通知栏 intent 类型，Service 或者 Activity
        pendingIntentMode{ 1 }
        //设置上一个按钮图片
        skipPreviousDrawableRes{ R.mipmap.notify_btn_dark_prev_pressed }
        //设置下一个按钮的图片
        skipNextDrawableRes{ R.mipmap.notify_btn_dark_next_pressed }
        //设置播放按钮图片
        playDrawableRes{R.mipmap.ic_play_y }
        //设置暂停按钮图片
        pauseDrawableRes{ R.mipmap.ic_play_zt}
        //再次设置通知栏 intent 类型
        pendingIntentMode{ 1 }
        //设置通知栏图标
        smallIconRes{ R.drawable.ic_launcher_small}
    }

    // The cache limit 1073741824L equals 1024 × 1024 × 1024 bytes, which is exactly 1 GiB.
    StarrySky.init(application)
        .setOpenCache(true) //开启播放音频缓存
        .setDebug(false)
        //播放的时候不自动管理焦点
        .setAutoManagerFocus(false)
        //设置音频缓存路径
        .setCacheDestFileDir(toSdcardPath("00StarrySkyCache/"))
        //设置音频缓存大小为 1G
        .setCacheMaxBytes(1073741824L)
        //设置自定义图片加载器
        .setImageLoader(object : ImageLoaderStrategy {


            // The url may be null and is handed to Glide unchanged; each call starts its own Glide
            // request tied to context.
            override fun loadImage(context:Context, url: String?, callBack: ImageLoaderCallBack) {
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            // The decoded Bitmap goes straight to StarrySky for use in the
                            // notification.
                            callBack.onBitmapLoaded(resource)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // The base handling runs before StarrySky is told; errorDrawable may
                            // be null.
                            super.onLoadFailed(errorDrawable)
                            callBack.onBitmapFailed(errorDrawable)
                        }

                        // Left empty, so clearing this target sends nothing to callBack.
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }
        )
        //添加音频播放器全局事件监听
        .setGlobalPlaybackStageListener(SkyPlayerEventListener())
        //设置是否开启通知栏功能
        .setNotificationSwitch(true)
        .setNotificationType(2)
        //替换通知栏样式
        .setNotificationConfig(config)
        //启动播放器
        .apply()
}
