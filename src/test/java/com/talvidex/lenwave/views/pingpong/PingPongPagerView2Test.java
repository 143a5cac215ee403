/*
 * Fills PingPongPagerView2 with eight strokes, lays it out 600 px wide, draws it into a bitmap and
 * reads pixels to check the bar chart. The labels must show the newest stroke. For each of the six
 * groups in view, the speed and power bars must reach their values' heights in the right colour.
 * Bar positions come from the chart's offset inside the view and its content insets in dp.
 */
package com.talvidex.lenwave.views.pingpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.device.bean.PingPongAction;
import com.talvidex.lenwave.device.bean.PingPongDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The ping-pong play page's bar chart draws each stroke's speed and power bars, newest strokes in view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PingPongPagerView2Test {

    /**
     * Row i becomes stroke i + 1; source 0 is drawn in the speed and power colours, while the last
     * stroke, with source 1, is drawn grey.
     */
    private static final int[][] STROKES = { // speed, power, data source
            {30, 20, 0}, {40, 25, 0}, {50, 30, 0}, {35, 15, 0}, {45, 35, 0}, {55, 40, 0}, {60, 40, 0}, {20, 10, 1}};

    @Test
    public void drawsSpeedAndPowerBarsOfTheNewestStrokes() {
        Context context = RuntimeEnvironment.getApplication();
        PingPongDataBean data = new PingPongDataBean();
        data.setInning_MaxSpeed(60);
        // The maxima 60 and 40 add up to the axis top of 100 that assertBar scales by.
        data.setInning_MaxPower(40);
        for (int i = 0; i < STROKES.length; i++) {
            PingPongAction action = new PingPongAction();
            action.Inning_Speed = STROKES[i][0];
            action.Inning_Power = STROKES[i][1];
            action.Data_Source = STROKES[i][2];
            action.setInning_Index(i + 1);
            data.getInning_Details().add(action);
        }
        PingPongPagerView2 view = new PingPongPagerView2(context);
        view.setValue(data);

        // Width is fixed at 600 px, and the height is left to the view's own measure.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // The labels show the last stroke's speed and power, 20 and 10.
        assertEquals("速度: 20 KM/H", ((TextView) view.findViewById(R.id.tv_speed_value)).getText().toString());
        assertEquals("力量: 10 N", ((TextView) view.findViewById(R.id.tv_power_value)).getText().toString());

        // Six groups are in view and the view is moved to the newest: groups 2..7, each one x unit wide,
        // speed bar centred at i + 0.3, power bar at i + 0.7; the axis top is the largest speed + power (100).
        BarChart chart = view.findViewById(R.id.bar_chart);
        int[] loc = {0, 0};
        // Adds each view's left and top up to the pager view, which gives the chart's offset in
        // the bitmap, since the bitmap starts at the view's own origin.
        for (View v = chart; v != view; v = (View) v.getParent()) {
            loc[0] += v.getLeft();
            loc[1] += v.getTop();
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Chart content edges are 40 dp in from the left, 30 dp from the right and 20 dp at top
        // and bottom, converted to pixels with the screen density.
        float left = loc[0] + 40 * density;
        float right = loc[0] + chart.getWidth() - 30 * density;
        float top = loc[1] + 20 * density;
        float bottom = loc[1] + chart.getHeight() - 20 * density;
        // Six groups share the width, so for the last stroke, i = 7, the speed bar sits at left +
        // 5.3 units and the power bar at left + 5.7.
        float unit = (right - left) / 6f;
        int blue = context.getResources().getColor(R.color.blue_5);
        int green = context.getResources().getColor(R.color.green_4);
        int grey = context.getResources().getColor(R.color.grey_B);
        for (int i = 2; i < STROKES.length; i++) {
            boolean own = STROKES[i][2] == 0;
            assertBar(bitmap, left + (i - 2 + 0.3f) * unit, top, bottom, STROKES[i][0], own ? blue : grey);
            assertBar(bitmap, left + (i - 2 + 0.7f) * unit, top, bottom, STROKES[i][1], own ? green : grey);
        }
    }

    /** The column at x holds the colour from the baseline up to the value's height, and not above it. */
    private static void assertBar(Bitmap bitmap, float x, float top, float bottom, int value, int color) {
        // Scales the value against the axis top of 100, so a value of 50 tops out halfway between
        // bottom and top.
        float barTop = bottom - value / 100f * (bottom - top);
        // Samples two pixels inside each end of the bar and three above its top, so the exact edge
        // rows are not checked.
        assertEquals(color, bitmap.getPixel((int) x, (int) (bottom - 2)));
        assertEquals(color, bitmap.getPixel((int) x, (int) (barTop + 2)));
        int above = bitmap.getPixel((int) x, (int) (barTop - 3));
        assertTrue("bar of " + value + " too tall", above != color);
    }
}
