package com.TalviMex.android.examprep;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Walks the app from its first screen by touch on a phone of 360 by 740 dp, as a user does: each
 * control it taps must have a size, lie on the screen and take the touch (no other view over it),
 * and each screen it reaches must show its controls with a size and, outside scrolling lists,
 * within the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void screensWithinThreeTouchesShowTheirControlsAndTakeTouches() throws Exception {
        AppHost.server();
        Activity sliders = AppHost.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        NewDashboard dashboard = (NewDashboard) open(sliders, R.id.skip);
        Activity[] entries = new Activity[dashboard.entryIds.length];
        for (int k = 0; k < entries.length; k++) {
            entries[k] = open(dashboard, dashboard.entryIds[k]);
        }
        // A list row, a dialog, and through the drawer a pair of tabs, each one touch further in.
        RecyclerView levels = entries[0].findViewById(R.id.exam_level);
        AppHost.runUntil(() -> levels.getChildCount() > 0);
        open(entries[0], levels.getChildAt(0).findViewById(R.id.mRow));
        tap(entries[3].findViewById(R.id.bottom_button));
        checkShown("its dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Activity products = drawer(dashboard, 0);
        tap(products.findViewById(R.id.pending_orders));
        tap(products.findViewById(R.id.my_products));
        // The guest signs in from the drawer's last entry.
        Activity login = drawer(dashboard, -1);
        ((EditText) login.findViewById(R.id.username)).setText("asha");
        Activity password = open(login, R.id.sign_up);
        ((EditText) password.findViewById(R.id.password)).setText("asha1234");
        open(password, R.id.sign_up);
    }

    /** Opens the drawer by its toggle and taps its entry at the index (negative: from the end). */
    static Activity drawer(NewDashboard dashboard, int index) {
        tap(navigationButton(dashboard));
        // the host draws no frames by itself; the drawer slides in as the screen is drawn
        View screen = dashboard.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        AppHost.runUntil(() -> {
            screen.draw(canvas);
            return dashboard.drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        ListView list = dashboard.findViewById(R.id.drawer_list);
        Activity next = open(dashboard, list.getChildAt(index < 0 ? list.getCount() + index : index));
        AppHost.runUntil(() -> {
            screen.draw(canvas);
            return !dashboard.drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        return next;
    }

    static View navigationButton(Activity a) {
        androidx.appcompat.widget.Toolbar bar = a.findViewById(R.id.toolbar);
        for (int k = 0; k < bar.getChildCount(); k++) {
            if (bar.getChildAt(k) instanceof android.widget.ImageButton) {
                return bar.getChildAt(k);
            }
        }
        throw new AssertionError("no navigation button");
    }

    static Activity open(Activity from, int id) {
        return open(from, from.findViewById(id));
    }

    /** Taps the control and returns the screen it starts, checked as a user sees it. */
    static Activity open(Activity from, View control) {
        tap(control);
        Activity next = AppHost.next(from);
        assertNotNull(name(control) + " started no screen", next);
        checkShown(next.getClass().getSimpleName(), next.getWindow().getDecorView());
        return next;
    }

    /** A real touch at the control's centre: it must have a size, lie on screen and be the one pressed. */
    static void tap(View control) {
        String name = name(control);
        assertTrue(name + " is not shown", control.isShown());
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        View root = control.getRootView();
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        assertTrue(name + " is off the screen", x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(name + " is not reached by a touch", control.isPressed());
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every shown control has a size; outside scrolling containers it also lies within the screen. */
    static void checkShown(String screen, View root) {
        AppHost.runUntil(() -> true);
        List<String> faults = new ArrayList<>();
        checkShown(root, faults, false);
        assertTrue(screen + ": " + faults, faults.isEmpty());
    }

    static void checkShown(View view, List<String> faults, boolean scrolls) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.hasOnClickListeners() || view instanceof EditText
                || (view instanceof AdapterView && ((AdapterView<?>) view).getOnItemClickListener() != null)) {
            String name = name(view);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (!scrolls) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                View root = view.getRootView();
                if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() + 1 || at[1] + view.getHeight() > root.getHeight() + 1) {
                    faults.add(name + " is off the screen");
                }
            }
        }
        if (view instanceof ViewGroup) {
            boolean inside = scrolls || view instanceof ScrollView || view instanceof NestedScrollView || view instanceof HorizontalScrollView
                    || view instanceof AbsListView || view instanceof RecyclerView || view instanceof ViewPager;
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                checkShown(((ViewGroup) view).getChildAt(k), faults, inside);
            }
        }
    }

    static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }
}
