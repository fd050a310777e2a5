/*
 * Handles WeChat SDK responses after the base callback activity has processed them; for payment
 * results it logs the error code, shows a toast, and on success posts an event-bus event.
 */
package com.renrolin.xingyun.wxapi

import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.utils.LogUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXPayEntryActivity : WXCallbackActivity() {
    override fun onResp(resp: BaseResp) {
        super.onResp(resp)
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtils.d("支付onPayFinish,errCode=" + resp.errCode);
            // Only errCode 0 counts as success; any nonzero code shows the failure toast and posts
            // no event.
            if (resp.errCode == 0) {
                ToastUtils.show("支付成功")
                //发送广播
                EventMassage.sendEvent(EventBusEvent(19))
            } else {
                ToastUtils.show("支付失败，请检查微信")
            }
        }
    }
}
