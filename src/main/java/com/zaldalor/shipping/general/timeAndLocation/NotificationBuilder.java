/*
 * Returns an ongoing notification titled with the channel name, for a foreground service. From
 * Android O, notifications must name a channel, so the code first registers a low-importance
 * channel and builds against its id. Older versions use the plain builder and ignore channelId.
 * Calling build again with the same id re-registers the channel without error.
 */
package com.zaldalor.shipping.general.timeAndLocation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Builds the notification of a foreground service, creating its channel from Android O on.
 */
public final class NotificationBuilder {
    private NotificationBuilder() {
    }

    public static Notification build(Context ctx, String channelName, String channelId, int smallIconRes) {
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            builder = new Notification.Builder(ctx, channelId);
        } else {
            builder = new Notification.Builder(ctx);
        }

        return builder
                .setSmallIcon(smallIconRes)
                .setContentTitle(channelName)
                .setOngoing(true)
                .build();
    }
}
