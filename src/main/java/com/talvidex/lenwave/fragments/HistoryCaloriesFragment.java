/*
 * Shows recent daily calorie values as a bar chart with a total and an average per day. When the
 * view is created it binds the views, sets the two labels, creates a DailyDataDao and reads the
 * recent day records once. With at least one record it fills in the total, then the average, then
 * the chart; otherwise it shows the no-data image and hides the chart. The average is parsed back
 * from the total's text, so showTotal has to run before showAverage.
 */
package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.entities.Date;
import com.talvidex.lenwave.views.BarChart;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：柱状图
 */
public class HistoryCaloriesFragment extends AbstractFragment {

    private TextView aveTagView, aveValueView, totalTagView, totalValueView;
    private ImageView noDataView;
    private BarChart barChart;
    private DailyDataDao dataLoader;

    public static HistoryCaloriesFragment newInstance() {
        HistoryCaloriesFragment fragment = new HistoryCaloriesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters declared on the layout's root are not
        // applied; the view is returned for the host to attach.
        View convertView = inflater.inflate(R.layout.item_history_generation, null);

        // Views must be bound before setLabels and loadData use them, and the DAO must exist
        // before loadData queries it.
        initViews(convertView);
        setLabels();
        initLoader();
        loadData();

        return convertView;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.calories);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // False for every direction, so the host treats this page as not scrollable vertically.
        return false;
    }

    private void initViews(View convertView) {

        aveTagView = (TextView) convertView.findViewById(R.id.ave_tag);
        aveValueView = (TextView) convertView.findViewById(R.id.ave_value);

        totalTagView = (TextView) convertView.findViewById(R.id.total_tag);
        totalValueView = (TextView) convertView.findViewById(R.id.total_value);

        barChart = (BarChart) convertView.findViewById(R.id.bar_chart_view);
        noDataView = (ImageView) convertView.findViewById(R.id.no_data);
    }

    private void setLabels() {
        aveTagView.setText(R.string.generation_ave_calories);
        totalTagView.setText(R.string.generation_total_calories);
    }

    private void loadData() {

        List<TodayDataBean> beans = dataLoader.getRecentTodayData();
        // Null and empty results both take the no-data branch, which also keeps showAverage from
        // dividing by zero.
        if (beans != null && beans.size() > 0) {
            noDataView.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);

            showTotal(beans);
            showAverage(beans);
            showChart(beans);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.GONE);
        }


    }

    private void initLoader() {
        dataLoader = new DailyDataDao(getActivity());
    }

    private void showTotal(List<TodayDataBean> beans) {
        int totalValue = 0;
        for (TodayDataBean bean : beans) {
            // The compound assignment casts each running sum back to int, so any fractional part
            // is dropped at every step.
            totalValue += bean.getTodayKaluli();
        }

        totalValueView.setText(totalValue + "");
    }

    private void showAverage(List<TodayDataBean> beans) {
        // Reads the total that showTotal just wrote instead of summing again; integer division
        // truncates, e.g. total 10 over 3 days gives 3.
        int totalValue = Integer.valueOf(totalValueView.getText().toString().trim());
        int aveValue = totalValue / beans.size();

        aveValueView.setText(aveValue + "");
    }

    private void showChart(List<TodayDataBean> beans) {
        List<Integer> datas = new ArrayList<>();
        List<Date> dates = new ArrayList<>();
        // Values and dates are appended in step, so index i of both lists describes the same day
        // in the order the DAO returned them.
        for (int i = 0; i < beans.size(); i++) {
            TodayDataBean bean = beans.get(i);
            Date date = new Date();

            date.setYear(bean.getYear());
            date.setMonth(bean.getMonth());
            date.setDay(bean.getDay());

            // Each bar height is the day's calorie value cut down to an int.
            datas.add((int) bean.getTodayKaluli());
            dates.add(date);
        }

        barChart.setDates(dates);
        barChart.setData(datas);
    }

    @Override
    public String getName() {
        return "HistoryCaloriesFragment";
    }

    /**
     * Data is read only when the view is created; this hook leaves the current view unchanged.
     */
    @Override
    public void refreshData() {

    }
}
