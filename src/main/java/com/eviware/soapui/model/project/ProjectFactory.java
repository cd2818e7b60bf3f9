package com.eviware.soapui.model.project;

import com.eviware.soapui.support.SoapUIException;

import java.io.IOException;

import org.apache.xmlbeans.XmlException;

/**
 * Creates projects: empty ones, or loaded from a project file (optionally encrypted with a
 * password).
 */
public interface ProjectFactory<T extends Project> {
	T createNew() throws XmlException, IOException, SoapUIException;

	T createNew( String path ) throws XmlException, IOException, SoapUIException;

	T createNew( String path, String password ) throws XmlException, IOException, SoapUIException;
}
