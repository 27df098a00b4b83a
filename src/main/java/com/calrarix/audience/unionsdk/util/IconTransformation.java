/*
 * Only fixes the radius; all the drawing happens in RoundedCornersTransformation.
 */
package com.calrarix.audience.unionsdk.util;

/**
 * Picasso transformation for ad icons: the 8 px rounded corners the ad views give their icons.
 */
public class IconTransformation extends RoundedCornersTransformation {

    public IconTransformation() {
        // Pixels, not dp, so the curve looks smaller on denser screens.
        super(8);
    }
}
