package com.welvitro.ready.ui;

/**
 * The desktop user interface; the start opens it once the injector is built.
 */
public interface ReadyApiUi {
    /**
     * Opens the main window with its modules and shows the module to start in.
     */
    void runReadyApi();
}
