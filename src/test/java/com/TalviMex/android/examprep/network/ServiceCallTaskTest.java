/*
 * Sends a request through ServiceCallTask and inspects the string its callback receives. One test
 * targets the shared test server and expects success 1. The other starts a JDK HttpServer on a
 * free port that replies success with a token header the native check must reject, so the callback
 * gets an unauthorized message instead.
 */
package com.TalviMex.android.examprep.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.TalviMex.android.examprep.AppHost;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every request carries the token native-lib makes for the user, and an answer is accepted only
 * with a token that native-lib finds valid for that user.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallTaskTest {

    /**
     * The user_id and user_name preferences are set before the call because the request token is
     * made for the stored user.
     */
    private String call(String url) {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(context, "user_id", "1002");
        PrefsHelper.putString(context, "user_name", "ravi");
        // A one-slot array lets the lambda hand back the answer. A request that never answers
        // makes the assertTrue below fail.
        String[] result = new String[1];
        FormBody.Builder params = new FormBody.Builder();
        params.add("user_id", "1002");
        new ServiceCallTask(context, url, params, AppUtils.ApiRequestType.EXAM_LEVEL_ID,
                (answer, type) -> result[0] = answer).execute();
        assertTrue(AppHost.runUntil(() -> result[0] != null));
        return result[0];
    }

    @Test
    public void theBackendAcceptsTheUsersTokenAndItsAnswerIsAccepted() throws Exception {
        String url = "http://127.0.0.1:" + AppHost.server().port() + "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels";
        assertEquals(1, new JSONObject(call(url)).getInt("success"));
    }

    @Test
    public void anAnswerWithAForgedTokenIsRefused() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer forger = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        forger.createContext("/", exchange -> {
            byte[] body = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("token", "forged");
            // The length header matches the body exactly so the client reads the whole JSON.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        forger.start();
        try {
            String answer = call("http://127.0.0.1:" + forger.getAddress().getPort() + "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels");
            assertEquals("Error: Unauthorized access", new JSONObject(answer).getString("message"));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            forger.stop(0);
        }
    }
}
