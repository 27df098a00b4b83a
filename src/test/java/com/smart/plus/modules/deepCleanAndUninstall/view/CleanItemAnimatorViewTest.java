/*
 * Lays a CleanItemAnimatorView out 480 px wide and 14 rows of 60 dp tall, then feeds it 13 apps of
 * 2048 each. It checks that the cleaning animation ends within 10 s of looper time, calls its
 * listener, and keeps one child per app.
 */
package com.smart.plus.modules.deepCleanAndUninstall.view;

import static com.smart.plus.modules.deepCleanAndUninstall.UninstallScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.bean.AppEntity;
import com.smart.plus.modules.storage.util.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CleanItemAnimatorViewTest {

    @Test
    public void stacksRowsPastTheEleventhWhenTheViewIsTallEnough() {
        CleanItemAnimatorView view = new CleanItemAnimatorView(AppContext.getContext());
        view.layout(0, 0, 480, DensityUtils.dpToPx(60) * 14);
        ArrayList<AppEntity> apps = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            AppEntity app = new AppEntity();
            app.appName = "App " + i;
            app.size = 2048;
            apps.add(app);
        }
        // A one-element array because the anonymous listener can only capture an effectively final
        // local, yet it must record that it ran.
        final boolean[] finished = new boolean[1];
        view.setData(apps);
        view.setListener(new CleanItemAnimatorView.OnCleanFinishListener() {
            @Override
            public void onFinished() {
                finished[0] = true;
            }
        });
        view.startCleaning();
        idle(10000);
        assertTrue(finished[0]);
        assertEquals(13, view.getChildCount());
    }
}
