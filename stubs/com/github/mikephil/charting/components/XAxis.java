// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): the X axis (drawn below the chart).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private boolean avoidFirstLastClipping = false;

    /** BOTTOM, the only position the code uses, is where the chart draws the X axis. */
    public void setPosition(XAxisPosition position) {
    }

    /** Keeps the first and last label inside the chart's content area instead of centred on their value. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
