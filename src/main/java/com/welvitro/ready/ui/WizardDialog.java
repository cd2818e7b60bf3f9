/*
 * Builds a card-based wizard and drives it step by step. The constructor gives each step the same
 * copied context map, adds it as a card keyed by its index and shows step 0. `showStep` moves the
 * readiness listener from the step being left to the new one, bolds the new step's label and
 * refreshes the buttons. `next` asks the current step to proceed, then advances or, on the last
 * step, disposes the dialog. A step that changes its `readyToProceed` property updates Next
 * through the listener, without the dialog polling.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal wizard over the main window: the list of steps on the left, the current step in the
 * middle, and Back, Next (Finish on the last step) and Cancel below. Next asks the step to proceed
 * and is enabled while the step is ready to. The steps share one context, which starts with the
 * data the wizard is opened with.
 */
public class WizardDialog extends JDialog {
    /**
     * The list order is the wizard order; index i is also the card name `String.valueOf(i)` and
     * the position of the step's label.
     */
    private final List<WizardStepPanel> steps;
    private final List<JLabel> stepLabels = new ArrayList<>();
    private final CardLayout cards = new CardLayout();
    private final JPanel stepsPanel = new JPanel(cards);
    private final JButton backButton = new JButton("Back");
    private final JButton nextButton = new JButton("Next");
    /**
     * One listener instance, so the exact object added to a step can later be removed from it.
     */
    private final PropertyChangeListener readinessListener = e -> updateButtons();
    /**
     * Index of the shown step; it is 0 before the first `showStep`, whose removal from step 0 then
     * finds no listener and changes nothing.
     */
    private int current;

    public WizardDialog(String title, String header, Dimension size, List<WizardStepPanel> steps, String helpText,
                        String helpUrl) {
        this(title, header, size, steps, helpText, helpUrl, null);
    }

    public WizardDialog(String title, String header, Dimension size, List<WizardStepPanel> steps, String helpText,
                        String helpUrl, Map<String, Object> data) {
        super(UISupport.getMainFrame(), title, true);
        this.steps = steps;
        // Copied so the steps write into the wizard's own map, not the caller's; null data starts
        // an empty map.
        Map<String, Object> context = data != null ? new HashMap<>(data) : new HashMap<>();

        JPanel stepList = new JPanel();
        stepList.setLayout(new javax.swing.BoxLayout(stepList, javax.swing.BoxLayout.Y_AXIS));
        stepList.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 24));
        for (int i = 0; i < steps.size(); i++) {
            WizardStepPanel step = steps.get(i);
            // Every step gets the same map, so a value put in by one step can be read by later
            // ones.
            step.setContext(context);
            stepsPanel.add(step, String.valueOf(i));
            JLabel label = new JLabel((i + 1) + ". " + step.getStepName());
            label.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
            stepLabels.add(label);
            stepList.add(label);
        }

        JLabel headerLabel = new JLabel(header);
        // The header is bold and 4 points larger than the label's default font, e.g. 12 becomes
        // 16.
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD, headerLabel.getFont().getSize2D() + 4f));
        headerLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        // Back needs no bounds check here, because `updateButtons` disables it on step 0.
        backButton.addActionListener(e -> showStep(current - 1));
        nextButton.addActionListener(e -> next());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 8));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        JPanel south = new JPanel(new BorderLayout());
        // The help link is added only when both its text and its URL are given.
        if (helpText != null && helpUrl != null) {
            JLabel link = UISupport.createLabelLink(helpUrl, helpText);
            link.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
            south.add(link, BorderLayout.WEST);
        }
        south.add(buttons, BorderLayout.EAST);

        JPanel content = new JPanel(new BorderLayout());
        content.add(headerLabel, BorderLayout.NORTH);
        content.add(stepList, BorderLayout.WEST);
        content.add(stepsPanel, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        setContentPane(content);
        // Enter presses Next, or Finish on the last step.
        getRootPane().setDefaultButton(nextButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(size);

        // With no steps nothing is shown and `updateButtons` is never reached, since it reads
        // `steps.get(current)`.
        if (!steps.isEmpty()) {
            showStep(0);
        }
    }

    private void showStep(int index) {
        // Detaching from the step being left means only the current step's readiness changes reach
        // `updateButtons`.
        steps.get(current).removePropertyChangeListener(WizardStepPanel.READY_TO_PROCEED_PROPERTY, readinessListener);
        current = index;
        WizardStepPanel step = steps.get(index);
        step.addPropertyChangeListener(WizardStepPanel.READY_TO_PROCEED_PROPERTY, readinessListener);
        cards.show(stepsPanel, String.valueOf(index));
        for (int i = 0; i < stepLabels.size(); i++) {
            JLabel label = stepLabels.get(i);
            label.setFont(label.getFont().deriveFont(i == index ? Font.BOLD : Font.PLAIN));
        }
        updateButtons();
    }

    private void updateButtons() {
        backButton.setEnabled(current > 0);
        // A one-step wizard shows Finish straight away.
        nextButton.setText(current == steps.size() - 1 ? "Finish" : "Next");
        nextButton.setEnabled(steps.get(current).isReadyToProceed());
    }

    private void next() {
        // A false result keeps the wizard on this step, e.g. after a step reports a failed save.
        if (!steps.get(current).proceed()) {
            return;
        }
        if (current == steps.size() - 1) {
            dispose();
        } else {
            showStep(current + 1);
        }
    }
}
