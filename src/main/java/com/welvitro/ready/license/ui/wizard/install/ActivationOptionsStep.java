/*
 * The wizard step where the user picks online, proxy or offline activation, stored in the shared
 * wizard data. A card panel keyed by the method's name shows the matching options. Choosing
 * offline asks jProdLicenseLogic to fill the request text, and Next stays disabled on this step
 * until that succeeds. The chosen method decides whether the wizard goes on to the online or the
 * offline completion step.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.welvitro.ready.license.ui.views.ActivationMethod;
import com.welvitro.ready.license.ui.views.ProxyInformationPanel;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.CardLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Chooses how the licence file is activated: online, online through a proxy (with its settings),
 * or offline, where the licence is installed and the activation request to e-mail is shown.
 */
public class ActivationOptionsStep extends InstallLicenseBaseStep {

    public static final String ACTIVATION_OPTIONS_STEP_ID = "ACTIVATION_OPTIONS_STEP_ID";

    private final CardLayout optionCards = new CardLayout();
    private JPanel optionPanel;
    private JTextArea offlineActivationMessage;
    private boolean offlineMessageShown;

    public ActivationOptionsStep(InstallLicenseWizardData wizardData) {
        super(ACTIVATION_OPTIONS_STEP_ID, "Activation Options", "Activate License", wizardData);
        // The default keeps build from failing: it calls name() on this value to pick the first
        // card and compares it to set the radio buttons.
        if (wizardData.activationMethod == null) {
            wizardData.activationMethod = ActivationMethod.ONLINE;
        }
        doBuild();
    }

    @Override
    protected void build() {
        setLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8[]4[]4[]8[grow, fill]8"));
        labelBuilder.withText("Select how to activate the license").withFont(GlobalStyles.regularBoldFont()).addTo(this);
        ButtonGroup group = new ButtonGroup();
        radioButtonBuilder.withText("Activate online").withButtonGroup(group)
                .withSelected(wizardData.activationMethod == ActivationMethod.ONLINE)
                .withActionListener(e -> select(ActivationMethod.ONLINE)).addTo(this);
        radioButtonBuilder.withText("Activate online through a proxy").withButtonGroup(group)
                .withSelected(wizardData.activationMethod == ActivationMethod.PROXY)
                .withActionListener(e -> select(ActivationMethod.PROXY)).addTo(this);
        radioButtonBuilder.withText("Activate offline (by e-mail)").withButtonGroup(group)
                .withSelected(wizardData.activationMethod == ActivationMethod.OFFLINE)
                .withActionListener(e -> select(ActivationMethod.OFFLINE)).addTo(this);

        // Each card is added under its method's enum name, so select and build can show a card
        // with method.name().
        optionPanel = panelBuilder.withLayout(optionCards).addTo(this);
        optionPanel.add(new JPanel(), ActivationMethod.ONLINE.name());
        // The panel edits the wizard's own proxy object, so proxy edits are already in the wizard
        // data when activation runs.
        optionPanel.add(new ProxyInformationPanel(wizardData.proxyInformation), ActivationMethod.PROXY.name());
        offlineActivationMessage = new JTextArea(8, 60);
        offlineActivationMessage.setEditable(false);
        offlineActivationMessage.setLineWrap(true);
        JPanel offlinePanel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]4[grow, fill]0"));
        offlinePanel.add(labelBuilder.withText("E-mail this activation request to the license team; the answer holds the activation file.").build());
        offlinePanel.add(new JScrollPane(offlineActivationMessage));
        optionPanel.add(offlinePanel, ActivationMethod.OFFLINE.name());
        optionCards.show(optionPanel, wizardData.activationMethod.name());
    }

    /**
     * Choosing offline installs the licence file and shows its activation request (once).
     */
    private void select(ActivationMethod method) {
        wizardData.activationMethod = method;
        optionCards.show(optionPanel, method.name());
        // The flag is set only when the update returns true; after a false result, choosing
        // offline again tries once more, and after a true result it is never called again.
        if (method == ActivationMethod.OFFLINE && !offlineMessageShown) {
            offlineMessageShown = jProdLicenseLogic.updateOfflineActivationMessage(offlineActivationMessage);
        }
        // Makes the wizard ask isNextEnabled again, so Next follows the new method and the offline
        // flag.
        wizardController.updateButtons();
    }

    @Override
    public boolean isNextEnabled(String target) {
        // Next is disabled only when the target is this step, offline is chosen and the request
        // has not been shown yet. For example, offline with a failed update gives false, while
        // online always gives true.
        return !isStepId(target) || wizardData.activationMethod != ActivationMethod.OFFLINE || offlineMessageShown;
    }

    @Override
    public String getNextStepId(String currentStepId) {
        // Offline goes to the offline completion step; online and proxy both go to
        // CompleteActivationStep.
        return wizardData.activationMethod == ActivationMethod.OFFLINE ? CompleteOfflineActivationStep.STEP_ID : CompleteActivationStep.STEP_ID;
    }
}
