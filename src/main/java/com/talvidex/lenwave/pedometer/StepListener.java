package com.talvidex.lenwave.pedometer;

/**
 * 步伐监听器接口
 */
public interface StepListener {
    /**
     * 步伐变化回调
     *
     * @param step            步数
     * @param elapsedMillis   从开始计步开始经过多少毫秒
     * @param currentFrequency 当前频率
     */
    void onStepChanged(int step, long elapsedMillis, float currentFrequency);
}
