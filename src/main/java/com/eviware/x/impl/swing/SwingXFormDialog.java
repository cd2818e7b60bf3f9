/*
 * Builds a form dialog in two phases. First, addField and addRow append rows to a GridBagLayout
 * panel, and the rows counter keeps each addition on the next grid row. Then show builds the
 * window once and reuses it on later calls. Field values are looked up by name in an
 * insertion-ordered map. show resets accepted before a modal setVisible, which blocks until OK,
 * Cancel, Escape or closing the window hides it; only OK sets accepted.
 */
package com.eviware.x.impl.swing;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.x.form.XFormDialog;
import com.eviware.x.form.XFormField;
import com.eviware.x.form.support.XFormRadioGroup;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A modal dialog over the main window: the form's description, its fields one per row with their
 * labels, and a row of buttons (the given actions, then OK and Cancel). The window is made the
 * first time the dialog is shown and kept for the next times.
 */
public class SwingXFormDialog implements XFormDialog
{
	private final String title;
	private final String description;
	private final String helpUrl;
	private final String icon;
	private final ActionList actions;
	/**
	 * Labels go in column 0 and field components in column 1, one row each.
	 */
	private final JPanel formPanel = new JPanel( new GridBagLayout() );
	/**
	 * Keeps fields in the order they were added; a second field under the same name replaces the
	 * lookup entry, but both rows stay on the panel.
	 */
	private final Map<String, XFormField> fields = new LinkedHashMap<>();
	/**
	 * The grid row the next addField or addRow will use; it is incremented once for each added
	 * row.
	 */
	private int rows;
	/**
	 * Width and height stay zero until setSize is called; buildDialog then uses them instead of
	 * pack.
	 */
	private int width;
	private int height;
	private JDialog dialog;
	private boolean accepted;

	public SwingXFormDialog( String title, String description, String helpUrl, String icon, ActionList actions )
	{
		this.title = title;
		this.description = description;
		this.helpUrl = helpUrl;
		this.icon = icon;
		this.actions = actions;
		formPanel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
	}

	/**
	 * Adds a row with the field and, unless the name starts with "###", the name as its label.
	 */
	public void addField( String name, AbstractSwingXFormField<?> field )
	{
		fields.put( name, field );
		// The constraints are made before rows changes, so the label and the field share the same
		// gridy.
		GridBagConstraints c = constraints( 1 );
		// For a "###" name the field still sits in column 1 with column 0 left empty, and the full
		// name remains its lookup key.
		if( !name.startsWith( "###" ) )
		{
			JLabel label = new JLabel( name );
			label.setLabelFor( field.getComponent() );
			formPanel.add( label, constraints( 0 ) );
		}
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		formPanel.add( field.getComponent(), c );
		rows++ ;
	}

	/**
	 * Adds a component across both columns, with no field behind it.
	 */
	public void addRow( JComponent component )
	{
		// Starts at column 0 and spans both columns, filling the width.
		GridBagConstraints c = constraints( 0 );
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		formPanel.add( component, c );
		rows++ ;
	}

	/**
	 * Returns fresh constraints for the current row, anchored west with 3-pixel insets on every
	 * side.
	 */
	private GridBagConstraints constraints( int column )
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = column;
		c.gridy = rows;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets( 3, 3, 3, 3 );
		return c;
	}

	@Override
	public boolean show()
	{
		if( dialog == null )
			dialog = buildDialog();
		// Reset on every show so that an earlier OK does not carry over to a later Cancel.
		accepted = false;
		dialog.setVisible( true );
		return accepted;
	}

	private JDialog buildDialog()
	{
		JDialog result = new JDialog( UISupport.getMainFrame(), title, true );
		JPanel root = new JPanel( new BorderLayout() );

		JLabel descriptionLabel = new JLabel( description );
		if( StringUtils.hasContent( icon ) )
			descriptionLabel.setIcon( UISupport.createImageIcon( icon ) );
		descriptionLabel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
		root.add( descriptionLabel, BorderLayout.NORTH );

		// A glue row below the last row takes all extra height (weighty 1), keeping the rows
		// packed at the top; it uses rows without incrementing it.
		GridBagConstraints filler = constraints( 0 );
		filler.weighty = 1;
		formPanel.add( Box.createGlue(), filler );
		root.add( formPanel, BorderLayout.CENTER );

		JPanel buttons = new JPanel();
		buttons.setLayout( new BoxLayout( buttons, BoxLayout.X_AXIS ) );
		buttons.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
		if( StringUtils.hasContent( helpUrl ) )
			buttons.add( UISupport.createLabelLink( helpUrl, "Online help" ) );
		// Null actions means no extra buttons.
		int count = actions == null ? 0 : actions.getActionCount();
		for( int i = 0; i < count; i++ )
		{
			// The glue pushes the action at the glue index, and every button after it, to the
			// right. Example: with three actions and glue index 1, the order is action0, glue,
			// action1, action2, OK, Cancel.
			if( i == actions.getGlueIndex() )
				buttons.add( Box.createHorizontalGlue() );
			buttons.add( new JButton( actions.getActionAt( i ) ) );
		}
		// Without a place given, the glue goes before OK so that it sits on the right.
		if( count == 0 || actions.getGlueIndex() < 0 || actions.getGlueIndex() >= count )
			buttons.add( Box.createHorizontalGlue() );
		JButton okButton = new JButton( "OK" );
		// accepted is set before hiding, because hiding ends the modal setVisible in show, which
		// then reads it.
		okButton.addActionListener( e -> {
			accepted = true;
			result.setVisible( false );
		} );
		JButton cancelButton = new JButton( "Cancel" );
		cancelButton.addActionListener( e -> result.setVisible( false ) );
		buttons.add( okButton );
		buttons.add( Box.createHorizontalStrut( 4 ) );
		buttons.add( cancelButton );
		root.add( buttons, BorderLayout.SOUTH );

		result.getContentPane().add( root );
		// Pressing Enter triggers OK.
		result.getRootPane().setDefaultButton( okButton );
		// Escape hides the dialog as Cancel does, leaving accepted false.
		result.getRootPane().registerKeyboardAction( e -> result.setVisible( false ),
				KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );
		// Hiding instead of disposing lets show display the same window again.
		result.setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
		// A size stored by setSize wins over pack, but only when both values are positive.
		if( width > 0 && height > 0 )
			result.setSize( width, height );
		else
			result.pack();
		result.setLocationRelativeTo( UISupport.getMainFrame() );
		return result;
	}

	@Override
	public String getValue( String name )
	{
		XFormField field = fields.get( name );
		return field == null ? null : field.getValue();
	}

	@Override
	public int getValueIndex( String name )
	{
		// Only a radio group has an index; any other field type, or an unknown name (null fails
		// instanceof), gives -1.
		return fields.get( name ) instanceof XFormRadioGroup group ? group.getSelectedIndex() : -1;
	}

	@Override
	public XFormField getFormField( String name )
	{
		return fields.get( name );
	}

	@Override
	public void setSize( int width, int height )
	{
		this.width = width;
		this.height = height;
		// Before the window exists, the size is only stored for buildDialog to use.
		if( dialog != null )
			dialog.setSize( width, height );
	}
}
