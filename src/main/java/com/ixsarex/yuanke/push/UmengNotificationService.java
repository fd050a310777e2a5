/*
 * Receives push message bodies and forwards each one, in the UmengMsg extra, to
 * MyNotificationService, which builds the notification.
 */
package com.ixsarex.yuanke.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixsarex.yuanke.utils.LogUtils;
import com.umeng.message.UmengMessageService;

public class UmengNotificationService extends UmengMessageService {
    @Override
    public void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("body");
        LogUtils.d("------onMessage--------:" + message);
        //跳到通知服务，用于显示通知
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, MyNotificationService.class);
        serviceIntent.putExtra("UmengMsg", message);
        //处理兼容问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O an app in the background cannot start a plain service, so the
            // foreground variant is used there.
            context.startForegroundService(serviceIntent);
            return;
        }
        context.startService(serviceIntent);
    }
}
