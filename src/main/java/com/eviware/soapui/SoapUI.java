package com.eviware.soapui;

import com.eviware.soapui.model.settings.Settings;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.RuntimeEnvironment;

/**
 * Static access to the running core, for code that does not go through ApplicationEnvironment.
 */
public class SoapUI
{
	public static SoapUICore getSoapUICore()
	{
		return ApplicationEnvironment.getSoapUICore();
	}

	public static Settings getSettings()
	{
		return ApplicationEnvironment.getSettings();
	}

	public static boolean isCommandLine()
	{
		return RuntimeEnvironment.isCommandLine();
	}
}
