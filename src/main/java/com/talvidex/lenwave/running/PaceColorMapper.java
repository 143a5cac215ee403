/*
 * Maps a lap pace in seconds to a colour: green at the slowest bound, yellow at the midpoint, and
 * red at the fastest, with the bounds for each mode set by forMode.
 */
package com.talvidex.lenwave.running;

import android.graphics.Color;

public class PaceColorMapper {
	private float minPace;
	private float maxPace;

	PaceColorMapper(float maxPace, float minPace) {
		this.maxPace = maxPace;  // 慢
		this.minPace = minPace;  // 快
	}

	public int colorFor(float pace) {
		// Example for mode 5 (600, 180): average 390, f ≈ 1.21. Pace 500 gives r ≈ 121, a
		// yellow-green; pace 300 gives g ≈ 145, an orange. Paces outside the bounds clamp to pure
		// green or red.
		float averagePace = minPace + (maxPace - minPace) / 2;
		float f = 255 / (maxPace - averagePace);
		if (pace > averagePace) {
			// 慢于平均: 绿色 -> 黄色
			int r = (int)Math.max(0, (f * (maxPace - pace)));
			return Color.rgb(r, 255, 0);
		} else {
			// 快于平均: 黄色 -> 红色
			int g = (int)Math.max(0, f * (pace - minPace));
			return Color.rgb(255, g, 0);
		}
	}

	public static PaceColorMapper forMode(int runMode) {
		// lap pace: seconds
		if (runMode == 7) {
			// 步行
			return new PaceColorMapper(30*60, 8*60);
		}
		if (runMode == 5) {
			// 跑步
			return new PaceColorMapper(10*60, 3*60);
		}
		if (runMode == 6) {
			// 骑单车
			return new PaceColorMapper(5*60, 2*60);
		}

		return new PaceColorMapper(30*60, 10*60);
	}
}
