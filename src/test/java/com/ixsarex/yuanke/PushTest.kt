/*
 * Follows a push message from UmengNotificationService through MyNotificationService into a posted
 * notification, and then a click on that notification through NotificationBroadcast to
 * MainActivity. push drives both services by hand: the first must start the second, and that
 * started intent is replayed into it. message builds the JSON payload with a given title and a
 * fixed text. The other tests check that malformed bodies and dismissals post or open nothing, and
 * that the custom-layout path registers its channel.
 */
package com.ixsarex.yuanke

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.ixsarex.yuanke.push.CustomUmengMessageHandler
import com.ixsarex.yuanke.push.MyNotificationService
import com.ixsarex.yuanke.push.NotificationBroadcast
import com.ixsarex.yuanke.push.UmengNotificationService
import com.ixsarex.yuanke.ui.MainActivity
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /**
     * Read again on each access, so it reflects every notification posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** The push SDK hands a message to the app's push service, which passes it on to the notification service. */
    private fun push(body: String) {
        Robolectric.buildService(UmengNotificationService::class.java).create().get().onMessage(app, Intent().putExtra("body", body))
        val start = shadowOf(app).nextStartedService
        assertEquals(MyNotificationService::class.java.name, start.component?.className)
        // Flags 0 and start id 1 hand the captured intent to onStartCommand.
        Robolectric.buildService(MyNotificationService::class.java, start).create().startCommand(0, 1)
    }

    private fun message(title: String) =
        """{"msg_id":"m-$title","display_type":"notification","body":{"title":"$title","text":"《高效阅读》首节免费试听","ticker":"$title","after_open":"go_app"}}"""

    @Test
    fun pushMessageBecomesANotificationWhoseClickOpensTheApp() {
        push(message("新课上线"))
        val n = notifications.single()
        assertEquals("新课上线", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("《高效阅读》首节免费试听", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // FLAG_AUTO_CANCEL is required so the notification is removed once it is tapped.
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)

        val click = shadowOf(n.contentIntent).savedIntent
        assertEquals(NotificationBroadcast::class.java.name, click.component?.className)
        n.contentIntent.send()
        // One waitFor pass gives the sent broadcast a chance to be handled before the started
        // activity is read.
        waitFor { true }
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertTrue(open.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun laterPushesAddNotificationsBrokenOnesAndDismissalsOpenNothing() {
        push(message("第一条"))
        push(message("第二条"))
        assertEquals(setOf("第一条", "第二条"), notifications.map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet())
        push("not json")
        // A body that is not JSON posts nothing, so the count stays at 2.
        assertEquals(2, notifications.size)

        NotificationBroadcast().onReceive(app, Intent().putExtra(NotificationBroadcast.EXTRA_KEY_MSG, message("第一条"))
            .putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_DISMISS))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun customLayoutPushIsPostedOnAChannel() {
        // builder_id 1 selects the custom-layout notification path.
        val n = CustomUmengMessageHandler().getNotification(app, UMessage(JSONObject(message("新课上线"))).apply { builder_id = 1 })
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(n.channelId))
    }
}
