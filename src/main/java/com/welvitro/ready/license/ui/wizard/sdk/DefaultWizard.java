/*
 * Runs a modal dialog that shows wizard steps as cards of one CardLayout, keyed by step id. Step
 * providers fill the id-to-step map through addStep, and the first provider that names a start
 * step sets where execute begins; execute then blocks until the dialog is disposed. Next and
 * Finish both commit the shown step, then either push its id on the history and show the step it
 * names, or end the run as finished, while Back pops the history. Steps reach back into the dialog
 * through the controller this wizard sets on the shared wizard data.
 */
package com.welvitro.ready.license.ui.wizard.sdk;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.util.ReadyTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A modal wizard: the steps of its providers on cards, with Back, Next, Finish and Cancel. Next and
 * Finish commit the shown step; the wizard succeeds when a step with no next step commits.
 */
public class DefaultWizard implements WizardController, WizardView {

    private final JDialog dialog;
    private final BaseWizardData wizardData;
    /**
     * Keyed by step id in insertion order; a step added with an id already present replaces the
     * earlier one in this map.
     */
    private final Map<String, BaseStep<?>> steps = new LinkedHashMap<>();
    /**
     * Ids of the steps left by Next, most recent last, so Back retraces the path actually taken
     * rather than the map's order.
     */
    private final List<String> history = new ArrayList<>();
    private final CardLayout cards = new CardLayout();
    private final JPanel stepPanel = new JPanel(cards);
    private final JLabel captionLabel = new JLabel();
    private final JLabel helpLabel = new JLabel();
    private final JButton backButton = new JButton("< Back");
    private final JButton nextButton = new JButton("Next >");
    private final JButton finishButton = new JButton("Finish");
    private final JButton cancelButton = new JButton("Cancel");
    private boolean hideDisabledBackButton;
    /**
     * Taken from the first provider added that names a start step; later providers only add steps.
     */
    private String startStepId;
    private String currentStepId;
    /**
     * Result of execute; only next sets it true, when a step with no next step commits.
     */
    private boolean finished;

    public DefaultWizard(String title, Dimension minimumSize, BaseWizardData wizardData) {
        this(new JDialog(UISupport.getMainFrame(), title, true), minimumSize, wizardData);
    }

    public DefaultWizard(Dialog owner, String title, Dimension minimumSize, BaseWizardData wizardData) {
        this(new JDialog(owner, title, true), minimumSize, wizardData);
    }

    private DefaultWizard(JDialog dialog, Dimension minimumSize, BaseWizardData wizardData) {
        this.dialog = dialog;
        this.wizardData = wizardData;
        // BaseStep reads the controller from the wizard data in its constructor, so steps made
        // before this line would hold null; addStepProvider builds them afterwards.
        wizardData.setWizardController(this);
        // Closing by the window frame disposes the dialog with finished still false, so execute
        // reports it as cancelled.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setMinimumSize(minimumSize);
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        header.add(captionLabel, BorderLayout.CENTER);
        header.add(helpLabel, BorderLayout.EAST);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(finishButton);
        buttons.add(cancelButton);
        backButton.addActionListener(e -> back());
        nextButton.addActionListener(e -> next());
        // Finish shares Next's handler; updateButtons shows one or the other from the step's next
        // id, and next decides whether to move on or finish.
        finishButton.addActionListener(e -> next());
        cancelButton.addActionListener(e -> cancel());
        dialog.getContentPane().add(header, BorderLayout.NORTH);
        dialog.getContentPane().add(stepPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void setHideDisabledBackButton(boolean hideDisabledBackButton) {
        this.hideDisabledBackButton = hideDisabledBackButton;
    }

    public void addStepProvider(BaseWizardStepProvider stepProvider) {
        // createSteps calls back into addStep for each step it makes.
        stepProvider.createSteps(this);
        if (startStepId == null) {
            startStepId = stepProvider.getStartStepId();
        }
    }

    @Override
    public void addStep(BaseStep<?> step) {
        // The card name is the step id, so show can flip cards by id alone.
        steps.put(step.getId(), step);
        stepPanel.add(step, step.getId());
    }

    /**
     * Shows the wizard until it is finished or cancelled.
     *
     * @return whether it was finished
     */
    public boolean execute() {
        // Reset so that running the wizard again starts at the start step with an empty history.
        finished = false;
        history.clear();
        // Throws IllegalStateException when no provider named a start step or that step was never
        // added.
        show(startStepId);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        // Blocks, as the dialog is modal, until next, cancel or the window frame disposes it.
        dialog.setVisible(true);
        return finished;
    }

    public void release() {
        dialog.dispose();
        // After release the start step is gone, so a later execute throws from show.
        steps.clear();
    }

    private void show(String stepId) {
        BaseStep<?> step = steps.get(stepId);
        if (step == null) {
            throw new IllegalStateException("No wizard step " + stepId);
        }
        currentStepId = stepId;
        cards.show(stepPanel, stepId);
        captionLabel.setText(step.getCaption());
        String helpUrl = step.getHelpUrl();
        helpLabel.setText(helpUrl == null ? "" : "<html><a href=\"" + helpUrl + "\">" + step.getHelpText() + "</a></html>");
        helpLabel.setCursor(helpUrl == null ? null : java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        // Old listeners are removed so a click opens only the help URL of the step shown now, not
        // those of earlier steps.
        for (java.awt.event.MouseListener listener : helpLabel.getMouseListeners()) {
            helpLabel.removeMouseListener(listener);
        }
        if (helpUrl != null) {
            helpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    ReadyTools.openURL(helpUrl);
                }
            });
        }
        updateButtons();
    }

    private void next() {
        BaseStep<?> step = steps.get(currentStepId);
        // A false commit keeps the step shown and the history unchanged.
        if (!step.commit(currentStepId)) {
            return;
        }
        String nextStepId = step.getNextStepId(currentStepId);
        if (nextStepId == null) {
            finished = true;
            dialog.dispose();
        } else {
            history.add(currentStepId);
            show(nextStepId);
        }
    }

    private void back() {
        if (!history.isEmpty()) {
            // Back does not commit. Example: path A, B, C leaves history [A, B]; Back shows B and
            // leaves [A].
            show(history.remove(history.size() - 1));
        }
    }

    @Override
    public void updateButtons() {
        BaseStep<?> step = steps.get(currentStepId);
        // No step is current before the first show, so a call from a step's constructor does
        // nothing.
        if (step == null) {
            return;
        }
        boolean canGoBack = !history.isEmpty();
        backButton.setEnabled(canGoBack);
        // Back is hidden only when it is disabled and hiding was asked for.
        backButton.setVisible(canGoBack || !hideDisabledBackButton);
        nextButton.setVisible(step.isNextVisible(currentStepId));
        nextButton.setEnabled(step.isNextEnabled(currentStepId));
        finishButton.setVisible(step.isFinishVisible(currentStepId));
    }

    @Override
    public void setFinishText(String text) {
        finishButton.setText(text);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        // Lasts only until the next updateButtons, which sets it again from the step's
        // isNextEnabled.
        nextButton.setEnabled(enabled);
    }

    @Override
    public void cancel() {
        finished = false;
        dialog.dispose();
    }
}
