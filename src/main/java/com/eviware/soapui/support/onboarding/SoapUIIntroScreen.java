/*
 * Supplies only the title and description; the dialog layout, tutorial link and "do not show
 * again" setting all come from IntroScreen.
 */
package com.eviware.soapui.support.onboarding;

import javax.swing.Action;

/**
 * The welcome window of the functional testing module.
 */
public class SoapUIIntroScreen extends IntroScreen
{
	public SoapUIIntroScreen( boolean readyApiWasStarted, Action quickCreateAction, String tutorial )
	{
		super( readyApiWasStarted, quickCreateAction, tutorial );
	}

	@Override
	protected String getTitle()
	{
		return "Functional testing";
	}

	@Override
	protected String getDescription()
	{
		return "Create functional tests of your APIs";
	}
}
