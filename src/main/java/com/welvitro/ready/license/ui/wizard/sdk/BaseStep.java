package com.welvitro.ready.license.ui.wizard.sdk;

import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.JCheckBoxBuilder;
import com.welvitro.ready.ui.swing.JRadioButtonBuilder;

/**
 * One page of a wizard. The wizard asks the shown step about its buttons, passing the id of the
 * shown step (a step answers only for its own id), commits it on Next or Finish and then moves to
 * the step it names next (none: the wizard is done).
 */
public abstract class BaseStep<T extends BaseWizardData> extends BuilderBasedPanel {

    protected final T wizardData;
    protected final WizardController wizardController;
    protected final JCheckBoxBuilder checkBoxBuilder = new JCheckBoxBuilder();
    protected final JRadioButtonBuilder radioButtonBuilder = new JRadioButtonBuilder();
    private final String id;
    private final String title;

    protected BaseStep(String id, String title, T wizardData) {
        this.id = id;
        this.title = title;
        this.wizardData = wizardData;
        this.wizardController = wizardData.getWizardController();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isStepId(String stepId) {
        return id.equals(stepId);
    }

    /**
     * The step's name in the wizard's list of steps.
     */
    public String getLabel() {
        return title;
    }

    public String getHelpUrl() {
        return null;
    }

    public String getHelpText() {
        return null;
    }

    /**
     * The text above the step.
     */
    public String getCaption() {
        return title;
    }

    public boolean isNextEnabled(String stepId) {
        return true;
    }

    public boolean isNextVisible(String stepId) {
        return getNextStepId(stepId) != null;
    }

    public boolean isFinishVisible(String stepId) {
        return getNextStepId(stepId) == null;
    }

    public abstract String getNextStepId(String currentStepId);

    /**
     * @return whether the wizard may go on
     */
    public boolean commit(String currentStepId) {
        return true;
    }
}
