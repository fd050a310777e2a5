/*
 * Shows push messages as system notifications. UmengNotificationService starts this service with
 * the raw message JSON in the UmengMsg extra. onStartCommand parses it and reports the previously
 * shown message as dismissed. showNotification then posts the new notification under a random id,
 * and a tap on it sends a broadcast to NotificationBroadcast. The static oldMessage carries the
 * last shown message from one start to the next.
 */
package com.ixsarex.yuanke.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import com.ixsarex.yuanke.utils.LogUtils;
import com.renrolin.xingyun.R;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationService extends Service {
    /**
     * Holds the last message shown. Because it is static, it lasts between service starts while
     * the process lives; showNotification replaces it.
     */
    public static UMessage oldMessage = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, such as on a restart by the system, skips parsing and goes straight to
        // the default return.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        String message = intent.getStringExtra("UmengMsg");
        try {
            // If the extra is not valid JSON, JSONException is thrown and no notification is shown
            // for it.
            final UMessage msg = new UMessage(new JSONObject(message));
            //若之前的消息未点击，抛弃该消息
            if (oldMessage != null) {
                // The earlier message is reported as dismissed whenever oldMessage is set, whether
                // or not the user ever acted on it.
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(oldMessage);
            }
            //显示通知
            showNotification(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification(UMessage msg) {
        // The id is random for each call, so each message gets its own notification instead of
        // replacing the last one; only an equal id would replace it.
        int id = new Random(System.nanoTime()).nextInt();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        oldMessage = msg;
        Notification.Builder builder;
        // From Android O the builder needs a channel id. Both branches set the same content, so
        // they differ only in the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_id";// The id of the channel.
            CharSequence name = getResources().getString(R.string.app_name);// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(getClickPendingIntent(this, msg))
                    .setAutoCancel(true);
        } else {
            builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(getClickPendingIntent(this, msg))
                    .setAutoCancel(true);
        }
        // Posting goes through NotificationManagerCompat, while the channel was created with the
        // platform manager fetched above.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(id, builder.build());
        LogUtils.d("发送通知");
    }

    /**
     * A tap is delivered as a broadcast carrying the raw message JSON and ACTION_CLICK, which
     * NotificationBroadcast parses back into a UMessage.
     */
    public PendingIntent getClickPendingIntent(Context context, UMessage msg) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationBroadcast.class);
        intent.putExtra(NotificationBroadcast.EXTRA_KEY_MSG, msg.getRaw()
                .toString());
        intent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_CLICK);
        // The request code is the current time in milliseconds cut to an int, so intents made in
        // different milliseconds stay distinct. FLAG_CANCEL_CURRENT replaces any pending intent
        // with the same code.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationBroadcast.class);
        intent.putExtra(NotificationBroadcast.EXTRA_KEY_MSG, msg.getRaw()
                .toString());
        intent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_DISMISS);
        // Adding 1 keeps this request code apart from a click intent made in the same millisecond.
        return PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() + 1), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }
}
