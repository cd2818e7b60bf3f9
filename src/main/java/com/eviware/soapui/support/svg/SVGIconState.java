package com.eviware.soapui.support.svg;

import java.awt.Color;

/**
 * The state an SVG icon is drawn in: DEFAULT keeps the icon's own colours, PASSED and FAILED
 * paint its shape in the colour of a passed or failed result.
 */
public enum SVGIconState
{
	DEFAULT( null ),
	PASSED( new Color( 0x3C, 0xA0, 0x3C ) ),
	FAILED( new Color( 0xD0, 0x30, 0x30 ) );

	private final Color tint;

	SVGIconState( Color tint )
	{
		this.tint = tint;
	}

	public Color getTint()
	{
		return tint;
	}
}
