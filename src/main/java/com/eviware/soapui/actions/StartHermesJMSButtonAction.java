package com.eviware.soapui.actions;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.util.HermesUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * "Start HermesJMS" of the Tools menu: as the project action does, it tells the user that HermesJMS
 * is no longer supported and a direct JMS connection is to be used.
 */
public class StartHermesJMSButtonAction extends AbstractSoapUIAction<ModelItem> {
    public StartHermesJMSButtonAction() {
        super("HermesJMS", "Starts the HermesJMS tool");
    }

    @Override
    public void perform(ModelItem target, Object param) {
        UISupport.showInfoMessage(HermesUtils.HERMES_NOT_SUPPORTED, getName());
    }
}
