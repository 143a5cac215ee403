/*
 * Merges trend series from other TrendEntity objects into three lists: axis labels, pick labels
 * and data points. Alongside the merge it keeps a running sum, a maximum and an integer average of
 * the points' value field. addAll merges one source at a time, and clear empties the lists and
 * zeroes the totals together, so the sum and maximum cover only points merged since the last
 * clear.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

public class TrendEntity implements Serializable {
	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;
	
	public List<String> xaxis = new ArrayList<String>();
	public List<String> pick = new ArrayList<String>();
	public List<TrendData> data = new ArrayList<TrendData>();
	
	private int mSumCount;
	private int mAveCount;
	private int mMaxValue;
	
	public List<String> getXaxis() {
		return xaxis;
	}
	public void setXaxis(List<String> xaxis) {
		this.xaxis = xaxis;
	}
	public List<String> getPick() {
		return pick;
	}
	public void setPick(List<String> pick) {
		this.pick = pick;
	}
	public List<TrendData> getData() {
		return data;
	}
	public void setData(List<TrendData> data) {
		this.data = data;
	}
	
	private void addXAxisAll(List<String> xaxis) {
		// Null or empty input is skipped, and the same check in the two methods below leaves the
		// lists as they are.
		if (xaxis != null && xaxis.size() != 0) {
			this.xaxis.addAll(xaxis);
		}
	}
	
	private void addPickAll(List<String> pick) {
		if (pick != null && pick.size() != 0) {
			this.pick.addAll(pick);
		}
	}
	
	/**
	 * Sum and maximum take in each new value before the points are appended; the average then
	 * divides the running sum by the full list size using integer division. For example, values 3
	 * and 4 give sum 7, max 4 and average 3. The size check keeps the division from running on an
	 * empty list, and because the maximum starts at 0, a batch of only negative values leaves it
	 * at 0.
	 */
	private void addDataAll(List<TrendData> data) {
		if (data != null && data.size() != 0) {
			for (TrendData trendData : data) {
				mSumCount += trendData.value;
				mMaxValue = Math.max(mMaxValue, trendData.value);
			}
			this.data.addAll(data);
			mAveCount = mSumCount / this.data.size();
		}
	}
	
	public void clear() {
		this.xaxis.clear();
		this.pick.clear();
		this.data.clear();
		mSumCount = 0;
		mAveCount = 0;
		mMaxValue = 0;
	}
	
	/**
	 * target must not be null, since its lists are read directly; each call touches only its own
	 * list, so the call order does not change the result.
	 */
	public void addAll(TrendEntity target) {
		addDataAll(target.data);
		addPickAll(target.pick);
		addXAxisAll(target.xaxis);
	}
	
	public int getSumCount() {
		return mSumCount;
	}
	
	public int getAveCount() {
		return mAveCount;
	}
	
	public int getMaxValue() {
		return mMaxValue;
	}
	
}
