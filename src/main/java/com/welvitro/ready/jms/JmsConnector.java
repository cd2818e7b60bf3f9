package com.welvitro.ready.jms;

import com.eviware.soapui.SoapUIExtensionClassLoader;

import java.io.File;

/**
 * The client library of one JMS provider: the jar files of a folder, loaded by a class loader of
 * their own, known under a label that JMS connection settings name.
 */
public class JmsConnector {
    private final String label;
    private final File libraryDir;
    private ClassLoader classLoader;

    public JmsConnector(String label, File libraryDir) {
        this.label = label;
        this.libraryDir = libraryDir;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Loads the provider's classes from the folder's jars, and everything else from the program.
     */
    public synchronized ClassLoader getClassLoader() {
        if (classLoader == null) {
            classLoader = new SoapUIExtensionClassLoader(libraryDir, JmsConnector.class.getClassLoader());
        }
        return classLoader;
    }
}
