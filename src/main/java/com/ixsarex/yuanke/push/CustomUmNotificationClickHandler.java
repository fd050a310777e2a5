/*
 * When a push notification with a custom action is clicked, logs the message's custom payload and
 * shows it in a long toast.
 */
package com.ixsarex.yuanke.push;

import android.content.Context;
import android.widget.Toast;

import com.ixsarex.yuanke.utils.LogUtils;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class CustomUmNotificationClickHandler  extends UmengNotificationClickHandler {


    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        LogUtils.d(msg.custom);
        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
    }

}
