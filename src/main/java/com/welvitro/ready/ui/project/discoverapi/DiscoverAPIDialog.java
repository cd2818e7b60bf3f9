/*
 * Shows a dialog that wraps a DiscoverApiPanel, restores the panel's radio choice from settings
 * when the content is built, and saves it again when OK is pressed. On OK, handleOk stores the
 * choice and then calls addApi. addApi records an analytics event, disposes the dialog and starts
 * REST resource discovery on the project with the selected method's discovery setting.
 */
package com.welvitro.ready.ui.project.discoverapi;

import com.eviware.soapui.actions.DiscoverRestResourcesProAction;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.project.adding.LaunchApiDiscoveryEvent;

import java.awt.Component;

import javax.swing.BorderFactory;

public class DiscoverAPIDialog extends SimpleDialog {
    private static final String TITLE = "Discover API";
    private static final String OK_BUTTON_TEXT = "Add API";
    private static final int EMPTY_BORDER_MARGIN = 20;

    private final WsdlProject project;
    private DiscoverApiPanel discoverApiPanel;

    public DiscoverAPIDialog(WsdlProject project) {
        super(TITLE, null, null, true);
        this.project = project;
    }

    @Override
    protected Component buildContent() {
        discoverApiPanel = new DiscoverApiPanel();
        discoverApiPanel.setBorder(BorderFactory.createEmptyBorder(
                EMPTY_BORDER_MARGIN, EMPTY_BORDER_MARGIN, EMPTY_BORDER_MARGIN, EMPTY_BORDER_MARGIN));
        // The key prefix is the simple class name, the same value handleOk passes to save, so the
        // choice made last time is restored here.
        discoverApiPanel.load(getSettingsPrefix());
        setOkButtonLabel(OK_BUTTON_TEXT);
        return discoverApiPanel;
    }

    private String getSettingsPrefix() {
        return getClass().getSimpleName();
    }

    /**
     * Returns false, and does nothing else, when there is no project or no radio button is
     * selected. The analytics event is tracked before these checks, so it is counted even when no
     * discovery starts.
     */
    public boolean addApi() {
        Analytics.getAnalyticsManager().trackEvent(new LaunchApiDiscoveryEvent());
        if (project == null) {
            return false;
        }
        // discoverApiPanel is assigned only in buildContent, so addApi relies on the content
        // having been built first.
        if (discoverApiPanel.getSelectedMethod() == null) {
            return false;
        }
        // The dialog is disposed before the discovery action is performed, so it is already closed
        // when that action runs.
        dispose();
        // The cast requires the project to actually be a WsdlProjectPro; any other WsdlProject
        // fails here with a ClassCastException.
        new DiscoverRestResourcesProAction().perform(
                (WsdlProjectPro) project,
                discoverApiPanel.getSelectedMethod().getRestDiscoveryMethod());
        return true;
    }

    @Override
    protected boolean handleOk() {
        discoverApiPanel.save(getClass().getSimpleName());
        return addApi();
    }
}
