package com.eviware.soapui.support.walkthrough;

import com.eviware.soapui.SoapUICore;
import com.welvitro.ready.core.ApplicationEnvironment;

import javax.swing.JComponent;

/**
 * First-use hints of the walkthrough: each is shown once per user, remembered in the settings.
 */
public class WalkthroughUtils
{
	static final String ASSERTIONS_CALL_OUT_SHOWN = "Walkthrough@assertionsCallOutShown";
	static final String ASSERTIONS_CALL_OUT_TEXT = "Add assertions here to validate the received messages";

	/**
	 * True until the assertions hint has been shown once; never without a core to keep the
	 * settings in.
	 */
	public static boolean shouldShowAssertionsCallOut()
	{
		SoapUICore core = ApplicationEnvironment.getSoapUICore();
		return core != null && !core.getSettings().getBoolean( ASSERTIONS_CALL_OUT_SHOWN, false );
	}

	public static void showAssertionsCallOut( JComponent component )
	{
		component.setToolTipText( ASSERTIONS_CALL_OUT_TEXT );
		ApplicationEnvironment.getSettings().setBoolean( ASSERTIONS_CALL_OUT_SHOWN, true );
	}
}
