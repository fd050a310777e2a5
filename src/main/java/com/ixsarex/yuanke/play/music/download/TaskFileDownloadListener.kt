/*
 * Turns the download callbacks for one song into one progress notification, and stores the song
 * once the download completes. The constructor gets the notification service, creates the channel
 * on Android O and later, and prepares one shared builder. Each later callback edits that builder,
 * rebuilds it and posts it under NotificationID. started() sets NotificationID to the task id, and
 * connected, progress, error and completed then reuse that id. On failure the notification is
 * cancelled and an event is posted; on completion the song is saved through
 * TasksManagerDBController, another event is posted, the phone vibrates and the notification is
 * cleared.
 */
package com.ixsarex.yuanke.play.music.download

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Vibrator

import androidx.core.app.NotificationCompat

import com.hjq.toast.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.lzx.starrysky.SongInfo
import com.ixsarex.yuanke.YKApplication
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.utils.LogUtils
import com.renrolin.xingyun.R

import java.text.DecimalFormat

/**
 * The notification title is read from audioBean once, when init builds the builder. Because
 * audioBean is a var, reassigning it later changes what completed() saves but not the title shown.
 */
class TaskFileDownloadListener(var audioBean: SongInfo) : FileDownloadSampleListener() {
    private var notification: Notification? = null

    private var notificationManager: NotificationManager?

    private var builder: NotificationCompat.Builder? = null

    protected val CHANNEL_ID = "xy_dorwloadFile_notification"

    /**
     * started() replaces this with the task id. Any notify that runs before started() posts under
     * 10.
     */
    private var NotificationID = 10

    /**
     * The channel is created before any notify call. The builder only records CHANNEL_ID, so its
     * order relative to channel creation does not matter.
     */
    init {
        notificationManager =
            YKApplication.get().applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager)
        }
        builder = getNotificationBuilder()

    }

    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        super.pending(task, soFarBytes, totalBytes)
        LogUtils.e("pending----soFarBytes:$soFarBytes------totalBytes:$totalBytes--")
    }

    override fun started(task: BaseDownloadTask) {
        super.started(task)
        LogUtils.e("taskDownloadListener----started--------")
        // Keying the notification by task id lets downloads with different task ids show separate
        // notifications instead of overwriting one another.
        NotificationID = task.id
        notification = builder?.build()
        notificationManager?.notify(NotificationID, notification)
        ToastUtils.show("开始下载。。。")
    }

    override fun connected(
        task: BaseDownloadTask, etag: String, isContinue: Boolean, soFarBytes: Int, totalBytes: Int
    ) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes)
        LogUtils.e("connected----etag:$etag----isContinue:$isContinue----soFarBytes:$soFarBytes---totalBytes:$totalBytes")
        // setProgress takes the maximum first and the current value second, so the byte counts
        // drive the bar directly; false keeps the bar determinate.
        builder?.setProgress(totalBytes, soFarBytes, false)
        builder?.setContentText("连接中... ")
        notification = builder?.build()
        notificationManager?.notify(NotificationID, notification)
    }

    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        super.progress(task, soFarBytes, totalBytes)
        builder?.setProgress(totalBytes, soFarBytes, false)
        // For example, 512 of 2048 bytes makes the text "下载进度 25.00%".
        builder?.setContentText("下载进度 " + getPercent(soFarBytes, totalBytes))
        notification = builder?.build()
        notificationManager?.notify(NotificationID, notification)
    }

    override fun error(task: BaseDownloadTask, e: Throwable) {
        super.error(task, e)
        e.printStackTrace()
        builder?.setAutoCancel(true)
        // Cancelling by the same id removes whatever connected() or progress() last posted.
        notificationManager?.cancel(NotificationID)
        ToastUtils.show("下载失败")

        EventMassage.sendEvent(EventBusEvent(16640))
    }

    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        super.paused(task, soFarBytes, totalBytes)
        LogUtils.e("paused--------暂停----")
    }

    override fun completed(task: BaseDownloadTask) {
        super.completed(task)
        LogUtils.e("completed--------完成---- ${task.path}")

        // A new controller is made for each completion and closed only after the song is added and
        // the event is sent.
        val downloadTasksController = TasksManagerDBController()
        downloadTasksController.addTask(audioBean)
        EventMassage.sendEvent(EventBusEvent(16384))
        downloadTasksController.closeTasks()

        try {
            // Any exception from getting or using the vibrator is caught, so the notification
            // steps below still run.
            val vib =
                YKApplication.get().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vib.vibrate(500)
        } catch (e: Exception) {
        }
        builder!!.setContentText("下载完成")
        // The completion text is posted and then cancelled at once under the same id.
        notificationManager?.notify(NotificationID, builder?.build())
        notificationManager?.cancel(NotificationID)
    }

    fun getNotificationBuilder(): NotificationCompat.Builder {
        val mainIntent = Intent(YKApplication.get(), MainActivity::class.java)
        // Request code 0 and flags 0; tapping the notification opens MainActivity.
        val mainPendingIntent: PendingIntent =
            PendingIntent.getActivity(YKApplication.get(), 0, mainIntent, 0)

        val builder =
            NotificationCompat.Builder(
                YKApplication.get(), CHANNEL_ID
            )
                .setWhen(System.currentTimeMillis())//当通知被显示时间的时间
                .setContentTitle("下载 " + audioBean.songName)//通知标题
                .setSmallIcon(R.mipmap.ic_launcher)//通知图标
                .setContentIntent(mainPendingIntent)//我们通过 setContentIntent() 和跳转页面
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        YKApplication.get().resources,
                        R.mipmap.ic_launcher
                    )
                )//通知内的大图标
                .setColor(YKApplication.get().resources.getColor(R.color.colorAccent))//设置颜色
                .setSound(null)//声音
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setOngoing(true)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setContentText("下载进度 0%")
                .setProgress(100, 0, false)
        return builder
    }

    /**
     * The channel has high importance, no sound, no vibration, a red light colour and private
     * lock-screen visibility, and it asks to bypass Do Not Disturb.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(notificationManager: NotificationManager?) {
        var notificationChannel =
            NotificationChannel(
                CHANNEL_ID, "ander drowload file default channel.",
                NotificationManager.IMPORTANCE_HIGH
            )
        notificationChannel.canBypassDnd()
        notificationChannel.setSound(null, null)
        notificationChannel.enableVibration(false)
        notificationChannel.shouldShowLights()
        notificationChannel.lightColor = Color.RED
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        notificationChannel.setBypassDnd(true)//可否绕过，使用请勿打扰模式
        notificationManager?.createNotificationChannel(notificationChannel)
    }

    /**
     * Multiplying by 1.0 forces floating-point division. The "0.00%" pattern multiplies by 100 and
     * keeps two decimals, so 1 of 3 gives 33.33%.
     */
    private fun getPercent(x: Int, total: Int): String {
        val result: String
        val bai = x * 1.0 / total

        val df = DecimalFormat("0.00%")
        result = df.format(bai)

        return result
    }
}
