package com.eviware.soapui.support.onboarding;

/**
 * The tutorials the intro screens point to (pages of the online help).
 */
public final class OnBoarding
{
	public static final String MAIN_TUTORIAL = "/soapui/tutorial/your-first-test/create-project.html";
	public static final String LOAD_TUTORIAL = "/loadui/tutorial/your-first-load-test.html";

	private OnBoarding()
	{
	}
}
