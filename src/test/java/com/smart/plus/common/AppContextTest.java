package com.smart.plus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.smart.plus.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void applicationStartHandsItsContextToTheHelpers() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(AppContext.class, app.getClass());
        assertSame(app, AppContext.getContext());
        assertSame(app, com.calrarix.notification.sdk.util.AppContextHolder.get());
        Prefs.putLong("cpu_cool_time", 42L);
        assertEquals(42L, Prefs.getLong("cpu_cool_time", 0L));
    }
}
