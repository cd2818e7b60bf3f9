/*
 * Toolbar action with an empty label and an options icon; when it fires, it ignores both the event
 * and its target step and opens the application preferences at the virt transaction log settings
 * page.
 */
package com.welvitro.servicev.view.virt.log.table;

import com.eviware.soapui.actions.SoapUIPreferencesAction;
import com.eviware.soapui.impl.wsdl.actions.iface.AbstractSwingAction;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;

import java.awt.event.ActionEvent;

public class ShowTransactionLogPreferencesAction extends AbstractSwingAction<WsdlDataSourceTestStep> {

    public static final String ACTION_DESCRIPTION = "Set a global transaction log limit";

    public ShowTransactionLogPreferencesAction() {
        super("", ACTION_DESCRIPTION, "/options.svg");
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent, WsdlDataSourceTestStep targetedObject) {
        SoapUIPreferencesAction.getInstance().show(SoapUIPreferencesAction.VIRT_TRANSACTION_LOG_SETTINGS);
    }
}
