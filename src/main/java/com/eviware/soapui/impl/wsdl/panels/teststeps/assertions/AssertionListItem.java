package com.eviware.soapui.impl.wsdl.panels.teststeps.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.testsuite.TestAssertion;

import javax.swing.Icon;

/**
 * One row of an assertion list: the assertion it shows, its label and icon, and whether and how it
 * is configured from the list.
 */
public class AssertionListItem<T extends TestAssertion> {
    protected final AssertionList assertionList;
    protected final T assertions;

    public AssertionListItem(AssertionList assertionList, T assertion) {
        this.assertionList = assertionList;
        this.assertions = assertion;
    }

    public T getAssertion() {
        return assertions;
    }

    public String getLabel() {
        return assertions instanceof WsdlMessageAssertion ? ((WsdlMessageAssertion) assertions).getLabel() : assertions.getName();
    }

    public Icon getIcon() {
        return assertions.getIcon();
    }

    public boolean isConfigurable() {
        return assertions instanceof WsdlMessageAssertion && ((WsdlMessageAssertion) assertions).isConfigurable();
    }

    public void configure() {
        if (assertions instanceof WsdlMessageAssertion) {
            ((WsdlMessageAssertion) assertions).configure();
        }
    }
}
