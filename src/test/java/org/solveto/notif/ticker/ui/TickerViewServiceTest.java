package org.solveto.notif.ticker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import org.solveto.notif.ticker.manager.SettingsManager;
import org.solveto.notif.ticker.service.TickerViewService;
import org.solveto.notif.ticker.util.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class TickerViewServiceTest {
    static final String LINES = "one\ntwo\nthree";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TickerViewService> service;

    @Before
    public void setWallClock() {
        // A phone's wall clock reads a date (2026-08-01), not the host's start near zero.
        SystemClock.setCurrentTimeMillis(1785542400000L);
    }

    /** Starts TickerViewService with its start intent, as the app does, and returns its overlay. */
    private TickerView start(String label) {
        service = Robolectric.buildService(TickerViewService.class,
                TickerViewService.getStartIntent(app, "org.solveto.control", label)).create().startCommand(0, 1);
        return (TickerView) windows().get(0);
    }

    private void queue(String label) {
        // Reuses the running service, so the new ticker is queued behind the one showing.
        service.withIntent(TickerViewService.getStartIntent(app, "org.solveto.control", label)).startCommand(0, 2);
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    /** Lets time pass, then ends the ScrollView's smooth scroll as a phone's next frame would. */
    private void pass(TickerView view, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.scroll_container.computeScroll();
    }

    /** A drag also moves a slop sideways, so the gesture detector takes it for no tap. */
    private void touch(TickerView view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        // A tap sends no move and stays in the tap region; a drag sends two moves, both landing at
        // toY.
        for (int move = 1; fromY != toY && move <= 2; move++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + move * 500, MotionEvent.ACTION_MOVE, 10 + view.mSlop, toY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private void tap(TickerView view) {
        touch(view, 10, 10);
    }

    private String text(TickerView view) {
        return view.ticker.getText().toString();
    }

    @Test
    public void startIntentShowsIconAndTextInStatusBarHighStrip() {
        TickerView view = start(LINES);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertTrue(params.height > 0);
        assertEquals(ViewUtils.getStatusBarHeight(app), params.height);
        assertNotNull(view.icon.getDrawable());
        assertEquals(LINES, text(view));
        assertNotEquals(Color.BLACK, view.ticker.getCurrentTextColor());
    }

    @Test
    public void tickersRunLineByLineOneAtATimeThenServiceStopsAndOverlayGoes() {
        TickerView view = start(LINES);
        queue("second");
        pass(view, 0);
        assertEquals(LINES, text(view));
        assertEquals(1, view.mScrollTimer.line);
        // 1300 ms passes the default 1000 ms initial delay, so the scroll to the second line has
        // run.
        pass(view, 1300);
        assertEquals(2, view.mScrollTimer.line);
        assertEquals(view.ticker.getLayout().getLineTop(1), view.scroll_container.getScrollY());

        // 500 ms + 1000 ms for each of the three lines
        pass(view, 2200);
        // Elapsed time is 0 + 1300 + 2200 = 3500 ms, equal to 500 + 3 × 1000, so the queued ticker
        // has taken over.
        assertEquals("second", text(view));
        assertNotNull(view.icon.getDrawable());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // The one-line second ticker needs 500 + 1000 = 1500 ms.
        pass(view, 1500);
        assertEquals("", text(view));
        assertNull(view.icon.getDrawable());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Under Robolectric, stopping itself only records the stop; destroy() runs onDestroy,
        // which removes the overlay window.
        service.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void stickyRestartWithNullIntentStopsItself() {
        service = Robolectric.buildService(TickerViewService.class).create();
        // A sticky restart passes a null intent; with nothing to show, the service must stop
        // itself rather than crash.
        service.get().onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void tapMovesToNextLineAndEndsTickerAtLastLineOrBeforeTimerStarts() {
        TickerView view = start(LINES);
        queue("second");
        pass(view, 300);
        // At 300 ms, still within the initial delay, a tap already advances to the next line.
        tap(view);
        pass(view, 300);
        assertEquals(view.ticker.getLayout().getLineTop(1), view.scroll_container.getScrollY());
        tap(view);
        pass(view, 300);
        assertEquals(LINES, text(view));

        tap(view);
        assertEquals("second", text(view));
        // The new ticker has no timer yet, so the next tap ends it at once.
        assertNull(view.mScrollTimer);
        tap(view);
        assertEquals("", text(view));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void dragDownPastSlopEndsTickerAndDragUpDoesNot() {
        TickerView view = start(LINES);
        pass(view, 300);
        // Dragging up by twice the slop leaves the ticker running.
        touch(view, 10, 10 - 2 * view.mSlop);
        pass(view, 300);
        assertEquals(LINES, text(view));

        // Moves just past the slop, before the ScrollView takes the drag, end only the current ticker.
        queue("second");
        touch(view, 10, 10 + view.mSlop + 0.5f);
        assertEquals("second", text(view));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void settingsStartFromXmlDefaultsAndSetValuesPersistForTheTicker() {
        SettingsManager settings = new SettingsManager(app);
        assertEquals(2, settings.getScrollByDpPerInterval());
        assertEquals(1000, settings.getInitialScrollDelay());
        assertEquals(500, settings.getFinishScrollDelay());
        settings.setScrollByDpPerInterval(3);
        settings.setInitialScrollDelay(2000);
        settings.setFinishScrollDelay(700);

        // A fresh SettingsManager must see the values set through the first one.
        TickerView view = new TickerView(app, null, null, new SettingsManager(app));
        // At xhdpi one dp is two pixels: 3 dp × 2 = 6 px per interval.
        assertEquals(6f, view.getScrollByPixelPerInterval(), 0f);
        assertEquals(2000, view.getInitialDelay());
        assertEquals(700, view.getFinishDelay());
    }
}
