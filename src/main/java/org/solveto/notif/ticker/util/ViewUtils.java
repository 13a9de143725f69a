package org.solveto.notif.ticker.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ViewUtils {
    /**
     * Loads a package's app icon
     *
     * @param ctx Context
     * @param packageName package whose icon to load
     * @return the app icon, or the system's default app icon when the package is not installed
     */
    public static Drawable loadAppIcon(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * @param ctx Context
     * @return the platform's status bar height in pixels
     */
    public static int getStatusBarHeight(Context ctx) {
        Resources res = ctx.getResources();
        // The platform keeps this dimen out of its public resources, so it is found by name; if it
        // is absent, resId is 0 and the next call throws Resources.NotFoundException.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resId);
    }
}
