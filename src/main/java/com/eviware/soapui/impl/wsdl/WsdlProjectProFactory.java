package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.project.ProjectFactory;

import java.io.IOException;

import org.apache.xmlbeans.XmlException;

/**
 * Creates projects whose mock services are virtual services: new ones, or loaded from a project
 * file.
 */
public class WsdlProjectProFactory implements ProjectFactory<WsdlProjectPro> {
	public WsdlProjectPro createNew() {
		return new WsdlProjectPro();
	}

	public WsdlProjectPro createNew(String path) throws XmlException, IOException {
		return new WsdlProjectPro(path);
	}

	public WsdlProjectPro createNew(String path, String password) throws XmlException, IOException {
		return new WsdlProjectPro(path, password);
	}
}
