package com.eviware.soapui.support.editor;

/**
 * A place in a document of the given kind, as an editor view reports it when its selection
 * moves.
 */
public interface EditorLocation<T extends EditorDocument> {
}
