package com.talvidex.lenwave.pedometer.detection;

/**
 * Receives per-batch step counts. When the flag is true, the values replace the running totals
 * instead of adding to them.
 */
public interface StepUpdateListener {
    /**
     * 步伐更新回调
     *
     * @param step       步数
     * @param duration   持续时间
     * @param reinitiate 是否重新加载
     */
    void onStepUpdate(int step, long duration, boolean reinitiate);
}
