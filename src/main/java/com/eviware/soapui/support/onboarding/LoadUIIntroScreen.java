/*
 * Supplies only the title and description; the dialog layout, tutorial link and "do not show
 * again" setting all come from IntroScreen.
 */
package com.eviware.soapui.support.onboarding;

import javax.swing.Action;

/**
 * The welcome window of the performance testing module.
 */
public class LoadUIIntroScreen extends IntroScreen
{
	public LoadUIIntroScreen( boolean readyApiWasStarted, Action quickCreateAction, String tutorial )
	{
		super( readyApiWasStarted, quickCreateAction, tutorial );
	}

	@Override
	protected String getTitle()
	{
		return "Performance testing";
	}

	@Override
	protected String getDescription()
	{
		return "Load test your APIs";
	}
}
