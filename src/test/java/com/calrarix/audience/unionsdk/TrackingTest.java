/*
 * Robolectric tests of the SDK's tracking, which posts events, install activation and heartbeats
 * to the support server. A request carries the SDK's start of TrackingIntentService; trackingStart
 * finds that start, and the test runs it by hand. Stored events live in tracking_event_table,
 * which storedEvents counts. Several tests redirect traffic by changing http.proxyPort, and
 * DesCipher seals and opens the bodies.
 */
package com.calrarix.audience.unionsdk;

import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.server;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.calrarix.audience.unionsdk.bean.trackingbean.Event;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.db.AdDatabaseHelper;
import com.calrarix.audience.unionsdk.tracking.TrackingIntentService;
import com.calrarix.audience.unionsdk.tracking.network.DesCipher;
import com.calrarix.audience.unionsdk.tracking.network.TrackingUploader;
import com.calrarix.audience.unionsdk.util.PrefsHelper;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Event tracking, activation and heartbeat posts, sealed with DES, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @After
    public void stopServer() {
        UnionSdkTestSupport.stop();
    }

    /** The next TrackingIntentService start the SDK asked for with the given action (null: plain). */
    static Intent trackingStart(Application app, String action) {
        Intent intent;
        // Drains the shadow's queue of started services and skips other services and other
        // actions. Each entry read is consumed, so a later call cannot find the same start again.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (TrackingIntentService.class.getName().equals(intent.getComponent().getClassName())
                    && (action == null ? intent.getAction() == null : action.equals(intent.getAction()))) {
                return intent;
            }
        }
        // Reached when the queue runs out with no matching start.
        throw new AssertionError("not started");
    }

    static long storedEvents(Application app) {
        // Counts the rows still waiting in the SDK database's tracking_event_table.
        return DatabaseUtils.queryNumEntries(AdDatabaseHelper.getInstance(app).getReadableDatabase(), "tracking_event_table");
    }

    @Test
    public void sentEventIsStoredThenUploadedAndTheServersUidKept() throws Exception {
        Application app = start(null);
        // sendEvent only asks for a service start. The service's intent is handled by hand here,
        // because Robolectric does not run it on its own.
        UnionSdk.sendEvent("LOAD_FACEBOOK_ADVIEW_SUCCESS");
        Robolectric.buildIntentService(TrackingIntentService.class, trackingStart(app, TrackingIntentService.ACTION_SEND_EVENT))
                .create().handleIntent();

        List<JsonObject> posts = server.tracking("/api/events");
        assertEquals(1, posts.size());
        JsonObject event = posts.get(0).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("LOAD_FACEBOOK_ADVIEW_SUCCESS", event.get("event_code").getAsString());
        assertEquals("com.smart.plus", posts.get(0).get("pkgname").getAsString());
        // An uploaded event is deleted from the table, and the uid from the server's answer is
        // kept in preferences.
        assertEquals(0, storedEvents(app));
        assertTrue(PrefsHelper.getLong("tracking_uid", 0L) > 0);
    }

    @Test
    public void firstStartActivatesTheInstallLaterStartsSendHeartbeats() throws Exception {
        Application app = start(null);
        Intent startIntent = trackingStart(app, null);
        Robolectric.buildIntentService(TrackingIntentService.class, startIntent).create().handleIntent();
        // The first handling of the plain start posts one activation.
        assertEquals(1, server.tracking("/api/actived").size());
        long uid = PrefsHelper.getLong("tracking_uid", 0L);
        assertTrue(uid > 0);

        // Handling the same start again must post a heartbeat carrying the kept uid, and no second
        // activation.
        Robolectric.buildIntentService(TrackingIntentService.class, startIntent).create().handleIntent();
        assertEquals(1, server.tracking("/api/actived").size());
        List<JsonObject> heartbeats = server.tracking("/api/hb");
        assertEquals(1, heartbeats.size());
        assertEquals(uid, heartbeats.get(0).get("uid").getAsLong());
    }

    @Test
    public void activationReportsWhenTheAppWasInstalled() throws Exception {
        Application app = start(null);
        // 86400000 ms is one day after the epoch. Both sides format it in the default time zone,
        // so the check holds in any zone.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 86400000L;
        Robolectric.buildIntentService(TrackingIntentService.class, trackingStart(app, null)).create().handleIntent();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(86400000L)),
                server.tracking("/api/actived").get(0).get("install_date").getAsString());
    }

    @Test
    public void storedEventsUploadInPagesOf50AndStayWhileTheServerIsUnreachable() throws Exception {
        Application app = start(null);
        for (int i = 0; i < 120; i++) {
            AdDataStore.getInstance(app).insertEvent(Event.newEvent("e" + i, "", "", "", null));
        }
        String port = System.getProperty("http.proxyPort");
        // Port 1 sends every request to an unreachable proxy. The upload must then fail and keep
        // all 120 events.
        System.setProperty("http.proxyPort", "1");
        assertFalse(TrackingUploader.uploadEvents(app));
        assertEquals(120, storedEvents(app));

        // Restoring the earlier proxy port sends requests to the support server again.
        System.setProperty("http.proxyPort", port);
        assertTrue(TrackingUploader.uploadEvents(app));
        List<JsonObject> posts = server.tracking("/api/events");
        // The 120 events upload in pages of 50: 50 + 50 + 20. e119 is the 20th entry of the third
        // page, so insertion order is kept.
        assertEquals(3, posts.size());
        assertEquals(50, posts.get(0).getAsJsonArray("events").size());
        assertEquals(50, posts.get(1).getAsJsonArray("events").size());
        assertEquals(20, posts.get(2).getAsJsonArray("events").size());
        assertEquals("e119", posts.get(2).getAsJsonArray("events").get(19).getAsJsonObject().get("event_code").getAsString());
        assertEquals(0, storedEvents(app));
    }

    @Test
    public void eventUploadAnsweredWithoutARetFailsAndKeepsTheEvents() throws Exception {
        Application app = start(null);
        AdDataStore.getInstance(app).insertEvent(Event.newEvent("e0", "", "", "", null));
        // The answer is sealed with the event key but has no ret field, and the upload must treat
        // that as a failure.
        final byte[] answer = DesCipher.encrypt("{\"msg\":\"busy\"}", "EVENT_KEY_PLACEHOLDER").getBytes();
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        busy.start();
        // Routes the upload through this local server instead of the support server.
        System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
        try {
            assertFalse(TrackingUploader.uploadEvents(app));
            assertEquals(1, storedEvents(app));
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void desRoundTripUsesTheKeysFirst8Bytes() {
        // Decryption works with any key that shares the first eight characters. A key that differs
        // there yields an empty string instead of an exception.
        String sealed = DesCipher.encrypt("{\"ret\":\"0\",\"uid\":42}", "EVENT_KEY_PLACEHOLDER");
        assertEquals("{\"ret\":\"0\",\"uid\":42}", DesCipher.decrypt(sealed, "EVENT_KEOTHER"));
        assertEquals("", DesCipher.decrypt(sealed, "USER_KEY_PLACEHOLDER"));
    }
}
