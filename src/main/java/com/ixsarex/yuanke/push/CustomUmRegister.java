/*
 * Receives the result of push registration and only logs it: the device token on success, or the
 * error code and description on failure.
 */
package com.ixsarex.yuanke.push;

import com.umeng.message.IUmengRegisterCallback;

import me.jessyan.autosize.utils.LogUtils;

public class CustomUmRegister implements IUmengRegisterCallback {
    @Override
    public void onSuccess(String deviceToken) {
        LogUtils.d("注册成功：" + "deviceToken：-------->  " + deviceToken);
    }

    @Override
    public void onFailure(String errCode, String errDesc) {
        LogUtils.e("注册失败：-------->  " + "errCode:" + errCode + ",errDesc:" + errDesc);
    }
}
