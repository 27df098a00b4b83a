package com.smart.plus.modules.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.smart.plus.common.ThreadUtils;
import com.smart.plus.util.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckServerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** As the settings panel asks, from a worker thread; the answer comes back on the main thread. */
    @Test
    public void theUpdateCheckGetsTheLatestVersionCodeOnTheMainThread() throws Exception {
        server.setLatestVersionCode(7);
        final Object[] result = new Object[3];
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().request("http://updates.example/apps/update?chl=GP&pack=com.smart.plus",
                        new HttpClient.HttpCallback() {
                            @Override
                            public void onResult(int response_code, String ret) {
                                result[0] = response_code;
                                result[1] = ret;
                                result[2] = Thread.currentThread();
                            }
                        });
            }
        });

        assertTrue(MainLooper.idleUntil(() -> result[2] != null, 10000));
        assertEquals(Looper.getMainLooper().getThread(), result[2]);
        assertEquals(200, result[0]);
        assertEquals("{\"ret\":200,\"msg\":7}", result[1]);
    }
}
