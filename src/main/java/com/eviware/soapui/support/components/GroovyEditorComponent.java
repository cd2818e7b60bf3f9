package com.eviware.soapui.support.components;

import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import org.apache.commons.lang3.StringUtils;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Plain editor of a Groovy script: a text area showing the model's script that writes every change
 * back to the model, with a toolbar holding the model's run action when asked for.
 */
public class GroovyEditorComponent extends JPanel {
	private final JTextArea editor;

	public GroovyEditorComponent( GroovyEditorModel editorModel, String helpUrl, boolean addToolbar ) {
		this( editorModel, helpUrl, addToolbar, null, false );
	}

	/**
	 * With useDefaultScript, a blank script of the model is replaced with defaultScript.
	 */
	public GroovyEditorComponent( GroovyEditorModel editorModel, String helpUrl, boolean addToolbar, String defaultScript,
			boolean useDefaultScript )
	{
		super( new BorderLayout() );
		if( useDefaultScript && StringUtils.isBlank( editorModel.getScript() ) && defaultScript != null )
			editorModel.setScript( defaultScript );

		editor = new JTextArea( editorModel.getScript() );
		editor.setFont( new Font( Font.MONOSPACED, Font.PLAIN, editor.getFont().getSize() ) );
		editor.getDocument().addDocumentListener( new DocumentListener()
		{
			@Override
			public void insertUpdate( DocumentEvent e )
			{
				editorModel.setScript( editor.getText() );
			}

			@Override
			public void removeUpdate( DocumentEvent e )
			{
				editorModel.setScript( editor.getText() );
			}

			@Override
			public void changedUpdate( DocumentEvent e )
			{
				editorModel.setScript( editor.getText() );
			}
		} );

		if( addToolbar )
		{
			JToolBar toolbar = new JToolBar();
			toolbar.setFloatable( false );
			Action runAction = editorModel.createRunAction();
			if( runAction != null )
			{
				JButton runButton = new JButton( runAction );
				// the models' run actions carry neither name nor icon
				if( runAction.getValue( Action.NAME ) == null && runAction.getValue( Action.SMALL_ICON ) == null )
					runButton.setText( "Run" );
				toolbar.add( runButton );
			}
			if( StringUtils.isNotBlank( helpUrl ) )
				toolbar.setToolTipText( helpUrl );
			add( toolbar, BorderLayout.NORTH );
		}
		add( new JScrollPane( editor ), BorderLayout.CENTER );
	}

	public JTextArea getEditor()
	{
		return editor;
	}
}
