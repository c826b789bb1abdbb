/*
 * Posts a high-priority notification that opens the given launch intent when tapped. On Android O
 * and later it first creates the notification channel that the builder needs. Any exception is
 * caught and logged, so callers never see a failure.
 */
package com.fenvozo.livestore.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.landenex.player.R;

public final class AutoStartNotificationHelper {
    private AutoStartNotificationHelper() {
    }

    public static void show(Context context, Intent launchIntent) {
        try {
            Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If no notification manager is available, the method returns quietly and nothing is
            // shown.
            if (!(service instanceof NotificationManager)) {
                return;
            }

            NotificationManager manager = (NotificationManager) service;
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "landenex_autostart",
                        "Balkan Sky startup",
                        NotificationManager.IMPORTANCE_HIGH
                );
                channel.setDescription("Open Balkan Sky after the device starts");
                // Creating a channel whose id already exists does not make a duplicate, so this
                // can run on every call.
                manager.createNotificationChannel(channel);
                builder = new Notification.Builder(context, channel.getId());
            } else {
                builder = new Notification.Builder(context);
            }

            builder.setSmallIcon(R.drawable.exo_notification_small_icon);
            builder.setContentTitle("Balkan Sky");
            builder.setContentText("Uređaj je pokrenut. Otvori aplikaciju.");
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_HIGH);
            // FLAG_IMMUTABLE is required for pending intents on newer Android versions.
            // FLAG_UPDATE_CURRENT with request code 0 makes each call replace the extras of the
            // earlier pending intent.
            builder.setContentIntent(PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            ));

            // A fixed notification id means each later call replaces the previous notification
            // instead of adding another.
            manager.notify(16979, builder.build());
        } catch (Exception e) {
            Log.w("LandeNexAutoStart", "Unable to show startup notification", e);
        }
    }
}
