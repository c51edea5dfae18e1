package com.TalviMex.android.examprep;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.TCY.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the backend stand-in and the app's launcher under Robolectric,
 * as a user would, and prints each screen it reaches with what it shows. Left out of the test
 * suite; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.server();
        // First start: the splash leads to the onboarding slides, which end on the dashboard.
        Activity screen = show(AppHost.next(show(Robolectric.buildActivity(SplashScreen.class).setup().get())));
        screen.findViewById(R.id.skip).performClick();
        screen = show(AppHost.next(screen));
        // The drawer's last entry leads a guest to the login screen.
        ListView drawer = screen.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, drawer.getCount() - 1, drawer.getCount() - 1);
        screen = show(AppHost.next(screen));
        ((EditText) screen.findViewById(R.id.username)).setText("asha");
        screen.findViewById(R.id.sign_up).performClick();
        screen = show(AppHost.next(screen));
        ((EditText) screen.findViewById(R.id.password)).setText("asha1234");
        screen.findViewById(R.id.sign_up).performClick();
        // The dashboard opens the refer prompt on a user's first login.
        show(AppHost.next(show(AppHost.next(screen))));
        // The next start: the splash logs the signed-up, verified user in by itself.
        show(AppHost.next(show(Robolectric.buildActivity(SplashScreen.class).setup().get())));
    }

    private static Activity show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppHost.texts(screen));
        return screen;
    }
}
