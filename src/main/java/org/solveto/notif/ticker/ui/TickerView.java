/*
 * Draws a black, full-width overlay window as tall as the status bar, holding an app icon and the
 * ticker text inside a scroll container. onCreate must run before startTicker: it inflates the
 * contents, makes the icon a square of the window's height and adds the view to the WindowManager.
 * startTicker sets the icon and text, then after the next layout starts a ScrollTimer that moves
 * the text one line at a time. The timer running out, a tap on the last line, or a downward drag
 * calls stopTicker, which clears the content and reports onTickerFinished to the listener.
 */
package org.solveto.notif.ticker.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.solveto.notif.ticker.R;
import org.solveto.notif.ticker.manager.SettingsManager;
import org.solveto.notif.ticker.util.ViewUtils;

/*
Floating view that shows the ticker contents for a notification, with basic line-by-line auto-scroll.
A tap scrolls to the next line, or stops the ticker when at the end. Dragging down stops the ticker
and opens the notification panel.
 */
public class TickerView extends FrameLayout implements FloatView, GestureDetector.OnGestureListener {
    //length of one scroll interval
    static final int ANIMATION_INTERVAL_MILLI = 10;

    /**
     * Callbacks to the owner; onTickerFinished is called from every stopTicker, whether it came
     * from the timer, a tap or a drag.
     */
    public interface Listener {
        void onTickerFinished();

        Point onTouchEvent(MotionEvent event);
    }

    WindowManager mWindowManager;
    SettingsManager mSettingsManager;
    WindowManager.LayoutParams mLayoutParams;
    Listener mListener;

    ScrollView scroll_container;
    RelativeLayout ticker_container;
    ImageView icon;
    TextView ticker;

    GestureDetectorCompat mGestureDetector;

    public TickerView(Context context,
                      WindowManager windowManager,
                      Listener tickerViewListener,
                      SettingsManager settingsManager
    ) {
        super(context);
        mWindowManager = windowManager;
        mListener = tickerViewListener;
        mSettingsManager = settingsManager;

        mGestureDetector = new GestureDetectorCompat(context, this);

        //height is the status bar height
        int status_bar_height = ViewUtils.getStatusBarHeight(context);

        //we want full width, height from statusbar, shown above other windows
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT
                , status_bar_height
                , WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                , PixelFormat.TRANSLUCENT);
        // With FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL, key input never comes here and touches
        // outside the strip pass to the windows behind it; top-left gravity with x and y of 0
        // places the strip over the status bar.
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;

        //black background
        setBackgroundColor(Color.BLACK);
    }

    public void setListener(Listener tickerViewListener) {
        mListener = tickerViewListener;
    }

    ScrollTimer mScrollTimer;
    float mSlop;

    public void onCreate() {
        //ui stuff
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // Touch slop in pixels; a vertical move must reach it before onInterceptTouchEvent treats
        // it as a drag.
        mSlop = viewConfiguration.getScaledTouchSlop();

        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // its new children.
        View contents = LayoutInflater.from(getContext()).inflate(R.layout.ticker_contents, this, true);
        scroll_container = contents.findViewById(R.id.scroll_container);
        ticker_container = contents.findViewById(R.id.ticker_container);

        icon = contents.findViewById(R.id.icon);
        ticker = contents.findViewById(R.id.ticker);

        //icon is a square, with the width and height equal to the set view height
        ViewGroup.LayoutParams iconViewLayoutParams = icon.getLayoutParams();
        // The icon is sized before addView, so the first layout already uses the square size.
        iconViewLayoutParams.width = mLayoutParams.height;
        iconViewLayoutParams.height = mLayoutParams.height;

        // The overlay stays on screen, empty between tickers, until onDestroy removes it.
        mWindowManager.addView(this, mLayoutParams);
    }

    public void onDestroy() {
        //stop the running timer so it can't call back into the destroyed service
        if (mScrollTimer != null) {
            mScrollTimer.cancel();
        }
        // Removes the window added in onCreate; without a prior onCreate the WindowManager rejects
        // this call.
        mWindowManager.removeView(this);
    }

    @SuppressLint("NewApi")
    public void startTicker(final Drawable appIcon, final String label) {
        icon.setImageDrawable(appIcon);
        ticker.setText(label);

        //use a GlobalLayoutListener to ensure we do things after views are layed out, same thing could be done for ViewTreeObserver.onPreDrawListener
        ticker_container.getWidth();
        // Line count and widths are only valid after layout, so the timer setup waits for the next
        // global layout pass and then removes its own listener so it runs once per startTicker.
        ticker_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int scrollWidth = ticker_container.getWidth();
                int visibleWidth = ticker_container.getMeasuredWidth();

                //calculate total time
                long initialScrollDelay = getInitialDelay();
                long finishScrollDelay = getFinishDelay();
                float scrollBy = getScrollByPixelPerInterval();
                // Estimated scroll time, for example a width of 1000 px at 2 px per interval gives
                // 1000 / 2 * 10 = 5000 ms.
                long scrollTime = (long)(scrollWidth / scrollBy * ANIMATION_INTERVAL_MILLI);

                long totalTime = initialScrollDelay + finishScrollDelay + scrollTime;

                int numLines = ticker.getLineCount();

                final int endingWaitTime = 500;//total time when at end
                // One second per line plus 500 ms, for example 3 lines give 3500 ms, with a tick
                // every 1000 ms.
                int totalScrollTime = endingWaitTime + numLines * 1000;//for now let's just wait a "fixed" time per line

                mScrollTimer = new ScrollTimer(totalScrollTime, 1000, numLines);
                mScrollTimer.start();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // API 16 and later offer removeOnGlobalLayoutListener; older levels use
                    // removeGlobalOnLayoutListener.
                    ticker_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    ticker_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void stopTicker() {
        //stop ticker by removing icon and the text
        icon.setImageDrawable(null);
        ticker.setText("");

        //stop the running timer so it can't end the next ticker
        if (mScrollTimer != null) {
            mScrollTimer.cancel();
            // With the field null, a tap that comes before the next ticker's layout goes straight
            // to stopTicker in onSingleTapUp.
            mScrollTimer = null;
        }

        if (mListener != null) {
            // TickerViewService marks its current job done here and shows the next queued ticker,
            // so this call is where one ticker hands off to the next.
            mListener.onTickerFinished();
        }
    }

    private float initialTouchX, initialTouchY;
    private boolean dragHandled;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float rawX = ev.getRawX();
        float rawY = ev.getRawY();

        // Every event goes to the gesture detector first, so taps reach onSingleTapUp while this
        // method tracks drags itself.
        mGestureDetector.onTouchEvent(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialTouchX = rawX;
                initialTouchY = rawY;
                // Resets the once-per-drag guard at the start of each gesture.
                dragHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = rawY - initialTouchY;

                // Only vertical distance from the down point counts; horizontal movement is
                // ignored.
                boolean moved = Math.abs(deltaY) >= mSlop;

                if (!moved) {
                    break;
                }
                // Only downward drags past the slop stop the ticker and open the notification
                // panel, once per drag; upward drags are ignored.
                if (deltaY > 0 && !dragHandled) {
                    dragHandled = true;
                    stopTicker();
                    showStatusBar();
                }

                break;
        }
        // Returning false never intercepts, so events still go to the children; this method only
        // watches them.
        return false;
    }

    //GestureDetector.OnGestureListener overrides
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // With a timer running, a tap moves on one line and ends the ticker only when no line is
        // left; with no timer it ends the ticker at once.
        if (mScrollTimer != null) {
           if(!mScrollTimer.scrollToNextLine()){//at end, so stop
               stopTicker();
           }
        }else{
            stopTicker();
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    //end GestureDetector.OnGestureListener overrides

    void showStatusBar() {
        try {
            //then we show the notification panel through the hidden StatusBarManager
            Object statusBarService = getContext().getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            // API 18 and later expose expandNotificationsPanel; earlier levels use expand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Method expand = statusbarManager.getMethod("expandNotificationsPanel");
                expand.invoke(statusBarService);
            } else {
                Method expand = statusbarManager.getMethod("expand");
                expand.invoke(statusBarService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    long getInitialDelay() {
        return mSettingsManager.getInitialScrollDelay();
    }

    float getScrollByPixelPerInterval() {
        int scrollByDpPerInterval = mSettingsManager.getScrollByDpPerInterval();

        //let's convert dp to px
        Resources r = getResources();
        // Converts the stored dp setting to pixels with the display density, for example 2 dp at
        // density 1.5 gives 3 px.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                scrollByDpPerInterval, r.getDisplayMetrics());
    }

    long getFinishDelay() {
        return mSettingsManager.getFinishScrollDelay();
    }


    /**
     * Counts down about one second per line and scrolls the container to the top of the next text
     * line each time; line is the next line to show, from 0 up to lineCount.
     */
    class ScrollTimer extends CountDownTimer {
        long lastScrollTime;
        long countDownIntervalThreshold;
        int line = 0;
        int lineCount;

        public ScrollTimer(long millisInFuture, long countDownInterval, int lineCount) {
            super(millisInFuture, countDownInterval);
            // Half the tick interval: a tick within 500 ms of the last scroll, such as one right
            // after a tap, is skipped so a line is not passed twice.
            countDownIntervalThreshold = countDownInterval / 2;
            this.lineCount = lineCount;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // lastScrollTime starts at 0, so the first tick always scrolls.
            long curTime = System.currentTimeMillis();
            long diff = curTime - lastScrollTime;
            if (diff >= countDownIntervalThreshold) {
                lastScrollTime = curTime;
                scrollToNextLine();
            }
        }

        @Override
        public void onFinish() {
            // Time running out ends the ticker whether or not every line has been shown.
            stopTicker();
        }

        public boolean scrollToNextLine(){
            boolean scrolled = false;
            if (line < lineCount) {
                lastScrollTime = System.currentTimeMillis();

                // getLayout is only reached after the global layout in startTicker has run. The
                // post-increment scrolls to the current line and then moves on to the next.
                int lineTop = ticker.getLayout().getLineTop(line++);
                scroll_container.smoothScrollTo(0, lineTop);
                scrolled = true;
            }
            // Returns false once every line has been shown, which onSingleTapUp takes as the end.
            return scrolled;
        }
    }
}
