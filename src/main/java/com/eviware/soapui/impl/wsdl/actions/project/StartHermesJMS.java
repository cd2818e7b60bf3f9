package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.util.HermesUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * "Start HermesJMS": HermesJMS is no longer supported, so the user is told to use a direct JMS
 * connection instead.
 */
public class StartHermesJMS extends AbstractSoapUIAction<WsdlProject>
{
	public StartHermesJMS()
	{
		super( "Start HermesJMS", "Starts the HermesJMS tool" );
	}

	@Override
	public void perform( WsdlProject project, Object param )
	{
		UISupport.showInfoMessage( HermesUtils.HERMES_NOT_SUPPORTED, getName() );
	}
}
