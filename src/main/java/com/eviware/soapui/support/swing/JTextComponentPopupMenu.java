/*
 * Builds a context menu from the text component's own editor actions, so that each item acts on
 * that component, and installs it as the component's popup menu.
 */
package com.eviware.soapui.support.swing;

import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * The right-click menu of text components: Cut, Copy, Paste and Select All.
 */
public class JTextComponentPopupMenu extends JPopupMenu
{
	private JTextComponentPopupMenu( JTextComponent textComponent )
	{
		// add returns the new menu item, and its text is set to the label shown.
		add( textComponent.getActionMap().get( DefaultEditorKit.cutAction ) ).setText( "Cut" );
		add( textComponent.getActionMap().get( DefaultEditorKit.copyAction ) ).setText( "Copy" );
		add( textComponent.getActionMap().get( DefaultEditorKit.pasteAction ) ).setText( "Paste" );
		addSeparator();
		add( textComponent.getActionMap().get( DefaultEditorKit.selectAllAction ) ).setText( "Select All" );
	}

	public static void add( JTextComponent textComponent )
	{
		textComponent.setComponentPopupMenu( new JTextComponentPopupMenu( textComponent ) );
	}
}
