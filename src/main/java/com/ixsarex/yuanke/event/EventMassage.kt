package com.ixsarex.yuanke.event

import org.greenrobot.eventbus.EventBus

object EventMassage {
    /** Delivered to the BaseActivity/BaseFragment subscribers on the main thread. */
    fun sendEvent(event: EventBusEvent) = EventBus.getDefault().post(event)
}
