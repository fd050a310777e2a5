/*
 * Sets up analytics and push in two stages. preInit configures the ACCS client and pre-initialises
 * UMConfigure. It then runs init on the UI thread only if the stored Privacy_url flag is true.
 * init completes UMConfigure, sets the WeChat platform config and registers for push, sending
 * received messages to UmengNotificationService. onAppStart is a separate call on the push agent.
 */
package com.ixsarex.yuanke.push;

import android.content.Context;

import com.ixsarex.yuanke.utils.SPUtils;
import com.ixsarex.yuanke.utils.UIHandler;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;

public class UmPush {

    public static void preInit(Context mContext) {
        // A failure in the ACCS setup is only printed, so preInit goes on to UMConfigure either
        // way.
        try {            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            builder.setAppKey("YOUR_UMENG_APP_KEY");
            builder.setAppSecret("YOUR_UMENG_MESSAGE_SECRET");
            builder.setTag("default");
            ACCSClient.init(mContext, builder.build());
            TaobaoRegister.setAccsConfigTag(mContext, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }
        UMConfigure.preInit(mContext, "YOUR_UMENG_APP_KEY", "download");
        UMConfigure.setLogEnabled(false);
        // The flag defaults to false, so until it has been stored as true, preInit stops after
        // pre-initialisation.
        boolean flag = SPUtils.Companion.getInstance().getBoolean("Privacy_url",false);
        if (flag) {
            UIHandler.INSTANCE.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmPush.init(mContext);
                }
            });
        }
    }







    public static void init(Context context){
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "download", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "");
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setNotificationPlayLights(1);
        pushAgent.setNotificationPlayVibrate(1);
        pushAgent.setNotificationPlaySound(1);



        pushAgent.register(new CustomUmRegister());
        // Received messages go to UmengNotificationService, which starts MyNotificationService to
        // show them.
        pushAgent.setPushIntentServiceClass(UmengNotificationService.class);
    }


    public static void onAppStart(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

}
