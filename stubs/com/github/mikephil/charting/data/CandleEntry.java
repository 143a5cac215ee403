// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): a candle point; the code only reads its high value.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float high;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        this.high = shadowH;
    }

    public float getHigh() {
        return high;
    }
}
