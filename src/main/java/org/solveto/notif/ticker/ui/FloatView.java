/*
 * Create and destroy hooks that a floating overlay view implements.
 */
package org.solveto.notif.ticker.ui;

public interface FloatView {
    void onCreate();
    void onDestroy();
}
