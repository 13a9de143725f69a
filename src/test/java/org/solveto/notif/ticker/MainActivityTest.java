/*
 * Robolectric tests that drive the app's launcher screen the way a user would. launch() finds the
 * activity class through the manifest's launch intent rather than naming it, then takes it through
 * creation and resume. Each test then checks one action. The access prompt hides once the system
 * setting lists the listener. The enable button opens the notification access settings. The demo
 * button starts the ticker service with a package and a label.
 */
package org.solveto.notif.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.solveto.notif.ticker.service.NotifListenerService;
import org.solveto.notif.ticker.service.TickerViewService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the activity the way a launcher does, from the manifest's MAIN/LAUNCHER intent. */
    private ActivityController<? extends Activity> launch() throws Exception {
        // This is null when the manifest declares no MAIN/LAUNCHER activity, and the next line
        // would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the views are attached
        // and isShown() can return true.
        return Robolectric.buildActivity(cls, launch).setup();
    }

    @Test
    public void launcherOpensMainScreenAndPromptHidesOnceAccessIsGranted() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        assertTrue(activity instanceof MainActivity);
        // getActionBar() returns null when the theme gives no action bar, so this line also checks
        // the manifest theme.
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.enable_notif_access_button).isShown());
        assertTrue(activity.findViewById(R.id.show_test_ticker).isShown());

        // Grants access by writing this component's flattened "package/class" name into the secure
        // setting that lists enabled listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotifListenerService.class).flattenToString());
        // The prompt is expected to hide only after this pause and resume, so the access check
        // must run when the activity resumes.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.notif_access_container).getVisibility());
    }

    @Test
    public void enableButtonOpensNotificationAccessSettings() throws Exception {
        Activity activity = launch().get();
        activity.findViewById(R.id.enable_notif_access_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started.getAction());
        // The flags must equal NO_HISTORY exactly, so adding any other flag to the intent fails
        // this test.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, started.getFlags());
    }

    @Test
    public void testTickerButtonStartsTickerServiceWithDemo() throws Exception {
        Activity activity = launch().get();
        activity.findViewById(R.id.show_test_ticker).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(TickerViewService.class.getName(), started.getComponent().getClassName());
        // These extra keys are written as literals here, while the listener test reads them
        // through the service's constants.
        assertEquals("org.solveto.control", started.getStringExtra("pkg"));
        assertTrue(started.getStringExtra("label").startsWith("This is a demo ticker text"));
    }
}
