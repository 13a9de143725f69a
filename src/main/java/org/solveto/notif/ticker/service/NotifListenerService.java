/*
 * Passes system notification events on to TickerViewService. Each posted notification from another
 * package with a non-empty tickerText is queued as a ticker, together with its package name. Any
 * removal stops the service, which ends the current ticker along with any queued ones.
 */
package org.solveto.notif.ticker.service;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

/*
Listens for notifications, when a notification is posted, starts the {@link TickerViewService},
when removed, stops it by sending an intent.
 */
public class NotifListenerService extends NotificationListenerService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();

        String ourPackageName = getApplicationContext().getPackageName();
        // Skips this app's own notifications, so they never produce a ticker.
        if (ourPackageName.equals(packageName)) return;

        Notification notification = sbn.getNotification();
        if (!TextUtils.isEmpty(notification.tickerText)) {
            //use ticker text
            Intent intent = TickerViewService.getStartIntent(this, packageName, notification.tickerText.toString());
            startService(intent);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // The stop intent carries no extras; stopService only needs the component it targets.
        Intent intent = TickerViewService.getStopIntent(this);
        stopService(intent);
    }
}
