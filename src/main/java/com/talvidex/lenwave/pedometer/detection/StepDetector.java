/*
 * Finds steps in one window of magnitudes. addSample appends readings, and detectSteps scans them
 * for dips below the low threshold that are followed by a confirmed swing above the high one.
 * recordPeak then merges, counts or drops each confirmed dip by its time gap from the previous
 * one. A run of 10 near-gravity readings marks stillness and can discard short bursts.
 * getStepCount adds the recorded dips to the extra counts made in countValleys.
 */
package com.talvidex.lenwave.pedometer.detection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StepDetector {

    /**
     * 加速度样本集合
     */
    private List<AccelSample> samples;

    /**
     * 波峰
     */
    private List<AccelSample> peaks;
    /**
     * 波峰候选（波峰是在检测的过程中发现并升级，直到一个新的波峰生成）
     */
    private AccelSample candidate;

    private boolean stable;

    private int valleyCount = 0;

    private int ignoredPeaks;

    private Threshold threshold;

    private int scanIndex = 0;

    private StepGate gate;

    private int stableCount = 0;

    private float minValue = Float.MAX_VALUE;

    private float maxValue = Float.MIN_VALUE;

    /**
     * Level of the lowest dip in the current swing; 9.8 means no dip is being tracked.
     */
    private float peakLevel = 9.8F;

    public StepDetector() {
        peaks = Collections.synchronizedList(new ArrayList<AccelSample>());
        samples = Collections.synchronizedList(new ArrayList<AccelSample>());
    }

    public void addSample(AccelSample sample) {
        this.minValue = Math.min(this.minValue, sample.getMagnitude());
        this.maxValue = Math.max(this.maxValue, sample.getMagnitude());
        samples.add(sample);
    }

    public void reset() {
        samples.clear();
        peaks.clear();
        candidate = null;
        stable = false;
        peakLevel = 9.8F;
        scanIndex = 0;
        stableCount = 0;
        minValue = Float.MAX_VALUE;
        maxValue = Float.MIN_VALUE;
    }

    /**
     * 从样本集合中检测步伐
     */
    public void detectSteps(Threshold threshold) {
        this.threshold = threshold;
        List<AccelSample> accelSamples = samples;
        for (int i = 0; i < accelSamples.size(); i++) {
            AccelSample peak = accelSamples.get(i);

            updateStability(peak);
            // Below the low threshold, a new minimum becomes the candidate, and a reading that is
            // not lower means the dip has turned, so the rise is checked.
            if (peak.getMagnitude() < this.threshold.getLowThreshold()) {
                if (peak.getMagnitude() < peakLevel) {
                    peakLevel = peak.getMagnitude();
                    candidate = peak;
                } else {
                    if (confirmPeak(i, accelSamples)) {
                        recordPeak(candidate);// 波峰
                        peakLevel = 9.8F;
                    }
                    // Skips the samples confirmPeak already scanned; the loop increment resumes
                    // one past them.
                    i = scanIndex;
                }
            } else {
                if (peakLevel < this.threshold.getLowThreshold()) {
                    if (confirmPeak(i, accelSamples)) {
                        recordPeak(candidate);// 波峰
                        peakLevel = 9.8F;
                    }
                    // 跳过已经扫描过的索引
                    i = scanIndex;
                }
            }
        }
    }

    /**
     * 更新稳定性
     */
    private boolean updateStability(AccelSample sample) {
        // Counts consecutive readings from 9.5 to 10.5. The 10th returns true and restarts the
        // count, and any other reading resets it.
        if (StepRangeUtils.isNearGravity(sample.getMagnitude())) {
            stableCount++;
            if (stableCount >= 10) {
                stable = true;
                stableCount = 0;
                clearShortPeaks();
                return true;
            }
        } else {
            stable = false;
            stableCount = 0;
        }
        return false;
    }

    public int getStepCount() {
        peaks.size();
        return peaks.size() + ignoredPeaks;
    }

    public Threshold getThreshold() {
        return threshold;
    }

    /**
     * 清楚短暂的波峰位于当达到稳定的时
     */
    private void clearShortPeaks() {
        // Fewer than 3 dips at a still moment are dropped unless the gate reports moving.
        if (peaks.size() < 3 && !isGated()) {
            peaks.clear();
        }
    }

    /**
     * 验证波峰
     */
    private boolean confirmPeak(int scanIndex, List<AccelSample> accelSamples) {
        // Tracks the running maximum from the turn. A reading not above it but above the high
        // threshold confirms, e.g. with high 14, readings 7, 15, 14.5 confirm at 14.5. Stillness,
        // or a reading not above it and below 9.8, rejects.
        AccelSample peak = accelSamples.get(scanIndex);
        this.scanIndex = scanIndex;
        for (int i = scanIndex + 1; i < accelSamples.size(); i++) {
            AccelSample last = accelSamples.get(i);
            this.scanIndex = i;
            if (updateStability(last)) {
                return false;// 稳定
            }

            if (peak.getMagnitude() < last.getMagnitude()) {
                peak = last;
            } else if (last.getMagnitude() > threshold.getHighThreshold()) {
                return true;
            } else if (last.getMagnitude() < 9.8F) {
                return false;
            }
        }
        return false;
    }

    /**
     * 记录波峰
     */
    private void recordPeak(AccelSample sample) {
        if (peaks.size() == 0) {
            peaks.add(sample);
            countValleys(samples.get(0), sample);
            return;
        }

        AccelSample last = peaks.get(peaks.size() - 1);
        // 如果当前未达到一个峰值，则更新记录的峰值
        if (sample.getTimestamp() - last.getTimestamp() < 200) {
            if (last.getMagnitude() > sample.getMagnitude()) {
                peaks.remove(last);
                peaks.add(sample);
            }
        }
        // 不超过两秒完成一次峰值，则它是另一步
        else if (sample.getTimestamp() - last.getTimestamp() <= 2000) {
            // Gaps over 2000 ms, e.g. 3500 ms, fall through and are not recorded.
            peaks.add(sample);
            // 计算步数，两步间的价值
            countValleys(last, sample);
        }
    }

    private boolean isGated() {
        if (gate != null)
            return gate.isOpen();
        return false;
    }

    /**
     * localMin changes only when a reading exceeds it, so it holds the last level the signal rose
     * to, starting at 9.8. A rise after a fall while that level is between the low and mid
     * thresholds adds one to ignoredPeaks and stops the scan.
     */
    private void countValleys(AccelSample last, AccelSample sample) {
        int startIndex = samples.indexOf(last);
        int endIndex = samples.indexOf(sample);
        // 起点高于高阈值时视为处于下降段
        boolean valley = getThreshold().getHighThreshold() < last.getMagnitude();
        float localMin = 9.8F;
        boolean rising = false;
        for (int i = startIndex; i <= endIndex; i++) {
            AccelSample next = samples.get(i);
            if (localMin < next.getMagnitude()) {
                if (valley && getThreshold().getLowThreshold() < localMin && localMin < getThreshold().getMidThreshold()) {
                    ignoredPeaks++;
                    return;
                }
                localMin = next.getMagnitude();
                valley = false;
                rising = true;
            } else {
                if (rising) {
                    valleyCount++;
                }
                valley = true;
                rising = false;
            }
        }
    }

    public void setGate(StepGate gate) {
        this.gate = gate;
    }

}
