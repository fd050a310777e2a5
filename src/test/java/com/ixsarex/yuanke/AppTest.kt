package com.ixsarex.yuanke

import android.os.Looper
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yuanke.backend.Backend

/** Base of the app tests: the backend stand-in runs in-process and the app is pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        lateinit var backend: Backend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (!::backend.isInitialized) backend = Backend.start()
            System.setProperty("yuanke.baseUrl", backend.baseUrl())
        }
    }

    /** Runs the main looper until [done] holds; OkHttp answers on its own threads. */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
