/*
 * Shuts the program down in a fixed order: it saves the settings, closes the lifecycle manager,
 * then ends the process with status 0.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.support.swing.SwingUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.netflix.governator.lifecycle.LifecycleManager;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File > Exit, and closing the main window: stores the settings, stops what the lifecycle started,
 * and ends the program.
 */
@Singleton
public class ExitAction extends AbstractAction {
    private static final Logger log = LoggerFactory.getLogger(ExitAction.class);

    private final LifecycleManager lifecycleManager;

    @Inject
    public ExitAction(LifecycleManager lifecycleManager) {
        super("Exit");
        this.lifecycleManager = lifecycleManager;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            ApplicationEnvironment.getSoapUICore().saveSettings();
        } catch (IOException ex) {
            // A failed save is only logged, so the shutdown still continues.
            log.error("Could not save the settings", ex);
        }
        lifecycleManager.close();
        // Exit comes last so the lifecycle close runs first; the status is 0 even when the
        // settings could not be saved.
        SwingUtils.exit(0);
    }
}
