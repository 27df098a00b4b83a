/*
 * Tests the feedback screen from the text field, through the send button, to the network request
 * and the toast that follows. Before each test a local server is started on a free port and
 * installed through useAsProxy, and afterwards it is stopped; server.feedback() returns the JSON
 * bodies it received. One test starts a second server and points the http.proxyPort system
 * property at it, so that its request gets a reply other than ret 0. Because the request runs off
 * the main thread, the tests advance the main looper with timeouts until the expected toast or
 * finish appears.
 */
package com.smart.plus.modules.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.plus.R;
import com.smart.plus.modules.mainpage.MainLooper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBookActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests running side by side cannot collide on
        // a fixed one.
        server = StandInServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opened as the settings panel opens it. */
    private FeedBookActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        // An explicit intent with no extras, which is how the settings panel starts this screen.
        return Robolectric.buildActivity(FeedBookActivity.class, new Intent(app, FeedBookActivity.class)).setup().get();
    }

    private void send(FeedBookActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_text)).setText(text);
        activity.findViewById(R.id.rl_send).performClick();
    }

    @Test
    public void sentFeedbackReachesTheServerThenThanksAndCloses() throws Exception {
        FeedBookActivity activity = open();
        // The text is padded with spaces; the server must receive "Works well", so the screen
        // trims the text before sending it.
        send(activity, "  Works well  ");

        // The looper runs for up to 10 s until the screen finishes, which happens only after the
        // server has answered.
        assertTrue(MainLooper.idleUntil(activity::isFinishing, 10000));
        // The thanks toast uses its own layout, so its text is read from the tv_text view inside
        // it and not from the plain toast text.
        TextView thanks = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
        assertEquals(activity.getString(R.string.submitted_thanks_for_your_feedback), thanks.getText().toString());
        List<JsonObject> received = server.feedback();
        assertEquals(1, received.size());
        assertEquals("Works well", received.get(0).get("content").getAsString());
        assertEquals("com.smart.plus", received.get(0).get("pack_name").getAsString());
        assertEquals("Android", received.get(0).get("os").getAsString());
    }

    @Test
    public void aServerAnswerOtherThanRetZeroShowsTheErrorAndKeepsTheText() throws Exception {
        // Bound to loopback on port 0; the real port is read back from getAddress() once the
        // server exists.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            // Every request receives the same JSON body with ret set to 1, a value other than 0.
            byte[] body = "{\"ret\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        refusing.start();
        // Pointing http.proxyPort at this server sends the feedback request here instead of to the
        // server field; the finally block stops this server, and @After stops the other one.
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        try {
            FeedBookActivity activity = open();
            send(activity, "Works well");

            String error = activity.getString(R.string.submitted_error);
            assertTrue(MainLooper.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(activity.isFinishing());
        } finally {
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            refusing.stop(0);
        }
    }

    @Test
    public void emptyTextSendsNothing() throws Exception {
        FeedBookActivity activity = open();
        send(activity, "");

        // The condition is never true, so this simply runs the looper for 500 ms so that any
        // request could go out; the return value is ignored on purpose.
        MainLooper.idleUntil(() -> false, 500);
        assertTrue(server.feedback().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheErrorShowsAtOnceAndNothingIsSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must report the error before it tries a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeedBookActivity activity = open();
        send(activity, "Works well");

        // A single idle is enough here, because the error toast is expected without any network
        // round trip.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.submitted_error), ShadowToast.getTextOfLatestToast());
        // A further 300 ms gives any stray request time to reach the server before its inbox is
        // checked.
        MainLooper.idleUntil(() -> false, 300);
        assertTrue(server.feedback().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCounterShowsTheCharactersLeftOfFourHundred() {
        FeedBookActivity activity = open();
        TextView counter = (TextView) activity.findViewById(R.id.tv_number);
        String unit = activity.getString(R.string.sendwords);
        // The counter shows 400 minus the text length followed by the unit string: empty text
        // gives 400, and "hello", with 5 characters, gives 395.
        assertEquals("400 " + unit, counter.getText().toString());

        ((EditText) activity.findViewById(R.id.et_text)).setText("hello");
        assertEquals("395 " + unit, counter.getText().toString());
    }
}
