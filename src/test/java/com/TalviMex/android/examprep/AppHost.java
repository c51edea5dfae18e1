package com.TalviMex.android.examprep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.TalviMex.android.examprep.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Plays the host's part for tests and the start example: runs the backend stand-in on a free
 * loopback port, points the app's common-url setting at it, and drives the main looper while the
 * app's background requests run.
 */
public final class AppHost {

    private static StubServer server;

    private AppHost() {
    }

    /**
     * Starts the backend stand-in once per test JVM, with a fresh copy of its data, and gives this
     * run's device the id a phone has. The app's statics (the request-token chain, the database
     * handle) and the snackbar queue start empty, as in a new process.
     */
    public static synchronized StubServer server() throws Exception {
        TCY.requestToken = "";
        TCY.responseToken = "";
        DatabaseHelper.instance = null;
        // nor is a snackbar of an earlier run still current, which would hold back every new one
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // as on a phone, the app's external files (<storage>/Android/data/<package>) lie in its external storage
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        if (server == null) {
            server = StubServer.start(0, new File("stubs/server/data"));
            // the host trusts the stand-in's certificate, as a phone trusts the real server's
            System.setProperty("javax.net.ssl.trustStore", StubServer.trustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stubserver");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("examprep.common_url", "http://127.0.0.1:" + server.port()
                    + "/app/common_services/module_common_services.php/common_url");
        }
        return server;
    }

    /** Stops the backend stand-in, as when the site is down; the next server() starts a new one. */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** Runs the main looper (and its delayed messages) until the condition holds or 40 s pass. */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits for the activity to start another screen, then creates, starts and resumes it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (started[0] == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a screen shows, in layout order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                collect(((ViewGroup) view).getChildAt(k), out);
            }
        }
    }
}
