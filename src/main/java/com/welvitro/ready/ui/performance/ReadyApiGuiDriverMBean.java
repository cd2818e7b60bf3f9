package com.welvitro.ready.ui.performance;

/**
 * Management interface of the desktop's test-automation driver.
 */
public interface ReadyApiGuiDriverMBean {
    /**
     * True once the desktop has finished starting.
     */
    boolean isRIALoaded();
}
