/*
 * Tests the RAM result screen by starting it twice with the same "size" extra. The first start
 * shows that size as freed; the second, coming just after a clean, shows Optimal and draws its
 * tick. Each start advances the main looper 3 s so the result animation can finish, and each of
 * the two ways back is checked for the result code it sets.
 */
package com.smart.plus.modules.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.smart.plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RamActivityTest {

    @Test
    public void resultShowsTheFreedSizeAndReturnsCleanedOrOptimalByBothBacks() {
        RamActivity cleaned = start();
        // The size shown is the "size" extra exactly as it was passed, with no reformatting.
        assertEquals("1.2 GB", ((TextView) cleaned.findViewById(R.id.ram_result_size)).getText().toString());
        assertEquals(View.VISIBLE, cleaned.findViewById(R.id.tv_freed).getVisibility());
        cleaned.findViewById(R.id.rlBack).performClick();
        // The back row sets result code 3 for a cleaned result and finishes the screen.
        assertEquals(3, shadowOf(cleaned).getResultCode());
        assertTrue(cleaned.isFinishing());

        // Within ten minutes the screen shows Optimal, and its tick, started before the first
        // layout, is drawn: white at the tick's corner over the green circle.
        RamActivity optimal = start();
        assertEquals("  Optimal", ((TextView) optimal.findViewById(R.id.ram_result_size)).getText().toString());
        View tick = optimal.findViewById(R.id.ram_tickview);
        Bitmap bitmap = Bitmap.createBitmap(tick.getWidth(), tick.getHeight(), Bitmap.Config.ARGB_8888);
        tick.draw(new Canvas(bitmap));
        // The test point sits left of centre and low in the view: for a 90 by 90 view it is pixel
        // (40, 63), which must be white.
        assertEquals(Color.WHITE, bitmap.getPixel((int) (tick.getWidth() / 2.25f), (int) (tick.getHeight() * 0.7f)));
        // The hardware back key goes through onKeyDown and sets result code 2 for the optimal
        // state.
        optimal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(optimal).getResultCode());
    }

    private static RamActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RamActivity.class).putExtra("size", "1.2 GB");
        RamActivity activity = Robolectric.buildActivity(RamActivity.class, intent).setup().get();
        // Three seconds of looper time let the result animation run to its end before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }
}
