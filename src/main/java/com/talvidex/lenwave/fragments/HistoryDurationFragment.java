/*
 * Shows total and average training duration over recent days, with a bar chart of one bar per day.
 * onCreateView binds views, sets labels, creates the DAO and then loads the chart, in that order,
 * because loadChart needs dbHelper. computeTotal must run before computeAverage, since the average
 * reads the totalDuration field it fills. With no recent data, only the no-data image is shown.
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
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.Date;
import com.talvidex.lenwave.views.BarChart;

import java.util.ArrayList;
import java.util.List;

public class HistoryDurationFragment extends AbstractFragment {
	private TextView aveTag, aveValue, totalTag, totalValue;
	private BarChart barChart;
	private ImageView noDataView;
	/**
	 * Sum of the latest loaded days' durations, reset at the start of each computeTotal.
	 */
	private int totalDuration = 0;
	private DailyDataDao dbHelper;

	public static HistoryDurationFragment newInstance() {
		return new HistoryDurationFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.item_history_generation, null);
		bindViews(v);
		setLabels();
		initDbHelper();
		loadChart();
		return v;
	}

	/**
	 * Tab title used by the host pager.
	 */
	@Override
	public CharSequence getTitle(Resources resources) {
		return resources.getString(R.string.duration);
	}

	private void bindViews(View v) {
		aveTag = (TextView) v.findViewById(R.id.ave_tag);
		aveValue = (TextView) v.findViewById(R.id.ave_value);
		totalTag = (TextView) v.findViewById(R.id.total_tag);
		totalValue = (TextView) v.findViewById(R.id.total_value);
		barChart = (BarChart) v.findViewById(R.id.bar_chart_view);
		noDataView = (ImageView) v.findViewById(R.id.no_data);
	}

	private void setLabels() {
		aveTag.setText(R.string.generation_ave_duration);
		totalTag.setText(R.string.generation_total_duration);
	}

	/**
	 * An empty or null result shows the no-data image and skips the totals, so the total and
	 * average fields keep their layout text.
	 */
	private void loadChart() {
		List<TodayDataBean> todayDatas = dbHelper.getRecentTodayData();
		if (todayDatas == null || todayDatas.size() <= 0) {
			noDataView.setVisibility(View.VISIBLE);
			barChart.setVisibility(View.GONE);
			return;
		}
		noDataView.setVisibility(View.GONE);
		barChart.setVisibility(View.VISIBLE);
		computeTotal(todayDatas);
		computeAverage(todayDatas);
		drawChart(todayDatas);
	}

	private void initDbHelper() {
		dbHelper = new DailyDataDao(getActivity());
	}

	private void computeTotal(List<TodayDataBean> todayDatas) {
		totalDuration = 0;
		for (TodayDataBean todayData : todayDatas) {
			totalDuration += todayData.getTodayDuration();
		}
		// Device type 2 uses formatTime and every other type uses formatClock. The "" + applies
		// only to the second branch.
		totalValue.setText(DeviceInfoHolder.getInstance().getCurrentDevice()
				.getDeviceType() == 2 ? DateUtils
				.formatTime(totalDuration) : ""
				+ DateUtils.formatClock((long) totalDuration));
	}

	/**
	 * Uses integer division of the total by the day count, for example 125 over 2 days gives 62,
	 * which is then formatted by device type as in computeTotal.
	 */
	private void computeAverage(List<TodayDataBean> todayDatas) {
		aveValue.setText(DeviceInfoHolder.getInstance().getCurrentDevice()
				.getDeviceType() == 2 ? DateUtils.formatTime(totalDuration
				/ todayDatas.size())
				: ""
						+ DateUtils.formatClock((long) (totalDuration
								/ todayDatas.size())));
	}

	/**
	 * Builds two parallel lists in query order, one duration and one date per day. The dates are
	 * set on the chart before the data.
	 */
	private void drawChart(List<TodayDataBean> todayDatas) {
		List<Integer> data = new ArrayList<Integer>();
		List<Date> dates = new ArrayList<Date>();
		for (int i = 0; i < todayDatas.size(); i++) {
			TodayDataBean todayData = todayDatas.get(i);
			Date date = new Date();
			date.setYear(todayData.getYear());
			date.setMonth(todayData.getMonth());
			date.setDay(todayData.getDay());
			data.add(todayData.getTodayDuration());
			dates.add(date);
		}
		barChart.setMode(4633);
		barChart.setDates(dates);
		barChart.setData(data);
	}

	@Override
	public void refreshData() {

	}

	/**
	 * Always false, so the host never treats this page as able to scroll.
	 */
	@Override
	public boolean canScrollVertically(int direction) {
		return false;
	}

	@Override
	public String getName() {
		return "HistoryDurationFragment";
	}

	@Override
	public void onFlingOver(int velocityY, long duration) {

	}

}
