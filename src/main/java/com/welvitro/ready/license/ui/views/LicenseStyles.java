/*
 * Holds shared layout and panel styles for the license screens. Static methods return a fresh
 * MigLayout on each call, so no layout instance is shared between containers. The nested
 * JPanelStyle subclasses preset layout, constraints, background and border fields in their
 * constructors. Most use a single full-width column with zero insets and "hidemode 3", so hidden
 * children take no space.
 */
package com.welvitro.ready.license.ui.views;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import net.miginfocom.swing.MigLayout;

public class LicenseStyles
{
	public static LayoutManager dialogWithHeaderLayout() {
		// Single zero-inset column with three rows: a header, a content row that grows and fills,
		// and a footer pushed to the bottom.
		return new MigLayout( "wrap", "0[grow, fill]0", "0[]0[grow, fill]push[]0" );
	}
	
	public static LayoutManager growFillHideLayout() {
		return new MigLayout( "hidemode 3, wrap", "0[grow, fill]0", "0[grow, fill]0" );
	}
	
	public static class PanelWithFooterStyle extends JPanelStyle {
		public PanelWithFooterStyle() {
			// Content row grows while the footer row is pushed to the bottom edge.
			layout = new MigLayout( "hidemode 3, wrap", "0[grow, fill]0", "0[grow, fill]push[]0" );
		}
	}

	public static class PanelWithHeaderStyle extends JPanelStyle {
		public PanelWithHeaderStyle() {
			layout = new MigLayout( "hidemode 3, wrap", "0[grow, fill]0", "0[]0[grow, fill]0" );
		}
	}

	public static class ContentPanelStyle extends JPanelStyle {
		public ContentPanelStyle() {
			layout = new MigLayout( "hidemode 3, wrap", "0[grow, fill]0", "0[grow, fill]0" );
		}
	}

	public static class LicensePropertiesPanelStyle extends JPanelStyle {
		public LicensePropertiesPanelStyle() {
			// Two columns with 8-pixel outer insets and a 16-pixel gap between them; "wrap 2"
			// starts a new row after every second component.
			layout = new MigLayout("wrap 2", "8[]16[]8", "8[]8[]0");
			constraints = "pushy, growy";
		}
	}

	public static class LeftButtonsPanelStyle extends JPanelStyle {
		public LeftButtonsPanelStyle() {
			layout = new FlowLayout(FlowLayout.LEFT, 8, 0 );
			border = createTopLineBorder( 8, 0, 8, 8 );
		}
	}

	public static class RightButtonsPanelStyle extends JPanelStyle {
		public RightButtonsPanelStyle() {
			layout = new FlowLayout(FlowLayout.RIGHT, 8, 0 );
			border = createTopLineBorder( 8, 8, 8, 0 );
		}
	}

	public static class NotificationPanelStyle extends JPanelStyle {
		public NotificationPanelStyle() {
			// Defaults to the active background colour from the global styles.
			this( GlobalStyles.getActiveBackgroundColor() );
		}

		public NotificationPanelStyle( Color backgroundColor ) {
			layout = new FlowLayout( FlowLayout.CENTER );
			constraints = "gap 8 8 8 8, grow";
			background = backgroundColor;
			border = createEnclosedLineBorder( 8, 0, 8, 0 );
		}
	}

	public static class DescriptionPanelStyle extends JPanelStyle {
		public DescriptionPanelStyle() {
			// The first column grows and fills, while the remaining two are pushed to the right
			// and vertically centred on a fixed light grey background.
			layout = new MigLayout("", "0[grow, fill]push[]0[]0", "0[center]0");
			border = createBottomLineBorder(8, 8, 8, 8);
			background = new Color(249, 249, 249);
		}
	}
}
