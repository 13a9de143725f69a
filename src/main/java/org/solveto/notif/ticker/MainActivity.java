/*
 * Launcher screen that shows a panel asking the user to grant notification access while NotifUtils
 * reports it disabled, plus a button that opens the system settings for it. The panel's visibility
 * is checked in onCreate and again in every onResume, so coming back from settings hides it once
 * access is granted. A second button starts TickerViewService directly with a fixed package name
 * and a long sample text, which runs the ticker without a real notification.
 */
package org.solveto.notif.ticker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import org.solveto.notif.ticker.service.TickerViewService;
import org.solveto.notif.ticker.util.NotifUtils;

public class MainActivity extends ActionBarActivity {
    View notif_access_container;
    Button enable_notif_access_button;
    Button show_test_ticker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        notif_access_container = findViewById(R.id.notif_access_container);
        enable_notif_access_button = findViewById(R.id.enable_notif_access_button);
        show_test_ticker = findViewById(R.id.show_test_ticker);
        enable_notif_access_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifUtils.startNotificationAccessSettingsActivity(MainActivity.this);
            }
        });
        updateNotifAccessStatus();

        show_test_ticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = TickerViewService.getStartIntent(MainActivity.this
                        , "org.solveto.control"
                        , "This is a demo ticker text from a notification, just for demo purposes, lots of text here just to show scrolling.");
                startService(startIntent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Access can change while the user is away in the settings screen, so the status is
        // checked again here and not only at creation.
        updateNotifAccessStatus();
    }

    void updateNotifAccessStatus() {
        if (!NotifUtils.isNotificationAccessEnabled(this)) {
            notif_access_container.setVisibility(View.VISIBLE);
        } else {
            notif_access_container.setVisibility(View.GONE);
        }
    }
}
