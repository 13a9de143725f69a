package org.solveto.notif.ticker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.Queue;

import org.solveto.notif.ticker.manager.SettingsManager;
import org.solveto.notif.ticker.ui.TickerView;
import org.solveto.notif.ticker.util.ViewUtils;

/*
Actual service that handles starting and stopping the TickerView. Can receive start/stop
intents and can actually stop itself from running.
 */
public class TickerViewService extends Service implements TickerView.Listener {
    /**
     * Each start intent carries one ticker; jobs queue up and are shown one at a time.
     */
    static final String EXTRA_PACKAGE_NAME = "pkg";
    static final String EXTRA_LABEL = "label";

    public static Intent getStartIntent(Context context, String pkg, String label) {
        Intent intent = new Intent(context, TickerViewService.class);
        intent.putExtra(EXTRA_PACKAGE_NAME, pkg);
        intent.putExtra(EXTRA_LABEL, label);
        return intent;
    }

    /**
     * Carries no extras; it only names the service for stopService.
     */
    public static Intent getStopIntent(Context context) {
        return new Intent(context, TickerViewService.class);
    }

    private WindowManager windowManager;
    private TickerView mTickerView;
    private SettingsManager settingsManager;

    private Queue<Job> mTickerQueue = new LinkedList<>();
    private Job mCurrentJob;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        settingsManager = SettingsManager.getInstance(this);

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outDisplayMetrics = new DisplayMetrics();
        display.getMetrics(outDisplayMetrics);

        mTickerView = new TickerView(this, windowManager, this, settingsManager);
        mTickerView.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With the default start mode a restart after process death delivers a null intent, which
        // carries no ticker.
        if (intent != null) {
            String pkg = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            String label = intent.getStringExtra(EXTRA_LABEL);
            addToQueue(pkg, label);
        }
        processQueue();
        // Called once per notification; processQueue only starts a new ticker when none is
        // showing, so later ones wait.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay window added in TickerView.onCreate.
        mTickerView.onDestroy();
    }

    /* TickerView.Listener events */

    @Override
    public Point onTouchEvent(MotionEvent event) {
        // Any touch release ends the current ticker if this listener is invoked; returning null
        // gives the view no point back.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mTickerView.stopTicker();
        }
        return null;
    }

    @Override
    public void onTickerFinished() {
        // Marks the job done before processQueue, which otherwise would keep waiting on it.
        if (mCurrentJob != null)
            mCurrentJob.isDone = true;
        processQueue();
    }

    /* our business logic */

    //Job holds the state for one ticker event
    static class Job {
        boolean isDone = false;
        String packageName;
        String label;

        public Job(String packageName, String label) {
            this.packageName = packageName;
            this.label = label;
        }
    }

    // add a job to queue
    void addToQueue(String packageName, String label) {
        mTickerQueue.add(new Job(packageName, label));
    }

    //while there's jobs left, process (show current one, or if there is no current one)
    void processQueue() {
        // Queue empty means stopSelf; onDestroy then removes the overlay window.
        if (mCurrentJob == null || mCurrentJob.isDone) {
            mCurrentJob = null;
            if (mTickerQueue.size() == 0) {
                //we're done
                stopSelf();
            } else {
                //more left to show the user
                Job job = mTickerQueue.poll();
                showTicker(job.packageName, job.label);
                // Set after showTicker, so a synchronous onTickerFinished during showTicker would
                // act on the previous job.
                mCurrentJob = job;//set as current job
            }
        }
    }

    void showTicker(String packageName, String label) {
        Drawable appIconDrawable = ViewUtils.loadAppIcon(this, packageName);
        mTickerView.startTicker(appIconDrawable, label);
    }
}
