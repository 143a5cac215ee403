/*
 * Binds a stats panel's four value views (round, times, duration and calorie), gives each one the
 * FontLoader typeface, and formats values into them. setLabels separately fills the four label
 * views from string resources.
 */
package com.talvidex.lenwave.views;

import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.FontLoader;

import java.text.DecimalFormat;

public class StatsViewHolder {
	private TextView roundText, timesText, durationText, calorieText;
	private View rootView;

	/**
	 * The format has one decimal place and a leading digit: 12.34 shows as 12.3, and 0 as 0.0.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");

	public StatsViewHolder(View rootView) {
		this.rootView = rootView;
		roundText = (TextView) rootView.findViewById(R.id.roundVal);
		timesText = (TextView) rootView.findViewById(R.id.timesVal);
		durationText = (TextView) rootView.findViewById(R.id.durationVal);
		calorieText = (TextView) rootView.findViewById(R.id.CalorieVal);
		roundText.setTypeface(FontLoader.getTypeface());
		timesText.setTypeface(FontLoader.getTypeface());
		durationText.setTypeface(FontLoader.getTypeface());
		calorieText.setTypeface(FontLoader.getTypeface());
	}

	public void setRound(int roundCount) {
		// Round 5 shows as "# 5".
		roundText.setText("# " + roundCount);
	}

	public void setTimes(int times) {
		timesText.setText("" + times);
	}

	public void setCalorie(float calorie) {
		calorieText.setText("" + decimalFormat.format(calorie));
	}

	/**
	 * Each label view is looked up again on every call rather than cached.
	 */
	public void setLabels() {
		TextView labelTextView = (TextView) rootView
				.findViewById(R.id.CalorieValLabel);
		labelTextView.setText(R.string.unit_calorie);
		labelTextView = (TextView) rootView.findViewById(R.id.durationValLabel);
		labelTextView.setText(R.string.duration);
		labelTextView = (TextView) rootView.findViewById(R.id.timesValLabel);
		labelTextView.setText(R.string.times);
		labelTextView = (TextView) rootView.findViewById(R.id.roundValLabel);
		labelTextView.setText(R.string.string_round);
	}

	/**
	 * The duration arrives already formatted, unlike the values passed to the numeric setters.
	 */
	public void setDuration(String txt) {
		durationText.setText(txt);
	}
}
