package com.smart.plus.modules.mainpage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorEvaluatorTest {

    /** The launcher's background blend between two pages' colours. */
    @Test
    public void blendsFromTheStartColourToTheEndColourChannelByChannel() {
        assertEquals(Color.parseColor("#6a77e0"), ColorEvaluator.evaluate(0f, "#6a77e0", "#3da5e0"));
        assertEquals(Color.parseColor("#3da5e0"), ColorEvaluator.evaluate(1f, "#6a77e0", "#3da5e0"));

        int half = ColorEvaluator.evaluate(0.5f, "#80ff0000", "#ff0000ff");
        assertTrue(Color.alpha(half) > 0x80 && Color.alpha(half) < 0xff);
        assertTrue(Color.red(half) > 0 && Color.red(half) < 0xff);
        assertTrue(Color.blue(half) > 0 && Color.blue(half) < 0xff);
        assertEquals(0, Color.green(half));
    }
}
