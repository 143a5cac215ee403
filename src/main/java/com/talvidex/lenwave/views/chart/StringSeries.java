/*
 * Holds string labels read by index. add only appends, so max and min keep the values set at
 * construction or by clear.
 */
package com.talvidex.lenwave.views.chart;

import java.util.ArrayList;
import java.util.List;

public class StringSeries{
    private List<String> labels = new ArrayList<>();

    private float max = Float.MIN_VALUE;
    private float min = Float.MAX_VALUE;

    public int size(){
        return labels.size();
    }

    public void add(String label){
        labels.add(label);
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }
    public String get(int index){
        return labels.get(index);
    }

    public void clear(){
        labels.clear();
        max = Float.MIN_VALUE;
        min = Float.MAX_VALUE;
    }

}
