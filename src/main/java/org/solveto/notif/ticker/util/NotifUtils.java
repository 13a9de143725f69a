package org.solveto.notif.ticker.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.solveto.notif.ticker.service.NotifListenerService;

public class NotifUtils {
    /**
     * Check whether this app's Notification listener is enabled
     *
     * @param ctx Context
     * @return true if notification access is permitted
     */
    public static boolean isNotificationAccessEnabled(Context ctx) {
        // Builds the "package/fully.qualified.Class" form used in that setting.
        String selfCls = ctx.getPackageName() + "/" + NotifListenerService.class.getName();

        String notifServices = Settings.Secure.getString(ctx.getContentResolver(), "enabled_notification_listeners");
        // The setting can be null when no listener has ever been enabled; the check is a substring
        // match on the colon-separated list of flattened component names.
        return notifServices != null && notifServices.contains(selfCls);
    }

    /**
     * Displays the Notification Access Settings activity
     * @param ctx Context
     */
    public static void startNotificationAccessSettingsActivity(Context ctx) {
        final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ctx.startActivity(intent);
    }
}
