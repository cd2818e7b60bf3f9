package com.eviware.soapui.impl.wsdl.teststeps.assertions;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.panels.assertions.AssertionListEntry;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.testsuite.Assertable;

import java.lang.reflect.InvocationTargetException;

/**
 * Builds one kind of assertion: the type id its assertion elements carry, the label the user picks
 * it by, and the assertion class, built through its (TestAssertionConfig, Assertable) constructor.
 */
public abstract class AbstractTestAssertionFactory {
    private final String assertionId;
    private final String assertionLabel;
    private final Class<? extends WsdlMessageAssertion> assertionClass;

    protected AbstractTestAssertionFactory(String assertionId, String assertionLabel,
                                           Class<? extends WsdlMessageAssertion> assertionClass) {
        this.assertionId = assertionId;
        this.assertionLabel = assertionLabel;
        this.assertionClass = assertionClass;
    }

    public String getAssertionId() {
        return assertionId;
    }

    public String getAssertionLabel() {
        return assertionLabel;
    }

    public Class<? extends WsdlMessageAssertion> getAssertionClassType() {
        return assertionClass;
    }

    public abstract String getCategory();

    public abstract AssertionListEntry getAssertionListEntry();

    /**
     * Whether this kind of assertion can check the named property of the holder.
     */
    public abstract boolean canAssert(TestPropertyHolder modelItem, String propertyName);

    /**
     * The assertion kept in the given assertion element, for the assertable.
     */
    public WsdlMessageAssertion buildAssertion(TestAssertionConfig config, Assertable assertable) {
        try {
            return getAssertionClassType().getConstructor(TestAssertionConfig.class, Assertable.class).newInstance(config, assertable);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not build assertion [" + assertionLabel + "]", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not build assertion [" + assertionLabel + "]", e);
        }
    }

    /**
     * A new assertion of this kind for the assertable, in a new assertion element named after the
     * label.
     */
    public WsdlMessageAssertion buildAssertion(Assertable assertable) {
        TestAssertionConfig config = TestAssertionConfig.Factory.newInstance();
        config.setType(assertionId);
        config.setName(assertionLabel);
        return buildAssertion(config, assertable);
    }
}
