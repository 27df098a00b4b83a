/*
 * Checks that the Robolectric application is AppContext, that it registers itself as the context
 * holder of both SDKs, and that start-up stores the channel_id preference.
 */
package com.smart.plus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.calrarix.audience.unionsdk.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void applicationStartKeepsItsContextAndStartsBothSdks() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(AppContext.class, app.getClass());
        assertSame(app, AppContext.getContext());
        assertSame(app, com.calrarix.notification.sdk.util.AppContextHolder.get());
        assertSame(app, com.calrarix.audience.unionsdk.util.AppContextHolder.getContext());
        // Without a value written at start-up, the empty default would come back and this check
        // would fail.
        assertEquals("GP", PrefsHelper.getString("channel_id", ""));
    }
}
