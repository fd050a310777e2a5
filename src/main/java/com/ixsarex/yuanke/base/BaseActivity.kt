/*
 * Base for the app's activities. Subclasses supply a layout id and hooks, and this class calls
 * them in a fixed order around the lifecycle. It also adds optional event-bus delivery, click
 * filtering and Intent shortcuts that take a class and a bundle.
 */
package com.ixsarex.yuanke.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixsarex.yuanke.event.EventBusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * onCreate: layout, bus registration (until onDestroy), initView, getData. load() is left to the
 * subclasses. Clicks reach onLazyClick through a RepeatClickFilter.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * One filter serves the whole screen, so it remembers only the last accepted view. A click on
     * a different view always passes, even within 500 ms.
     */
    private val clicks = RepeatClickFilter()

    abstract fun getLayoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    open fun getData() {}
    abstract fun load()
    abstract fun onLazyClick(v: View)
    open fun getRegisterEventBus(): Boolean = false
    open fun receiveEvent(event: EventBusEvent) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // getRegisterEventBus is read only here. If its answer changes after onCreate,
        // registration does not change.
        if (getRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initView(savedInstanceState)
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvent) = receiveEvent(event)

    override fun onClick(v: View) {
        // A click reaches here only for views that use this activity as their listener. Clicks the
        // filter drops never reach onLazyClick.
        if (clicks.pass(v)) onLazyClick(v)
    }

    fun startActivity(cls: Class<*>) = startActivity(Intent(this, cls))

    /**
     * With a null bundle, the activity starts with no extras.
     */
    fun startActivity(cls: Class<*>, bundle: Bundle?) =
        startActivity(Intent(this, cls).apply { bundle?.let { putExtras(it) } })

    fun startActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) =
        startActivityForResult(Intent(this, cls).apply { bundle?.let { putExtras(it) } }, requestCode)

    override fun onDestroy() {
        // Checks isRegistered first because registration was optional. Unregistering before
        // super.onDestroy stops events from reaching a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
