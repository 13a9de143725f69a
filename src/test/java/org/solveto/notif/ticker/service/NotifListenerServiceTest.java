/*
 * Robolectric tests for the app's notification listener, which turns posted notifications into
 * ticker service starts and removals into stops. The @Before step finds the listener by its intent
 * filter and requires exactly one such service guarded by the bind permission. Each test passes a
 * hand-built StatusBarNotification to the listener. It then reads the start or stop intent
 * recorded on the application's shadow.
 */
package org.solveto.notif.ticker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationListenerService listener;

    /** Finds the listener the way the system does, by its intent filter, and creates it. */
    @Before
    public void bindListener() throws Exception {
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        // Exactly one service may declare the listener interface in this package; a second one
        // would make the lookup ambiguous.
        assertEquals(1, found.size());
        // The system binds only to listeners that require this permission, so the manifest must
        // declare it on the service.
        assertEquals(android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, found.get(0).serviceInfo.permission);
        listener = Robolectric.setupService(
                Class.forName(found.get(0).serviceInfo.name).asSubclass(NotificationListenerService.class));
    }

    private StatusBarNotification notification(String pkg, String tickerText) {
        Notification notification = new Notification();
        notification.tickerText = tickerText;
        // The arguments are pkg, opPkg, id 1, null tag, uid 0, pid 0, the notification, the
        // current user, a null group key and post time 0.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    @Test
    public void postedNotificationStartsTickerWithItsPackageAndText() {
        listener.onNotificationPosted(notification("com.example.mail", "New mail"));
        // The start is recorded on the application's shadow, not the service's.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TickerViewService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.mail", started.getStringExtra(TickerViewService.EXTRA_PACKAGE_NAME));
        assertEquals("New mail", started.getStringExtra(TickerViewService.EXTRA_LABEL));
    }

    @Test
    public void ownAndTextlessNotificationsStartNothing() {
        listener.onNotificationPosted(notification(app.getPackageName(), "Own"));
        listener.onNotificationPosted(notification("com.example.mail", null));
        // Neither the app's own notification nor the one with a null ticker text may start the
        // service, so the start queue stays empty.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void removedNotificationStopsTicker() {
        listener.onNotificationRemoved(notification("com.example.mail", "New mail"));
        Intent stopped = shadowOf(app).getNextStoppedService();
        // Removing a notification stops the ticker service.
        assertEquals(TickerViewService.class.getName(), stopped.getComponent().getClassName());
    }
}
