/*
 * Unlike the library, whose start() plays the frames, start and stop here only set the flag
 * isRunning returns.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder can't load on this host:
 * it shows the GIF's first frame, decoded by the platform, and keeps the play state.
 */
public class GifDrawable extends BitmapDrawable implements Animatable {

    private boolean running;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Rewinds to the first frame: that frame is the only one shown here, so there is nothing to
     * rewind.
     */
    public void reset() {
    }

    /**
     * Sets the loop count: one frame shows the same however often it loops.
     */
    public void setLoopCount(int loopCount) {
    }
}
