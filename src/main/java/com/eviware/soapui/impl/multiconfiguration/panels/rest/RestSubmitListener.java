/*
 * Forwards each submit of the REST request to the step's desktop panel, before and after it is
 * sent; the submit context is not passed on.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.rest;

import com.eviware.soapui.impl.multiconfiguration.panels.MultiConfigurationTestStepDesktopPanel;
import com.eviware.soapui.model.iface.Submit;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.iface.SubmitListener;

/**
 * Passes the submits of a REST API Connection step's request to its editor.
 */
public class RestSubmitListener implements SubmitListener {
    private final MultiConfigurationTestStepDesktopPanel panel;

    public RestSubmitListener(MultiConfigurationTestStepDesktopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean beforeSubmit(Submit submit, SubmitContext context) {
        // The panel's answer is returned unchanged as this listener's result for the submit.
        return panel.beforeRestSubmit(submit);
    }

    @Override
    public void afterSubmit(Submit submit, SubmitContext context) {
        panel.afterRestSubmit(submit);
    }
}
