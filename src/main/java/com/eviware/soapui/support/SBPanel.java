package com.eviware.soapui.support;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Plain panel of the design kit.
 */
public class SBPanel extends JPanel {

	public SBPanel() {
		this( new FlowLayout() );
	}

	public SBPanel( LayoutManager layout ) {
		super( layout );
	}
}
