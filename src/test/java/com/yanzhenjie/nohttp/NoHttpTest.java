/*
 * Checks the app's NoHttp-compatible layer against the stub server. run queues one request with
 * what = 7 on a one-thread RequestQueue and logs each listener callback into calls. It keeps the
 * last Response, waits until finish has been logged and stops the queue. One test posts a login
 * form and parses the JSON body. The other posts to an unknown path and expects a failure carrying
 * a ServerError for HTTP 404.
 */
package com.yanzhenjie.nohttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.pelbedex.xczxapp.RoboSupport;
import stubserver.StubServer;

/** The NoHttp replacement runs the G1/G2 requests on OkHttp against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NoHttpTest {

    /**
     * Log of callbacks in order, for example "start7 succeed finish". The tests compare it whole,
     * so a missing, extra or reordered callback fails them.
     */
    private final StringBuilder calls = new StringBuilder();
    private Response<String> answer;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    private void run(Request<String> request) {
        // A fresh queue for each call; it is stopped once the answer is in, so its thread does not
        // outlive the test.
        RequestQueue queue = NoHttp.newRequestQueue(1);
        queue.add(7, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                calls.append("start").append(what).append(' ');
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                calls.append("succeed ");
                answer = response;
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                calls.append("failed ");
                answer = response;
            }

            @Override
            public void onFinish(int what) {
                calls.append("finish");
            }
        });
        // Polls until the log ends with finish. Given the order the tests assert, onSucceed or
        // onFailed has set answer by the time run returns.
        RoboSupport.waitFor("the answer", () -> calls.toString().endsWith("finish"));
        queue.stop();
    }

    @Test
    public void postsAFormAndHandsBackTheBody() throws Exception {
        Request<String> request = NoHttp.createStringRequest(
                "https://u.portal.example/OcApi/login.php?action=synLoginApi", RequestMethod.POST);
        request.add("username", "reader");
        request.add("userpass", "reader123");
        run(request);
        assertEquals("start7 succeed finish", calls.toString());
        JSONObject json = new JSONObject(answer.get());
        assertEquals("yes", json.getString("code"));
        assertEquals("reader", json.getJSONObject("rect").getJSONObject("user").getString("username"));
    }

    @Test
    public void reportsAServerError() {
        Request<String> request = NoHttp.createStringRequest("https://u.portal.example/no/such/call", RequestMethod.POST);
        request.add("key", "value");
        run(request);
        assertEquals("start7 failed finish", calls.toString());
        assertTrue(answer.getException() instanceof ServerError);
        assertTrue(answer.getException().getMessage().startsWith("HTTP 404"));
        // On failure the body is null; only the exception carries the HTTP status.
        assertNull(answer.get());
    }
}
