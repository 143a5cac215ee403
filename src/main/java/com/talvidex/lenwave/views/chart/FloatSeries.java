/*
 * Stores floats in insertion order and updates a running maximum and minimum on each add, so the
 * extremes can be read without rescanning the list.
 */
package com.talvidex.lenwave.views.chart;

import java.util.ArrayList;
import java.util.List;

public class FloatSeries {
    private List<Float> values = new ArrayList<>();

    /**
     * These start as sentinels that the first add replaces. On an empty series getMax returns
     * -Float.MAX_VALUE and getMin returns Float.MAX_VALUE.
     */
    private float max = -Float.MAX_VALUE;
    private float min = Float.MAX_VALUE;

    public int size(){
        return values.size();
    }

    public void add(float value){
        values.add(value);
        max = Math.max(max,value);
        min = Math.min(min,value);
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }
    public float get(int index){
        return values.get(index);
    }

    public void clear(){
        values.clear();
        max = -Float.MAX_VALUE;
        min = Float.MAX_VALUE;
    }

}
