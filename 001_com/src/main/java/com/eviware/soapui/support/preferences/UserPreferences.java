package com.eviware.soapui.support.preferences;

/**
 * The user's stored preferences of the running program. Each program sets ROOT_NODE_NAME (the
 * name of its preferences node) at start, so programs do not share their preferences.
 */
public class UserPreferences
{
	public static String ROOT_NODE_NAME = "com.welvitro.ready";
}
