package com.eviware.soapui.settings;

/**
 * Keys of the user interface settings. Each key is "UISettings@" followed by the setting name.
 */
public interface UISettings
{
	String THEME = UISettings.class.getSimpleName() + '@' + "theme";
	String DISABLE_ANALYTICS = UISettings.class.getSimpleName() + '@' + "disable-analytics";
	String SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH = UISettings.class.getSimpleName() + '@' + "show-starter-page-on-launch";
	String ORDER_SERVICES = UISettings.class.getSimpleName() + '@' + "order-services";
}
