package com.eviware.soapui;

import java.io.IOException;

import com.eviware.soapui.model.settings.Settings;
import com.welvitro.ready.core.optimizely.Optimizely;

/**
 * The core of a running program (desktop, runner or VirtServer): it holds the global settings.
 */
public interface SoapUICore
{
	Settings getSettings();

	/**
	 * Stores the global settings where they are kept between runs.
	 */
	void saveSettings() throws IOException;

	/**
	 * The class loader of the extension jars (the <code>ext</code> folder of the installation).
	 */
	SoapUIExtensionClassLoader getExtensionClassLoader();

	/**
	 * The feature flags of the program.
	 */
	Optimizely getOptimizelyManager();

	/**
	 * The factories parts of the program register for others to find (the application-wide
	 * registry).
	 */
	default com.eviware.soapui.support.factory.SoapUIFactoryRegistry getFactoryRegistry()
	{
		return com.welvitro.ready.core.Registries.getFactoryRegistry();
	}
}
