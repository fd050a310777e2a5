/*
 * Builds the system notification for incoming push messages. A message with builder_id 1 gets a
 * custom RemoteViews layout filled with its title, text and both icons. Every other builder_id
 * falls back to the superclass notification. Custom messages go straight to the superclass
 * handling.
 */
package com.ixsarex.yuanke.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.renrolin.xingyun.R;

public class CustomUmengMessageHandler extends UmengMessageHandler {
    @Override
    public void dealWithCustomMessage(Context context, final UMessage msg) {
        super.dealWithCustomMessage(context, msg);
    }
    @Override
    public Notification getNotification(Context context, UMessage msg) {
        // Only builder_id 1 uses the custom layout; for example, 0 or 2 return
        // super.getNotification unchanged.
        if (msg.builder_id == 1) {
            Notification.Builder builder = new Notification.Builder(context);
            // From Android O a notification without a channel is not posted; pushes share
            // MyNotificationService's channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel with an id that already exists is allowed, so this can run
                // for every message.
                manager.createNotificationChannel(new NotificationChannel("channel_id", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                builder.setChannelId("channel_id");
            }
            RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
            myNotificationView.setTextViewText(R.id.notification_title, msg.title);
            myNotificationView.setTextViewText(R.id.notification_text, msg.text);
            myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
            // The same small icon id is used in the layout and as the builder's status bar icon,
            // which a notification must have to be shown.
            myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
            builder.setContent(myNotificationView)
                    .setSmallIcon(getSmallIconId(context, msg))
                    .setTicker(msg.ticker)
                    .setAutoCancel(true);

            // getNotification is the older Builder method; it returns the built notification in
            // the same way as build().
            return builder.getNotification();
        } else {
            return super.getNotification(context, msg);
        }
    }

}
