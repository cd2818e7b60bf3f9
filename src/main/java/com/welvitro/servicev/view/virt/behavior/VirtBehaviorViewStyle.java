package com.welvitro.servicev.view.virt.behavior;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Layouts of the behavior panels: a panel is a vertical stack of elements, an element is a title
 * above its controls, the controls of one element sit in a row, and a radio group is a column.
 */
public class VirtBehaviorViewStyle {

	public static void verticalStyle(JPanel panel) {
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setBorder(BorderFactory.createEmptyBorder(GlobalStyles.Gap.BASE, GlobalStyles.Gap.DOUBLE, GlobalStyles.Gap.BASE, GlobalStyles.Gap.DOUBLE));
		panel.setOpaque(false);
	}

	public static void elementStyle(JPanel panel) {
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setBorder(BorderFactory.createEmptyBorder(GlobalStyles.Gap.BASE, 0, GlobalStyles.Gap.HALF, 0));
		panel.setOpaque(false);
	}

	public static void subElementStyle(JPanel panel) {
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, GlobalStyles.Gap.HALF, 0));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setBorder(BorderFactory.createEmptyBorder(GlobalStyles.Gap.HALF, 0, 0, 0));
		panel.setOpaque(false);
	}

	public static void radioGroupStyle(JPanel panel) {
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setBorder(BorderFactory.createEmptyBorder(GlobalStyles.Gap.BASE, 0, GlobalStyles.Gap.BASE, 0));
		panel.setOpaque(false);
	}
}
