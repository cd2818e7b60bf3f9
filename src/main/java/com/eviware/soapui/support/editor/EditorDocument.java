package com.eviware.soapui.support.editor;

import com.eviware.soapui.impl.wsdl.submit.transports.http.DocumentContent;

/**
 * The content an editor shows and edits. Editors register as listeners and are told when the
 * content changed underneath them.
 */
public interface EditorDocument {

	/**
	 * The form in which an editor asks for the content.
	 */
	enum Format {
		XML
	}

	DocumentContent getDocumentContent( Format format );

	void setDocumentContent( DocumentContent documentContent );

	void addDocumentListener( Listener listener );

	void removeDocumentListener( Listener listener );

	/**
	 * Drops the listeners and whatever the document listens to.
	 */
	void release();

	interface Listener {
		void documentContentChanged( EditorDocument document );
	}
}
