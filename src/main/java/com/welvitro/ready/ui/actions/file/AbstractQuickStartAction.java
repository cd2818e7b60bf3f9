package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.WizardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A quick-create action: it asks how to start (the quick-start dialog) and then runs the wizard
 * for the chosen way. Closing the first dialog without a choice ends it.
 */
public abstract class AbstractQuickStartAction extends AbstractAction {
    protected AbstractQuickStartAction(String name, String iconPath) {
        super(name);
        putValue(Action.SMALL_ICON, UISupport.createImageIcon(iconPath));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        sendAnalytics();
        QuickStartDialog quickStartDialog = getQuickStartDialog();
        UISupport.showDialog(quickStartDialog);
        String option = quickStartDialog.getSelectedOption();
        if (option != null) {
            UISupport.showDialog(getWizardDialog(option));
        }
    }

    protected abstract void sendAnalytics();

    protected abstract QuickStartDialog getQuickStartDialog();

    public abstract WizardDialog getWizardDialog(String selectedOption);
}
