// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): the legend (a colour form and the label of each labelled data set, below the chart).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm {
        NONE, SQUARE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
