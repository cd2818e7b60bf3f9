package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.project.ProjectFactory;

import java.io.IOException;

import org.apache.xmlbeans.XmlException;

/**
 * Creates plain projects: new ones, or loaded from a project file.
 */
public class WsdlProjectFactory implements ProjectFactory<WsdlProject> {
	public WsdlProject createNew() {
		return new WsdlProject();
	}

	public WsdlProject createNew(String path) throws XmlException, IOException {
		return new WsdlProject(path);
	}

	public WsdlProject createNew(String path, String password) throws XmlException, IOException {
		return new WsdlProject(path, password);
	}
}
