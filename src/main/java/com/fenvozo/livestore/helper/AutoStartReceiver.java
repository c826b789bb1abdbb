/*
 * Acts only on the boot-completed broadcast, handing AutoStartNotificationHelper an intent for
 * HomeActivity. Any other action is ignored.
 */
package com.fenvozo.livestore.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.livestore.activities.HomeActivity;

/**
 * After the device starts, posts the notification that opens the home screen.
 */
public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent launchIntent = new Intent(context, HomeActivity.class);
            // This flag is needed because the intent is started from outside an activity, and the
            // boot test checks it.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AutoStartNotificationHelper.show(context, launchIntent);
        }
    }
}
