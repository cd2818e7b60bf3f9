/*
 * Holds the listeners of a document and notifies each of them when the content changes; subclasses
 * call fireContentChanged after changing content, and release drops every listener.
 */
package com.eviware.soapui.support.editor.xml.support;

import com.eviware.soapui.support.editor.xml.XmlDocument;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of editor documents: keeps the editors listening and tells them when the content changed.
 */
public abstract class AbstractXmlDocument implements XmlDocument {
	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified without
	 * breaking the loop in fireContentChanged.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addDocumentListener( Listener listener ) {
		listeners.add( listener );
	}

	@Override
	public void removeDocumentListener( Listener listener ) {
		listeners.remove( listener );
	}

	protected void fireContentChanged() {
		for( Listener listener : listeners ) {
			listener.documentContentChanged( this );
		}
	}

	@Override
	public void release() {
		listeners.clear();
	}
}
