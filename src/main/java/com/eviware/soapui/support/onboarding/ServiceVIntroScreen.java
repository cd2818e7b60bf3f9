/*
 * Supplies only the title and description of the intro screen; IntroScreen builds the dialog, adds
 * the tutorial link and handles the hide setting.
 */
package com.eviware.soapui.support.onboarding;

import javax.swing.Action;

/**
 * The welcome window of the api virtualization module.
 */
public class ServiceVIntroScreen extends IntroScreen
{
	public ServiceVIntroScreen( boolean readyApiWasStarted, Action quickCreateAction, String tutorial )
	{
		super( readyApiWasStarted, quickCreateAction, tutorial );
	}

	@Override
	protected String getTitle()
	{
		return "API virtualization";
	}

	@Override
	protected String getDescription()
	{
		return "Create virtual APIs that answer like the real ones, for testing before or without them.";
	}
}
