package com.talvidex.lenwave.pedometer.detection;

/**
 * Lets StepDetector ask whether the previous window was moving. An open gate keeps short peak runs
 * from being cleared.
 */
public interface StepGate {
    /**
     * 判断是否有移动
     *
     * @return 是否发生移动
     */
    boolean isOpen();
}
