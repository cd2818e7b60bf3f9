package com.welvitro.ready.ui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * One step of a wizard dialog. The step builds its content (build, run by doBuild), says when the
 * user may go on (the "readyToProceed" property) and, when the user does, takes over the input
 * (proceed returns false to stay). Steps of one wizard share the wizard's context map.
 */
public abstract class WizardStepPanel extends JPanel {
    public static final String READY_TO_PROCEED_PROPERTY = "readyToProceed";

    private final String helpLinkText;
    private final String helpLinkUrl;
    private Map<String, Object> context = new HashMap<>();
    private boolean readyToProceed = true;

    protected WizardStepPanel(String helpLinkText, String helpLinkUrl) {
        this.helpLinkText = helpLinkText;
        this.helpLinkUrl = helpLinkUrl;
    }

    public abstract String getStepName();

    /**
     * Takes over the step's input; false keeps the wizard on this step.
     */
    public abstract boolean proceed();

    protected abstract Component build();

    /**
     * Replaces the panel's content with a freshly built one.
     */
    public void doBuild() {
        removeAll();
        add(build());
        revalidate();
        repaint();
    }

    protected void setReadyToProceed(boolean readyToProceed) {
        boolean old = this.readyToProceed;
        this.readyToProceed = readyToProceed;
        firePropertyChange(READY_TO_PROCEED_PROPERTY, old, readyToProceed);
    }

    public boolean isReadyToProceed() {
        return readyToProceed;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    void setContext(Map<String, Object> context) {
        this.context = context;
    }

    public String getHelpLinkText() {
        return helpLinkText;
    }

    public String getHelpLinkUrl() {
        return helpLinkUrl;
    }
}
