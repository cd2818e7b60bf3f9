/*
 * Builds an interfaces tree item for a given name and project that shows a folder icon, loaded
 * once into a static field and shared by every instance.
 */
package com.eviware.soapui.model.tree.nodes.support;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;

import javax.swing.ImageIcon;

public class PackageModelItem extends InterfacesModelItem {
    private final static ImageIcon icon = UISupport.createImageIcon("/folder_icon.png");

    public PackageModelItem(String name, WsdlProject project) {
        super(name, icon, project);
    }
}
