package com.eviware.soapui.support.action;

import javax.swing.Icon;

/**
 * How a navigator node's hover action shows: its icon at rest and under the mouse, and its tooltip.
 */
public interface NavigatorActionDescription {
	Icon getIcon();

	Icon getHoveredIcon();

	String getDescription();
}
