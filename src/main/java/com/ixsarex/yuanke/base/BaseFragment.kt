/*
 * Base for the app's fragments. It ties setup to the view's lifetime rather than the fragment's.
 * Subclass hooks run each time a view is created, and bus registration is removed when the view
 * goes. It also reports the fragment to a BackHandledInterface host whenever the fragment is
 * visible and started.
 */
package com.ixsarex.yuanke.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixsarex.yuanke.event.EventBusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Once the view exists: bus registration (until onDestroyView), initView, getData, then load()
 * once. The fragment reports itself to a BackHandledInterface host while it is shown.
 */
abstract class BaseFragment : Fragment(), View.OnClickListener {
    /**
     * Each fragment has its own filter. A repeat click on the same view within 500 ms is dropped
     * here, separately from any filter in the host activity.
     */
    private val clicks = RepeatClickFilter()

    abstract fun getLayoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    open fun getData() {}
    abstract fun load()
    abstract fun onLazyClick(v: View)
    open fun getRegisterEventBus(): Boolean = false
    open fun receiveEvent(event: EventBusEvent) {}
    open fun onBackPressed(): Boolean = false

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initView(savedInstanceState)
        getData()
        // Runs for every new view. A fragment whose view is destroyed and created again, such as
        // on a back stack, loads again.
        load()
    }

    override fun onStart() {
        super.onStart()
        // A fragment added as hidden does not report itself. It reports later, in onHiddenChanged,
        // when it is shown.
        if (!isHidden) (activity as? BackHandledInterface)?.setSelectedFragment(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only showing matters. Hiding does not clear the selection, so the next shown fragment
        // replaces it.
        if (!hidden) (activity as? BackHandledInterface)?.setSelectedFragment(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvent) = receiveEvent(event)

    override fun onClick(v: View) {
        if (clicks.pass(v)) onLazyClick(v)
    }

    /**
     * requireContext throws when the fragment is not attached, so call this only while it is
     * attached.
     */
    fun startActivity(cls: Class<*>) = startActivity(Intent(requireContext(), cls))

    fun startActivity(cls: Class<*>, bundle: Bundle?) =
        startActivity(Intent(requireContext(), cls).apply { bundle?.let { putExtras(it) } })

    override fun onDestroyView() {
        // Registration was made in onViewCreated, so it is removed here. This way a re-created
        // view can register again without a duplicate.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
