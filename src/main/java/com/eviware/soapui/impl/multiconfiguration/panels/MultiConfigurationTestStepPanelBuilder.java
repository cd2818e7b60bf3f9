/*
 * Supplies the UI for multi-configuration test steps: a desktop editor panel and a properties
 * table overview. Kafka publish, Kafka subscribe and REST step types get the desktop panel only
 * after a license check passes; every other step type gets it without a check.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.support.components.JPropertiesTableFactory;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;

import java.awt.Component;

public class MultiConfigurationTestStepPanelBuilder<T extends ProMultiConfigurationTestStep> extends EmptyPanelBuilder<T> {
    final static String PANEL_TITLE = "API Connection Test Step Properties";

    @Override
    public DesktopPanel buildDesktopPanel(ProMultiConfigurationTestStep modelItem) {
        // Compares the step's active type with the three licensed views; any other type skips the
        // license check.
        if (!modelItem.getActiveStepType().equals(MultiConfigurationStepView.KAFKA_PUBLISH)
                && !modelItem.getActiveStepType().equals(MultiConfigurationStepView.KAFKA_SUBSCRIBE)
                && !modelItem.getActiveStepType().equals(MultiConfigurationStepView.REST)) {
            return new MultiConfigurationTestStepDesktopPanel(modelItem);
        } else {
            // Kafka and REST step types require a valid license
            boolean validLicense = new LicenseAnnotationMethodInterceptor()
                    .canProceed(new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
                            .setShowMessageIfValidLicenseMissing(true)
                            .setPromptForValidLicense(true));
            // The check is set to show a message when no valid license is found and to prompt for
            // one, so it can open UI before returning.
            if (validLicense) {
                return new MultiConfigurationTestStepDesktopPanel(modelItem);
            } else {
                // A failed check yields null instead of a panel, while hasDesktopPanel still
                // returns true.
                return null;
            }
        }
    }

    @Override
    public boolean hasDesktopPanel() {
        return true;
    }

    @Override
    public Component buildOverviewPanel(T modelItem) {
        // The overview is a default properties table for the step, titled with PANEL_TITLE.
        return JPropertiesTableFactory.createDefaultJPropertiesTable(PANEL_TITLE, modelItem);
    }

    @Override
    public boolean hasOverviewPanel() {
        return true;
    }
}
