/*
 * Stand-in for the support library's ActionBarActivity, which no registry reachable here serves:
 * a plain Activity; the action bar comes from the manifest's theme.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Gives no getSupportActionBar(), unlike the support library's class.
 */
public class ActionBarActivity extends Activity {
}
