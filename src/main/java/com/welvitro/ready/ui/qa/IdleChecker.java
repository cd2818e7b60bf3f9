package com.welvitro.ready.ui.qa;

/**
 * Marker for the UI test tools: loaded at start so the tools find it in the running desktop.
 */
public final class IdleChecker {
    private IdleChecker() {
    }
}
