package com.eviware.soapui.impl.wsdl.teststeps.assertions.support;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * The check box shown in a cell that selects an element for checking.
 */
public class SelectElementCell extends JCheckBox {
    public SelectElementCell() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
    }
}
