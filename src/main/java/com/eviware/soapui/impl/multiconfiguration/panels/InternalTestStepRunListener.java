/*
 * Listener that passes each finished test step result to its desktop panel for logging and drops
 * the panel reference on release.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.impl.multiconfiguration.TestStepResultListener;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.testsuite.TestStepResult;

public class InternalTestStepRunListener implements TestStepResultListener, Releasable {

    private MultiConfigurationTestStepDesktopPanel panel;

    public InternalTestStepRunListener(MultiConfigurationTestStepDesktopPanel panel) {
        this.panel = panel;
    }

    @Override
    public void afterTestStepRun(TestStepResult testStepResult) {
        // Expects release not to have run yet, because release sets panel to null.
        panel.logMessagesFromResult(testStepResult);
    }

    @Override
    public void release() {
        if (panel != null) {
            panel = null;
        }
    }
}
