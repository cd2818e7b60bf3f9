package com.eviware.soapui.support;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Reports every change of a document (insert, remove, attribute change) through one method,
 * update, with the changed document.
 */
public abstract class DocumentListenerAdapter implements DocumentListener
{
	@Override
	public void insertUpdate( DocumentEvent e )
	{
		update( e.getDocument() );
	}

	@Override
	public void removeUpdate( DocumentEvent e )
	{
		update( e.getDocument() );
	}

	@Override
	public void changedUpdate( DocumentEvent e )
	{
		update( e.getDocument() );
	}

	public abstract void update( Document document );
}
